package com.google.firebase.messaging;

import android.util.Log;

/**
 * Stand-in for Firebase Messaging's topic API (not served here): subscribing only logs.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic: " + topic);
    }
}
