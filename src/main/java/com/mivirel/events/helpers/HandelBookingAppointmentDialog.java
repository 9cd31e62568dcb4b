/*
 * Builds radio-button choice forms for two flows: picking an available appointment slot for a
 * start-up inside an AlertDialog, and voting on a session question inside a view the caller
 * supplies. Both flows share the instance's view fields. The form is bound first, radio buttons
 * are added to its container, and the action text sends the checked button's ID, which is the
 * server's ID parsed as an int, in a JSON POST. Network replies arrive on an OkHttp thread and
 * pass through HelperAPI.checkResponse. They touch views or show toasts only through
 * runOnUiThread, so the Context passed in must be an Activity. One instance holds one form at a
 * time, because each call overwrites the fields.
 */
package com.mivirel.events.helpers;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.models.AnswerModel;
import com.mivirel.events.models.AppointmentModel;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HandelBookingAppointmentDialog {

    /**
     * Set by inflateLayout or taken from the caller. findViewById on it resolves the checked
     * button, since button IDs are the server IDs.
     */
    private View formElementsView;
    private TextView mTitleTextView, mActionTextView;
    /**
     * radioGroupView is the container from the layout. radioGroup is the group built by the latest
     * addRadioButtons call and is replaced on every call.
     */
    private RadioGroup radioGroupView,radioGroup;
    /**
     * Assigned right after show, which is before any click can reach the send handler that cancels
     * it.
     */
    private AlertDialog dialog;

    /**
     * Binds to the caller's view instead of inflating one, and builds the answer buttons at once
     * without a network call. It shows no dialog itself.
     */
    public void showSessionQuestions(final Context context, View v, final String sessionID, final String questionId, final String question, final ArrayList<AnswerModel> listOfAnswers, final ProgressFrameLayout progressFrameLayout) {
        formElementsView = v;
        mTitleTextView = (TextView) formElementsView.findViewById(R.id.tv_title);
        mActionTextView = (TextView) formElementsView.findViewById(R.id.tv_action);
        radioGroupView = (RadioGroup) formElementsView.findViewById(R.id.radio_group);


        mTitleTextView.setText(question);
        mTitleTextView.setTextColor(context.getResources().getColor(R.color.text_black));
        mActionTextView.setText(context.getString(R.string.vote));



        // Must run before the click listener can fire, since the listener reads radioGroup.
        addRadioButtons(context, listOfAnswers.size(), listOfAnswers,null);

        mActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null token means no signed-in user. The vote is not sent, and the progress
                // layout shows an error with a button that goes to the login screen.
                if(Helper.ACCESS_TOKEN_VALUE==null){
                    progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", context.getString(R.string.plz_login_msg), context.getString(R.string.login), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentTools.goToLogin(context);
                        }
                    });
                }
                else {

                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    // getCheckedRadioButtonId returns -1 when nothing is checked, and IDs of zero
                    // or below are also treated as no choice.
                    if (selectedId > 0) {
                        RadioButton radioButton = (RadioButton) formElementsView.findViewById(selectedId);
                        postAnswerQuestionService(context,sessionID, questionId, String.valueOf(selectedId));
                        Toast.makeText(context, radioButton.getText() + "" + selectedId, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, "Please Choose One", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });


    }

    public void openBookingAppointmentDialog(final Context context, final String startUpId) {

        // Must come first, because it sets the view fields that the following lines and the
        // asynchronous reply use.
        inflateLayout(context);
        // Starts the slot request before the dialog exists. Buttons are added when the reply
        // arrives, and until then the list is empty.
        getAvailableAppointmentService(context, startUpId);

        mTitleTextView.setText(context.getString(R.string.title_appointment));

        mActionTextView.setText(context.getString(R.string.send));




        mActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slots arrive after the dialog opens; until then there is no group to choose
                // from.
                int selectedId = radioGroup != null ? radioGroup.getCheckedRadioButtonId() : -1;
                if (selectedId > 0) {
                    RadioButton radioButton = (RadioButton) formElementsView.findViewById(selectedId);
                    // Example: with the slot whose server ID is "7" checked, the body is
                    // {"startupID": startUpId, "appoimentID": "7"}.
                    postRequestAppointmentsService(context, startUpId, String.valueOf(selectedId));
                    Toast.makeText(context, radioButton.getText() + "" + selectedId, Toast.LENGTH_SHORT).show();
                    // Closes the dialog at once without waiting for the reply; the outcome is
                    // reported by toasts.
                    dialog.cancel();
                } else {
                    Toast.makeText(context, "Please Choose One", Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialog = new AlertDialog.Builder(context)
                .setView(formElementsView)
                .show();
    }

    public View inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        formElementsView = inflater.inflate(R.layout.book_appointment_dialog, null, false);
        mTitleTextView = (TextView) formElementsView.findViewById(R.id.tv_title);
        mActionTextView = (TextView) formElementsView.findViewById(R.id.tv_action);
        radioGroupView = (RadioGroup) formElementsView.findViewById(R.id.radio_group);

        return formElementsView;
    }

    /**
     * number is expected to equal the size of the list passed. Answers take precedence when both
     * lists are given. If both are null, each button is added with no text or ID set.
     */
    private void addRadioButtons(Context context, int number, ArrayList<AnswerModel> listOfAnswers,ArrayList<AppointmentModel> appointmentList) {
        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        for (int row = 0; row < number; row++) {
            RadioButton rdbtn = new RadioButton(context);
            if(listOfAnswers!=null) {
                // Integer.parseInt throws NumberFormatException for an ID that is not a plain
                // decimal integer, such as "a1".
                rdbtn.setId(Integer.parseInt(listOfAnswers.get(row).getAnswerID()));
                rdbtn.setTextSize(13);
                rdbtn.setTextColor(context.getResources().getColor(R.color.text_black));
                rdbtn.setText(listOfAnswers.get(row).getAnswerTitle());
            }else if(appointmentList!=null){
                rdbtn.setId(Integer.parseInt(appointmentList.get(row).getAppoimentID()));
                rdbtn.setTextSize(13);
                rdbtn.setTextColor(context.getResources().getColor(R.color.text_black));
                rdbtn.setText(appointmentList.get(row).getAppoimentName());
            }
            radioGroup.addView(rdbtn);
        }
        // Each call adds a further group. Earlier groups stay in the container, but radioGroup
        // then points only at the newest one.
        radioGroupView.addView(radioGroup);

    }

    private void getAvailableAppointmentService(final Context context, String startUpId) {
        String url = APIsUrls.getAvailableAppointments + startUpId;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failing code throws, so nothing below runs. A null result, which follows a
                // toast, comes from a non-200 success code or an empty body.
                final String jsonResponse = HelperAPI.checkResponse(context, response);
                if (jsonResponse != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing runs on the UI thread, right before the buttons are added.
                            ArrayList<AppointmentModel> listOfAppointment = handleAvailableAppointmentResponse(jsonResponse);
                            addRadioButtons(context, listOfAppointment.size(), null, listOfAppointment);

                        }
                    });
                }

            }
        });
    }

    private ArrayList<AppointmentModel> handleAvailableAppointmentResponse(String appointmentJson) {
        // convert JSON to Array to List
        Gson gson = new Gson();
        // The JSON must be a top-level array. The result is wrapped in an ArrayList so it can be
        // changed, unlike the fixed-size list that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(gson.fromJson(appointmentJson, AppointmentModel[].class)));
    }

    private void postAnswerQuestionService(final Context context, String sessionID, String questionID, String answerID ) {

        final String url = APIsUrls.postAnswerQuestion;
        JSONObject answerQuestionJSONObject = new JSONObject();
        try {
            // On a new JSONObject, accumulate behaves like put, giving {"sessionID": …,
            // "questionID": …, "answerID": …} with string values.
            answerQuestionJSONObject.accumulate("sessionID", sessionID);
            answerQuestionJSONObject.accumulate("questionID", questionID);
            answerQuestionJSONObject.accumulate("answerID", answerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonRequest = answerQuestionJSONObject.toString();
Log.d("postAnswerQuestion",jsonRequest);
        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged; the user sees no message for the vote.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonResponse = HelperAPI.checkResponse(context, response);
                if (jsonResponse != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    private void postRequestAppointmentsService(final Context context, String startUpId, String appointmentId) {

        final String url = APIsUrls.postRequestAppointments;
        JSONObject appointmentJSONObject = new JSONObject();

        try {
            appointmentJSONObject.accumulate("startupID", startUpId);
            appointmentJSONObject.accumulate("appoimentID", appointmentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonRequest = appointmentJSONObject.toString();

        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The dialog is closed by now, so the user learns here that the request was not
                // sent.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonResponse = HelperAPI.checkResponse(context, response);
                if (jsonResponse != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is reported only by toast, because the dialog was already
                            // closed when send was pressed.
                            Toast.makeText(context, context.getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }
}
