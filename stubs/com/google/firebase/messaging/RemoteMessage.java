/*
 * Message fields are read straight from the intent extras Bundle held in the bundle field.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (not served here), read from the delivering intent's extras:
 * "from", the notification payload under "gcm.notification.title" / "gcm.notification.body", and
 * every other string extra as the message's data.
 */
public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" and "gcm.notification." keys are dropped here, so other "gcm." or
            // "google." string extras appear in the data, unlike Firebase, which leaves those out.
            if (value instanceof String && !key.equals("from") && !key.startsWith(NOTIFICATION))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        if (!bundle.containsKey(NOTIFICATION + "title") && !bundle.containsKey(NOTIFICATION + "body"))
            return null;
        return new Notification(bundle.getString(NOTIFICATION + "title"), bundle.getString(NOTIFICATION + "body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
