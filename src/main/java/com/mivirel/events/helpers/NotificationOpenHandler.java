/*
 * Turns a tapped OneSignal notification into either a screen or an API call. notificationOpened
 * reads the payload's additional data and maps its "type" string onto NotificationType. It packs
 * the "id", the type name and a signed-in flag into a Bundle, and IntentTools uses that Bundle to
 * open the matching activity. When a request notification is answered with an action button, it
 * instead posts an accept or reject through ServiceHandler and reports the result with a toast on
 * the main thread. The context given at construction serves every launch and toast, including
 * those made from network callbacks.
 */
package com.mivirel.events.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.models.RequestModel.RequestModels;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.NetworkDetailsActivity;
import com.mivirel.events.views.SessionDetailsActivity;
import com.mivirel.events.views.StartUpDetailsActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Kept for the handler's whole life and used from OkHttp's background callbacks as well as
     * here.
     */
    private Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // ActionTaken means one of the notification's buttons was pressed; a tap on the body gives
        // another type, which the request case treats as a plain open.
        OSNotificationAction.ActionType actionType = result.action.type;
        NotificationType notificationType = NotificationType.annoucement;
        // With no additional data the whole dispatch is skipped and nothing is opened; only the
        // closing log line runs.
        JSONObject data = result.notification.payload.additionalData;
        String id = null;
        if (data != null) {
            try {
                // valueOf matches constant names exactly and case-sensitively, so "session" maps
                // but "Session" falls back. optString never returns null here, so a missing key's
                // empty default lands in the catch.
                notificationType = NotificationType.valueOf(data.optString("type", ""));
            } catch (IllegalArgumentException e) {
                // A missing or unknown type keeps annoucement, which opens the main screen.
            }

            Log.i("OneSignalExample", "customkey set with value: " + data);
            // Null when the payload has no "id"; that null is still put in the bundle.
            id = data.optString("id", null);
            Bundle bundle = new Bundle();
            Log.d("one", "notificationOpened: " + id);
            bundle.putString(Helper.ID_NOTIFICATION, id);
            // Stores the enum name, e.g. "startup_info", so a receiving screen can map it back
            // with valueOf.
            bundle.putString("type", notificationType.toString());
            // MainActivity takes a user with a held token for signed in, as after login.
            bundle.putInt(Helper.USER_STATUS, Helper.ACCESS_TOKEN_VALUE != null ? Helper.EXIST_USER : Helper.ANONYMOUS_USER);
            switch (notificationType) {

                case session:
                    Log.i("OneSignalExample", "seession");
                    IntentTools.goToActivityFromNotificationWithData(context, SessionDetailsActivity.class, bundle);
                    break;
                case request:
                    // Only a button press on a request notification sends an answer; a body tap
                    // goes to the else branch and opens NetworkDetailsActivity.
                    if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                        RequestModels requestModels = new RequestModels();
                        // The notification's id doubles as the person the answer concerns.
                        requestModels.setPersonID(id);
                        // Button IDs are matched against the NotificationButtons names,
                        // "btnReject" and "btnAccept".
                        if (result.action.actionID.equals(NotificationButtons.btnReject.toString())) {
                            requestModels.setRequestType(Helper.NETWORK_REQUEST_TYPES.Reject.toString());
                        } else if (result.action.actionID.equals(NotificationButtons.btnAccept.toString())) {
                            requestModels.setRequestType(Helper.NETWORK_REQUEST_TYPES.Accept.toString());
                        } else {
                            IntentTools.goToActivityFromNotificationWithData(context, NetworkDetailsActivity.class, bundle);
                            // This break leaves the whole switch, so an unknown button opens the
                            // details screen and never reaches the post below.
                            break;
                        }

                        String url = APIsUrls.postSendRequest;
                        // Gson writes the two fields as {"personID": ..., "requestType": ...}. A
                        // plain Gson drops null fields, so with no id the body carries only
                        // requestType. The held access token goes with the call.
                        ServiceHandler.postApiResponse(url, new Gson().toJson(requestModels), Helper.ACCESS_TOKEN_VALUE, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Toasts need the main looper; this runs on OkHttp's thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, context.getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // checkResponse decides what counts as success; a null result
                                // shows no toast.
                                final String jsonResponse = HelperAPI.checkResponse(context, response);
                                if (jsonResponse != null) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // Posted 100 ms later on the main looper, since this callback
                                    // runs on OkHttp's thread.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            Toast.makeText(context, context.getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                                        }
                                    }, 100);
                                }

                            }
                        });
                    } else {
                        IntentTools.goToActivityFromNotificationWithData(context, NetworkDetailsActivity.class, bundle);
                    }
                    break;
                // Announcements and request_info both open MainActivity with the same bundle.
                case annoucement:

                    IntentTools.goToActivityFromNotificationWithData(context, MainActivity.class, bundle);
                    break;
                case request_info:
                    IntentTools.goToActivityFromNotificationWithData(context, MainActivity.class, bundle);
                    break;
                case startup_info:
                    IntentTools.goToActivityFromNotificationWithData(context, StartUpDetailsActivity.class, bundle);
                    break;
                default:
                    IntentTools.goToActivityFromNotificationWithData(context, MainActivity.class, bundle);
            }
            Log.i("OneSignalExample", "customkey set with value: " + notificationType);

        }
        // Runs for every open, including one whose payload had no additional data.
        Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
    }
/**
 * Names must equal the action button IDs sent with the notification, because they are compared
 * through toString().
 */
enum NotificationButtons {
    btnAccept,
    btnReject
}
    /**
     * Each constant's name is the literal "type" value a payload must carry to reach its screen. A
     * new constant with no case of its own falls to the default branch and opens MainActivity.
     */
    public enum NotificationType {
        request,

        session,

        annoucement,

        startup_info,

        request_info;


    }
}
