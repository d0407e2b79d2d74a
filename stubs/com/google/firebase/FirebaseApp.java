package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseApp (Firebase is not served here): initializing only logs.
 */
public class FirebaseApp {
    public static void initializeApp(Context context) {
        Log.i("FirebaseApp", "initializeApp: " + context.getPackageName());
    }
}
