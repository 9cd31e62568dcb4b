/*
 * Collects a new user's details and a camera photo, checks them and posts them as JSON to the
 * register endpoint. getUserData validates the form, builds a UserModel and hands it to
 * registerService, which hides the form while the request runs. On success the returned access
 * token goes into Helper.ACCESS_TOKEN_VALUE and shared preferences, then MainActivity opens and
 * this screen closes. The photo path runs handleCaptureImage, then the permission callback when
 * needed, then openCameraIntent and onActivityResult. That path leaves the Base64 text in
 * imgStringEncoded, which getUserData requires.
 */
package com.mivirel.events.views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.UserModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult. It is
     * separate from REQUEST_CAMERA, which tags the capture result in onActivityResult.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 123;
    private ImageView profileImageView, doneImageView;
    private Bitmap photo;
    private EditText userNameEditText, emailEditText, passwordEditText, jobTitleEditText, companyNameEditText, phoneEditText, linkedInEditText, otherEditText;
    private LinearLayout linearLayout;
    private static final int REQUEST_CAMERA = 1;
    /**
     * Stays null until a photo is captured, and getUserData refuses to register while it is null.
     */
    private String imgStringEncoded = null;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        new App().setLanguage(getString(R.string.language_en), this);

        profileImageView = (ImageView) findViewById(R.id.iv_profile_image);
        userNameEditText = (EditText) findViewById(R.id.et_user_name);
        emailEditText = (EditText) findViewById(R.id.et_email);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        jobTitleEditText = (EditText) findViewById(R.id.et_job_title);
        companyNameEditText = (EditText) findViewById(R.id.et_company_name);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        linkedInEditText = (EditText) findViewById(R.id.et_linked_in);
        otherEditText = (EditText) findViewById(R.id.et_other);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_add_loading);
        linearLayout = (LinearLayout) findViewById(R.id.all_data);
        doneImageView = (ImageView) findViewById(R.id.imageView_done);
    }

    // function of add button
    public void getUserData(View view) {
        // Only the first failing check shows its toast, in this order: any empty field, a password
        // shorter than seven characters, an email rejected by Helper.isValidEmail, then no photo.
        // Text is taken as typed, so a field holding only spaces counts as filled.
        String name = userNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String companyName = companyNameEditText.getText().toString();
        String jobTitle = jobTitleEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String linkedIn = linkedInEditText.getText().toString();
        String other = otherEditText.getText().toString();

        if (!name.isEmpty() && !email.isEmpty() && !password.isEmpty() && !companyName.isEmpty() && !jobTitle.isEmpty() && !phone.isEmpty() && !linkedIn.isEmpty() && !other.isEmpty()) {
            // check password length >= 7
            if (password.length() < 7) {
                // A six-character password stops here, while a seven-character one moves on to the
                // email check.
                Toast.makeText(this, getString(R.string.check_password), Toast.LENGTH_LONG).show();
            }
            // check valid email
            else if (!Helper.isValidEmail(email)) {
                Toast.makeText(this, getString(R.string.check_email), Toast.LENGTH_LONG).show();
            }
            // check picture
            else if (imgStringEncoded == null) {
                Toast.makeText(this, getString(R.string.empty_profile_image), Toast.LENGTH_LONG).show();
            }
            // all data full
            else {
                UserModel userObject = new UserModel();
                // The user's name is stored in the title field of UserModel.
                userObject.setTitle(name);
                userObject.setEmail(email);
                userObject.setPassword(password);
                userObject.setCompanyName(companyName);
                userObject.setJobTitle(jobTitle);
                userObject.setPhone(phone);
                userObject.setLinkedin(linkedIn);
                userObject.setAbout(other);
                // The picture travels as Base64 JPEG text inside the JSON body, not as a separate
                // upload.
                userObject.setPicture(imgStringEncoded);

                registerService(userObject);
            }
        }
        // empty data
        else {
            Toast.makeText(this, getString(R.string.check_data), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the form and the done icon and shows progress. showUI restores them on any response
     * or failure.
     */
    private void registerService(UserModel userModel) {

        final String url = APIsUrls.postRegisterACTION;

        progressBar.setVisibility(View.VISIBLE);
        doneImageView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.INVISIBLE);
        Gson gson = new Gson();
        // The whole UserModel is serialized, so every field set in getUserData, the password
        // included, is in the request body.
        String jsonRequest = gson.toJson(userModel, UserModel.class);

        // The callbacks run off the UI thread, so each one hops back with runOnUiThread before it
        // touches views or shows toasts.
        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure restores the form. Only a timeout or an unreachable network,
                        // matched by exact message text against string resources, asks the user to
                        // check the connection; any other failure shows a general error.
                        showUI();
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(RegisterActivity.this, getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the UI thread. An error status has its toast shown
                // by HelperAPI.checkResponse and ends with a null response.
                String jsonResponse = null;
                try {
                    jsonResponse = HelperAPI.checkResponse(RegisterActivity.this, response);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String finalJsonResponse = jsonResponse;
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This runs first so the form comes back even if the response is
                            // missing or parsing it throws below.
                            showUI();
                            if (finalJsonResponse == null) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(finalJsonResponse);
                            // Throws JSONException if the key is absent. In that case the token is
                            // neither stored nor used, home is not opened and an error is shown.
                            String accessToken = jsonObject.getString(Helper.ACCESS_TOKEN);

                            Helper.ACCESS_TOKEN_VALUE = accessToken;
                            // shared accessToken
                            saveUserDataToShared(accessToken);

                            // open home with header
                            openHome();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

    }

    /**
     * Undoes the three visibility changes made at the start of registerService.
     */
    private void showUI() {
        progressBar.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        doneImageView.setVisibility(View.VISIBLE);
    }


    private void saveUserDataToShared(String accessToken) {

        // MODE_PRIVATE keeps the preferences file to this app. The token is saved under
        // Helper.ACCESS_TOKEN, the same key used to read it from the JSON reply.
        SharedPreferences prefs = getApplication().getSharedPreferences(Helper.USER_INFO_SHARED, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(Helper.ACCESS_TOKEN, accessToken);
        // apply writes to disk in the background, so the UI thread does not wait on storage before
        // openHome runs.
        editor.apply();

    }

    public void openHome() {
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        // Marks the intent with Helper.EXIST_USER under USER_STATUS. Calling finish removes this
        // screen, so Back does not return to the filled form.
        intent.putExtra(Helper.USER_STATUS, Helper.EXIST_USER);
        startActivity(intent);
        finish();
    }

    public void handleCaptureImage(View view) {
        // Runtime permission checks apply above API 22, that is from Marshmallow on. On older
        // versions the permission is granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Camera Permissions is not granted
                requestPermissions(new String[]{Manifest.permission.CAMERA}
                        , REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
            } else {
                openCameraIntent();
            }
        } else {
            openCameraIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                // An empty grantResults array, which happens when the prompt is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent();
                } else {
                    Toast.makeText(getApplicationContext(), "ACCESS_CAMERA_DENIED", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes other than the camera one are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no EXTRA_OUTPUT given, the camera app returns only a small thumbnail bitmap, in the
        // "data" extra of the result tagged REQUEST_CAMERA.
        startActivityForResult(pictureIntent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("requestCode", requestCode + "");
        // A missing intent shows the no-data toast and stops here. A cancelled result that does
        // carry an intent stops silently on the next check.
        if (data == null) {
            Toast.makeText(this, getResources().getString(R.string.error_message_no_returned_data), Toast.LENGTH_LONG).show();
            return;
        } else if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The thumbnail bitmap sits under the "data" extra key of the returned intent.
            photo = (Bitmap) data.getExtras().get("data");
        }
        profileImageView.setImageBitmap(photo);
        // NO_WRAP leaves out line breaks, so the Base64 text fits on one line inside the JSON
        // string. Each new capture replaces the stored text.
        imgStringEncoded = Base64.encodeToString(getBytesFromBitmap(photo), Base64.NO_WRAP);
        Log.e("64", imgStringEncoded);


    }

    public void onBackClick(View view) {
        finish();
    }

    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 70 out of 100 gives up some detail for a smaller payload, which Base64
        // then grows by about a third.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

}
