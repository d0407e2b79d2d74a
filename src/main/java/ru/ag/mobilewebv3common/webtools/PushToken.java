package ru.ag.mobilewebv3common.webtools;

import org.json.JSONObject;

import ru.ag.mobilewebv3common.MainActivity;

public class PushToken {

    /**
     * Hands the new push token to the web app.
     */
    public static void collPushTokenEvent(String token) {
        MainActivity.callWeb("window.dispatchEvent(new CustomEvent('push_token', {detail: " + JSONObject.quote(token) + "}))");
    }
}
