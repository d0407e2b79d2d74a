/*
 * Keeps one shared instance whose Application must be set through setApp before any get or set.
 * Each call opens that application's default shared preferences.
 */
package ag.common.tools;

import android.app.Application;
import android.preference.PreferenceManager;

/**
 * App-wide values, kept in the app's default preferences.
 */
public class GlobalVar {
    private static final GlobalVar globalVar = new GlobalVar();
    private Application app;

    public static GlobalVar GlobalVars() {
        return globalVar;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    public long getPrefLong(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(app).getLong(key, defaultValue);
    }

    public void setPrefLong(String key, long value) {
        // apply saves in the background and returns at once; a get right after still sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(key, value).apply();
    }
}
