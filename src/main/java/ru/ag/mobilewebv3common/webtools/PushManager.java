package ru.ag.mobilewebv3common.webtools;

import ru.ag.mobilewebv3common.MainActivity;

public class PushManager {

    /**
     * Tells the web app that a new push has come.
     */
    public static void collNewPushNotification() {
        MainActivity.callWeb("window.dispatchEvent(new CustomEvent('push_notification'))");
    }
}
