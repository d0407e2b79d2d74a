package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppMetrica (not served here): activation and activity tracking only log.
 */
public class AppMetrica {
    private static final String TAG = "AppMetrica";

    public static void activate(Context context, AppMetricaConfig config) {
        Log.i(TAG, "activate");
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }
}
