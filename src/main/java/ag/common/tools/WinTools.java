package ag.common.tools;

import android.app.Activity;
import android.content.Context;

/**
 * The activity now shown; activities set it when they come to the front and clear it when they leave.
 */
public class WinTools {
    private static Activity currentActivity;

    public static Activity CurrentActivity() {
        return currentActivity;
    }

    public static Context getContext() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
