/*
 * Keeps one Firebase Analytics instance for the whole app in a static field that stays null until
 * initFireBase runs. That call must come before initProperty or logEvent, which both use the
 * field.
 */
package ag.common.wrapper;

import ag.a24h.a24hApplication;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.ag.birgetv.BuildConfig;

/**
 * Analytics events and user properties through Firebase Analytics.
 */
public class FirebaseWrapper {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void initFireBase() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(a24hApplication.getApplication());
    }

    public static void initProperty() {
        // Tags every later event from this user with the build's version name.
        firebaseAnalytics.setUserProperty("app_version", BuildConfig.VERSION_NAME);
    }

    public static void logEvent(String name, Bundle params) {
        firebaseAnalytics.logEvent(name, params);
    }
}
