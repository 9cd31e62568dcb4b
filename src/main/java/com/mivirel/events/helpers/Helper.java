/*
 * Holds app-wide static state and constants: the signed-in user's token and profile, fixed string
 * keys and tab names, and an email check. The static fields are shared by every caller in the
 * process, and those not declared final can be reassigned anywhere.
 */
package com.mivirel.events.helpers;

import android.util.Patterns;

import com.mivirel.events.models.UserModel;

public class Helper {

    /**
     * Null means no signed-in user. The question vote checks this before sending, and requests
     * pass it to ServiceHandler as it is.
     */
    public static String ACCESS_TOKEN_VALUE = null;
    public static UserModel USER_OBJECT_VALUE = null;

    public static int ANONYMOUS_USER = 0;
    public static int EXIST_USER = 1;

    public static final String USER_INFO_SHARED = "user_info_shared";
    public static String USER_STATUS = "user_status";
    public static String ACCESS_TOKEN = "access_token";
    public static String USER_DATA = "user_data";

    public static String NEWS_ID = "news_id";

    public static String SESSION_ID = "session_id";

    public static String NETWORK_ID = "network_id";

    public static String START_UP_JSON = "start_up_json";

    public static String NETWORK_JSON = "network_json";

    public static String SPEAKER_JSON = "speaker_json";

    public static String START_UP_ID = "start_up_id";

    public static String ALL_START_UP = "AllStartups";

    public static String ALL_QUESTION_Session = "AllQuestion";
    public static String ALL_QUESTIONS = "All";
    public static String MY_QUESTIONS = "myQuestions";

    public static String ALL_SPEAKERS = "AllSpeaker";

    public static String ALL_SESSIONS = "AllSession";

    public static String ALL_APPOINTMENT = "AllAppoiments";

    public static String ALL_SPONSORS = "AllSponsers";

    public static String SPONSORS_ID = "sponsor_id";

    public static String SPONSOR_JSON = "sponsor_json";

    public static String ID_NOTIFICATION = "id";

    public static String NOTIFICATION_TYPE = "type";

    /**
     * ACCEPTED_REQUESTS and ACCEPTED_APPOINTED hold the same text, so a string comparison cannot
     * tell them apart.
     */
    public static String ACCEPTED_REQUESTS = "Accepted";

    public static String PENDING_REQUESTS = "RecivcePending";

    public static String ACCEPTED_APPOINTED = "Accepted";

    public static String PENDING_APPOINTED = "pending";


    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Constant names mix capitalised and lower-case forms, so name() gives "Accept" for one and
     * "remove" for another.
     */
    public enum NETWORK_REQUEST_TYPES {Accept, Add, Cancel, remove, Reject}
}
