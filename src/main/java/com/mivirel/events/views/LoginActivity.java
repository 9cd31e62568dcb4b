/*
 * Signs a user in from an email and password form, or lets them continue without an account.
 * validateInput strips all whitespace from both fields, rejects empty or non-email input, checks
 * connectivity and only then calls loginService. loginService hides the form, posts the
 * credentials as JSON and restores the form through showUI on every outcome. A 200 reply with a
 * body yields an access token, which is stored in the static Helper.ACCESS_TOKEN_VALUE and in
 * shared preferences before login opens MainActivity as an existing user. onSkip opens
 * MainActivity as an anonymous user instead.
 */
package com.mivirel.events.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private EditText userNameEditText;
    private EditText userPasswordEditText;
    /**
     * Cleaned copies of the field text, rewritten on each validateInput call.
     */
    private String userName;
    private String userPassword;
    private TextView loginTextView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        new App().setLanguage(getString(R.string.language_en), this);


        userNameEditText = (EditText) findViewById(R.id.et_user_name);
        // The icon sits on the start side of the field; the three nulls leave the other sides
        // empty.
        userNameEditText.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_person_outline), null, null, null);

        userPasswordEditText = (EditText) findViewById(R.id.et_user_password);
        userPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_lock_outline), null, null, null);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_add_loading);
        loginTextView = (TextView) findViewById(R.id.tv_login);
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });


    }


    private void validateInput() {
        userName = userNameEditText.getText().toString();
        userName = userName.trim();
        userName = userName.replaceAll("\\s+", "");


        userPassword = userPasswordEditText.getText().toString();
        userPassword = userPassword.trim();
        // The password is cleaned the same way, so a typed password containing spaces is sent
        // without them.
        userPassword = userPassword.replaceAll("\\s+", "");


        // An empty name or password is rejected, and so is any name that is not a well-formed
        // email address. Only names passing all three checks reach the connection check.
        if (userPassword.length() < 1 || userName.length() < 1 ||
                !Helper.isValidEmail(userName)) {
            Toast.makeText(getBaseContext(), "check your input!", Toast.LENGTH_SHORT).show();
        } else {


            ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
            if (connectionDetector.isConnectingToInternet()) {

                loginService(userName, userPassword);


            } else {
                Toast.makeText(this, "Check connection", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void onSkip(View view) {
        Intent loginInt = new Intent(this, MainActivity.class);
        // Marks the session as anonymous; finish() takes this screen off the back stack, so Back
        // from MainActivity does not return here.
        loginInt.putExtra(Helper.USER_STATUS, Helper.ANONYMOUS_USER);
        startActivity(loginInt);
        finish();

    }

    private void loginService(String userName, String userPassword) {

        progressBar.setVisibility(View.VISIBLE);


        // The login text is removed from the layout, while the fields only turn invisible and keep
        // their space; showUI undoes all of this.
        loginTextView.setVisibility(View.GONE);
        userNameEditText.setVisibility(View.INVISIBLE);
        userPasswordEditText.setVisibility(View.INVISIBLE);



        String url = APIsUrls.postLoginACTION;

        JSONObject jsonObject = new JSONObject();


        try {
            // On this fresh object accumulate simply sets each key, giving a body of the form
            // {"email": ..., "password": ...}.
            jsonObject.accumulate("email", userName);
            jsonObject.accumulate("password", userPassword);

        } catch (JSONException e) {
            // If building fails, the exception is only printed and the object built so far is
            // still sent.
            e.printStackTrace();
        }

        String jsonRequest = jsonObject.toString();

        // The callbacks may run off the UI thread, so each one posts its view work through
        // runOnUiThread.
        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure restores the form. Only these two messages ask the user to
                        // check the connection; any other failure shows a general error.
                        showUI();
                        // The failure is classified by comparing the exception message with string
                        // resources.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(LoginActivity.this, getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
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
                    jsonResponse = HelperAPI.checkResponse(LoginActivity.this, response);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final String finalJsonResponse = jsonResponse;
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread. The form is restored before the response is
                        // used, so it comes back on every outcome, including errors.
                        showUI();
                        try {
                            // Any other status, or a null body, only leaves the restored form in
                            // place.
                            if (response.code() == 200 && finalJsonResponse != null) {
                                JSONObject jsonObject = new JSONObject(finalJsonResponse);
                                // A reply without the token key throws JSONException here and ends
                                // in the general error toast.
                                String accessToken = jsonObject.getString(Helper.ACCESS_TOKEN);


                                // Shared through the static field; MainActivity checks it to
                                // decide whether to fetch the profile.
                                Helper.ACCESS_TOKEN_VALUE = accessToken;

                                // Saved before login() finishes this activity, in the same
                                // preferences file that MainActivity clears on logout.
                                saveUserDataToShared(accessToken);
                                login();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Reverses the hiding done in loginService.
     */
    private void showUI() {
        progressBar.setVisibility(View.GONE);


        loginTextView.setVisibility(View.VISIBLE);
        userNameEditText.setVisibility(View.VISIBLE);
        userPasswordEditText.setVisibility(View.VISIBLE);

    }


    public void login() {
        Intent loginInt = new Intent(this, MainActivity.class);
        // Unlike onSkip, marks the user as existing, which makes MainActivity build the signed-in
        // drawer header.
        loginInt.putExtra(Helper.USER_STATUS, Helper.EXIST_USER);
        startActivity(loginInt);
        finish();

    }


    private void saveUserDataToShared(final String accessToken) {
        SharedPreferences userDataShared = getApplication().getSharedPreferences(Helper.USER_INFO_SHARED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userDataShared.edit();

        editor.putString(Helper.ACCESS_TOKEN, accessToken);

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }


    public void openRegister(View view) {
        Intent registerInt = new Intent(this, RegisterActivity.class);
        startActivity(registerInt);
        // Finishing here means Back from registration does not return to this screen.
        finish();

    }
}
