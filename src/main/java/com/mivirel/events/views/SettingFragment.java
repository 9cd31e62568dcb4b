/*
 * Lets the signed-in user view and edit their profile. When the view is created, the form is
 * filled from the shared Helper.USER_OBJECT_VALUE if it is set. The camera icon asks for camera
 * permission where needed, and the captured thumbnail is placed in the profile image. The update
 * menu action checks the fields, builds a UserModel with the image JPEG-compressed and
 * Base64-encoded, and posts it as JSON with the stored access token. After a successful post it
 * fetches the profile again, replaces Helper.USER_OBJECT_VALUE with the reply and refreshes the
 * MainActivity drawer header.
 */
package com.mivirel.events.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.UserModel;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

public class SettingFragment extends Fragment {
    // ui
    private ImageView takeImageView;
    /**
     * Shows the current picture; getUserData reads its drawable back as a bitmap, so the image
     * that is uploaded is whatever this view holds.
     */
    private ImageView profileImageView;
    /**
     * Last camera thumbnail, set in onActivityResult and then shown in profileImageView.
     */
    private Bitmap photo;
    /**
     * Request code for the camera activity, matched again in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 123;

    ProgressBar progressBar;
    private Switch profileStatusSwitch;
    private EditText userNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText companyNameEditText;
    private EditText jobTitleEditText;
    private EditText phoneEditText;
    private EditText linkedInEditText;
    private EditText otherEditText;

    /**
     * Rebuilt from the form on every update that passes the field checks.
     */
    private UserModel userObject;
    /**
     * Base64 text of the JPEG bytes sent as the picture field.
     */
    private String imgStringEncoded = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this flag the fragment's menu callbacks are not invoked, and the update action
        // would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        progressBar = rootView.findViewById(R.id.progress_bar_add_loading);


        profileStatusSwitch = rootView.findViewById(R.id.switch_profile_status);
        takeImageView = rootView.findViewById(R.id.iv_add_image);
        profileImageView = rootView.findViewById(R.id.iv_profile_image);
        userNameEditText = rootView.findViewById(R.id.et_user_name);
        emailEditText = rootView.findViewById(R.id.et_email);
        passwordEditText = rootView.findViewById(R.id.et_password);
        companyNameEditText = rootView.findViewById(R.id.et_company_name);
        jobTitleEditText = rootView.findViewById(R.id.et_job_title);
        phoneEditText = rootView.findViewById(R.id.et_phone);
        linkedInEditText = rootView.findViewById(R.id.et_linked_in);
        otherEditText = rootView.findViewById(R.id.et_other);

        takeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCaptureImage();
            }
        });

        // populateProfile dereferences the shared user on every line, so it only runs once a
        // profile has been loaded.
        if (Helper.USER_OBJECT_VALUE != null) {
            populateProfile();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_notification);
        // Hides the notification action while this screen is showing; the update action stays
        // visible.
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The update action validates the form and starts the upload; it consumes the event by
            // returning true.
            case R.id.action_update_profile:
                getUserData();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    private void populateProfile() {
        // The public flag is stored as text; parseBoolean gives true only for "true" in any case,
        // so null or any other value leaves the switch off.
        profileStatusSwitch.setChecked(Boolean.parseBoolean(Helper.USER_OBJECT_VALUE.isPublic()));
        userNameEditText.setText(Helper.USER_OBJECT_VALUE.getTitle());
        emailEditText.setText(Helper.USER_OBJECT_VALUE.getEmail());
        companyNameEditText.setText(Helper.USER_OBJECT_VALUE.getCompanyName());
        jobTitleEditText.setText(Helper.USER_OBJECT_VALUE.getJobTitle());
        phoneEditText.setText(Helper.USER_OBJECT_VALUE.getPhone());
        linkedInEditText.setText(Helper.USER_OBJECT_VALUE.getLinkedin());
        otherEditText.setText(Helper.USER_OBJECT_VALUE.getAbout());
        // Picasso is only asked to load when a picture URL exists; fit() scales the image to the
        // view's measured size.
        if (Helper.USER_OBJECT_VALUE.getPicture() != null  && !Helper.USER_OBJECT_VALUE.getPicture().isEmpty())
            Picasso.with(getActivity()).load(Helper.USER_OBJECT_VALUE.getPicture()).fit().into(profileImageView);

    }

    /**
     * Sends an update only when all seven text fields are non-empty and the image view holds a
     * drawable; the password is not checked. If any of these fails, the only result is a toast and
     * nothing is sent.
     */
    private void getUserData() {
        String userName = userNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String companyName = companyNameEditText.getText().toString();
        String jobTitle = jobTitleEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String linkedIn = linkedInEditText.getText().toString();
        String other = otherEditText.getText().toString();

        if (!userName.isEmpty() && !email.isEmpty() && !companyName.isEmpty() && profileImageView.getDrawable() != null &&
                !jobTitle.isEmpty() && !phone.isEmpty() && !linkedIn.isEmpty() && !other.isEmpty()) {
            userObject = new UserModel();
            userObject.setTitle(userName);
            userObject.setEmail(email);
            // The password field starts empty; whatever is typed there is sent.
            userObject.setPassword(passwordEditText.getText().toString());
            userObject.setCompanyName(companyName);
            userObject.setJobTitle(jobTitle);
            userObject.setPhone(phone);
            userObject.setLinkedin(linkedIn);
            userObject.setAbout(other);

            // The drawable is cast straight to BitmapDrawable, so this step relies on the view
            // holding a bitmap-backed image.
            Bitmap bitmap = ((BitmapDrawable) profileImageView.getDrawable()).getBitmap();
            // NO_WRAP keeps the Base64 text on one line with no newlines inside the JSON value;
            // the text is about 4/3 of the byte count, so 30,000 JPEG bytes become 40,000
            // characters.
            imgStringEncoded = Base64.encodeToString(getBytesFromBitmap(bitmap), Base64.NO_WRAP);
            Log.e("64", imgStringEncoded);
            assert imgStringEncoded != null;
            userObject.setPicture(imgStringEncoded);

            // Written back as "true" or "false" text, which is the same form that populateProfile
            // parses.
            userObject.setPublic(String.valueOf(profileStatusSwitch.isChecked()));

            updateProfileService(userObject);
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_data), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the progress bar, serializes the model with Gson, and posts it to the update-profile
     * endpoint with the current access token.
     */
    private void updateProfileService(UserModel userModel) {
        progressBar.setVisibility(View.VISIBLE);
        String updateProfile = APIsUrls.postUpdateProfile;

        // To convert object to json string
        Gson gson = new Gson();
        String userModelRequestString = gson.toJson(userModel, UserModel.class);
        Log.d("settingRequest", userModelRequestString);

        // OkHttp calls these methods on a background thread, so every view change is posted with
        // runOnUiThread.
        ServiceHandler.postApiResponse(updateProfile, userModelRequestString, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // A detached fragment has no activity or resources, so the callback stops here
                // before getActivity or getString is called.
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure hides the progress bar. Only the timeout and unreachable
                        // messages, compared with string resources, ask the user to check the
                        // connection; other failures show a general error.
                        progressBar.setVisibility(View.GONE);
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body will not be read, so the response is closed here to release its
                // connection.
                if (!isAdded()) {
                    response.close();
                    return;
                }
                // The progress bar goes on every outcome; only a successful update reloads the
                // profile below. An error status throws in checkResponse, after its toast.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // checkResponse reads the body on this background thread and returns null when the
                // update did not succeed.
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                if (jsonResponse != null) {

                    // Checked again because the fragment may have been detached while the body was
                    // being read.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getProfileService touches the progress bar first, so it is
                                // started from the UI thread.
                                getProfileService();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Runtime permission checks only exist above API 22; on API 22 and below the camera permission
     * is granted at install, so the camera opens directly.
     */
    public void handleCaptureImage() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // checkSelfPermission on the activity is an API 23 method, and the version check above
            // guards this call.
            int hasCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();

            } else {
                // The fragment's own requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
            }
        } else {
            openCameraIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                // An empty result array means the prompt was interrupted, and it is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent();
                } else {
                    Toast.makeText(getActivity(), "ACCESS_CAMERA_DENIED", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void openCameraIntent() {
        // No output location is given, so the camera app returns only a small thumbnail Bitmap in
        // the "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("requestCode", requestCode + "");
        if (data != null) {
            if (resultCode != RESULT_CANCELED) {

                if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
                    photo = (Bitmap) data.getExtras().get("data");
                }

                profileImageView.setImageBitmap(photo);
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.error_message_no_returned_data), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Compresses to JPEG at quality 70 out of 100, trading some image detail for a smaller upload.
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Fetches the saved profile after an update. On success it shows a confirmation, replaces the
     * shared user object with the parsed reply and refreshes the drawer header.
     */
    private void getProfileService() {
        progressBar.setVisibility(View.VISIBLE);
        String getProfile = APIsUrls.getProfile;

        ServiceHandler.getApiResponse(getProfile, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Uses the same message comparison as the update call, but shows the
                        // no-internet text and short toasts.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!isAdded()) {
                    response.close();
                    return;
                }
                try {
                    final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                    if (jsonResponse != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show();
                                Gson gson = new Gson();
                                // This replaces the shared profile that populateProfile reads the
                                // next time the view is created and that the drawer header
                                // displays.
                                Helper.USER_OBJECT_VALUE = gson.fromJson(jsonResponse, UserModel.class);
                                setNavigationDrawerHeader();
                            }
                        });
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * MainActivity refreshes its header from Helper.USER_OBJECT_VALUE when the drawer opens; the
     * same refresh runs here right after the reload.
     */
    private void setNavigationDrawerHeader() {
        ((MainActivity) getActivity()).onDrawerOpened(getActivity().findViewById(R.id.nav_view));
    }
}
