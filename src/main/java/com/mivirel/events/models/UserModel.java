/*
 * Plain bean of the user's account and profile fields with getters and setters, built by the app
 * before a register or update request and returned filled by the profile call. Each accessor reads
 * or writes one field without checks, so nulls and empty strings pass through unchanged.
 */
package com.mivirel.events.models;

/**
 * The signed-in user's profile, sent to register and update and read back from the profile call.
 * The public flag is the String "true" or "false", as the server sends it.
 */
public class UserModel {

    /**
     * Reads as 0 until setUserId is called or the field is filled from a response.
     */
    private int userId;
    private String title;
    private String email;
    /**
     * Write-only here: there is no getter, so the password can be set for a request but not read
     * back through this class.
     */
    private String password;
    private String companyName;
    private String jobTitle;
    private String phone;
    private String linkedin;
    private String about;
    private String picture;
    private String isPublic;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Returns the stored String, which is null when unset, so callers compare it with "true"
     * rather than treat it as a boolean.
     */
    public String isPublic() {
        return isPublic;
    }

    public void setPublic(String isPublic) {
        this.isPublic = isPublic;
    }
}
