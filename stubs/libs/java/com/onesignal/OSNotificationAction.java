package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK: the body was opened, or a button (actionID) was pressed.
 */
public class OSNotificationAction {

    public enum ActionType {
        Opened,
        ActionTaken
    }

    public ActionType type;
    public String actionID;
}
