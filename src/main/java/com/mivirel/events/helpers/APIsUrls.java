/*
 * Builds the backend endpoint URLs as static strings: a base URL read once from a system property
 * with a built-in default, followed by path constants joined to it. Every full URL is concatenated
 * during class initialization. The property must therefore be set before any field is first read,
 * and reassigning baseUrl later changes none of the derived URLs.
 */
package com.mivirel.events.helpers;

public class APIsUrls {
    // The system property events.baseUrl points the app at another backend, such as the replacement on this machine.
    public static String baseUrl=System.getProperty("events.baseUrl", "http://203.0.113.10:2005/api");

    //Request
    public static String postRequestAction ="/request";
    /**
     * Fields are public and not final, so any code can replace a URL at run time.
     */
    public static String FAVOURITE_ACTION =APIsUrls.baseUrl+"/Event/favourateAction";
    public static String UN_FAVOURITE_ACTION =APIsUrls.baseUrl+"/Event/unfavourateAction";


    public static String postRegisterACTION =APIsUrls.baseUrl+"/account/register";
    public static String postLoginACTION =APIsUrls.baseUrl+"/account/Login";

    /**
     * Unlike the URLs that end in a slash, this one is complete and takes nothing appended.
     */
    public static String getHome=APIsUrls.baseUrl+"/Event/GetHome/50/1";

    /**
     * URLs ending in a slash take an ID appended by the caller. For example,
     * getAvailableAppointments plus start-up ID "12" gives baseUrl followed by
     * /Event/getAvaliableAppoiments/12.
     */
    public static String getNewsDetails =APIsUrls.baseUrl+"/Event/getNewsDetials/";

    public static String getAllNetwork=APIsUrls.baseUrl+"/Event/getNetwork";
    public static String getNetworkDetails=APIsUrls.baseUrl+"/Event/getPersonDetails/";

    public static String getAllSpeakers=APIsUrls.baseUrl+"/Event/getAllSpeaker";

    public static String getAllSponsors=APIsUrls.baseUrl+"/Event/getAllSponsors";

    public static String getAllStartUp=APIsUrls.baseUrl+"/Event/getAllStartups";
    public static String getAllStartUpDetails=APIsUrls.baseUrl+"/Event/getStartupDetailsByID/";
    public static String getAvailableAppointments=APIsUrls.baseUrl+"/Event/getAvaliableAppoiments/";
    /**
     * POST endpoints take no path parameters; their IDs go in the JSON body, as
     * postRequestAppointmentsService shows.
     */
    public static String postRequestAppointments=APIsUrls.baseUrl+"/Event/requestAppoiment";

    public static String getAllQuestions=APIsUrls.baseUrl+"/Event/getQuestions";

    public static String getAllAppointments=APIsUrls.baseUrl+"/Event/getAppoiments";

    public static String getProfile=APIsUrls.baseUrl+"/Event/getpofile";

    public static String getAgenda=APIsUrls.baseUrl+"/Event/getAgenda";

    public static String getAllFavourite=APIsUrls.baseUrl+"/Event/getAllfavourate";

    public static String getAllNotification=APIsUrls.baseUrl+"/Event/getAllNotification";

    public static String postUpdateProfile=APIsUrls.baseUrl+"/Event/updateProfile";

    public static String getSessionDetails=APIsUrls.baseUrl+"/Event/getSessionDetails/";

    public static String postAskQuestion=APIsUrls.baseUrl+"/Event/askQuestion";

    public static String postAnswerQuestion=APIsUrls.baseUrl+"/Event/answerQuesiton";

    public static String getAllRequests=APIsUrls.baseUrl+"/Event/getAllRequests";

    public static String postSendRequest=APIsUrls.baseUrl+"/Event/sendRequest";
}
