/*
 * Checks that a launcher start runs the app's a24hApplication and loads the start page. It also
 * holds the helpers that the other tests share for launching, finding the WebView, reading its
 * last URL and listing analytics events.
 */
package ru.ag.birgetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.a24h.a24hApplication;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheWebApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof a24hApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, MainActivity.class.getName());
        assertEquals("http://127.0.0.1:8080/", loadedUrl(launch(launch)));
    }

    public static Activity launch(Intent intent) {
        // setup runs create, start and resume, so the returned activity is WinTools' current
        // activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static WebView web(Activity activity) {
        // MainActivity sets its WebView as the whole content view, so it is the first child of the
        // content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String loadedUrl(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** The analytics events logged, each as "name Bundle[{...}]". */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        // Only log lines with the logEvent prefix count, and the prefix is cut off each one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            if (item.msg.startsWith("logEvent: "))
                events.add(item.msg.substring("logEvent: ".length()));
        return events;
    }
}
