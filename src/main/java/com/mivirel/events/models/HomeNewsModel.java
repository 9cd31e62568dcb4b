/*
 * Groups the current user's data with two news lists, top and normal, as one read-only result; any
 * of the three is null if never set.
 */
package com.mivirel.events.models;

import java.util.ArrayList;

public class HomeNewsModel {
    UserModel currentUserData;
    ArrayList<NewsModel> topNews;
    ArrayList<NewsModel> normalNews;

    public UserModel getCurrentUserData() {
        return currentUserData;
    }

    public ArrayList<NewsModel> getTopNews() {
        return topNews;
    }

    public ArrayList<NewsModel> getNormalNews() {
        return normalNews;
    }
}
