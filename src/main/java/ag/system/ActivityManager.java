package ag.system;

import android.app.Activity;

import ru.ag.birgetv.MainActivity;

public class ActivityManager {
    /**
     * The activity that takes deep links.
     */
    public static Class<? extends Activity> deepActivity = MainActivity.class;

    /**
     * @return the launcher activity
     */
    public static Class<? extends Activity> getStartActivity() {
        return MainActivity.class;
    }
}
