/*
 * Checks the offline alert. A lost connection, reported by calling every registered network
 * callback, shows a24hApplication.offlineAlert over the shown activity and hides its WebView. The
 * alert's three buttons retry, open the Wi-Fi settings or close the activity.
 */
package ag.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ag.birgetv.MainActivityTest.launch;
import static ru.ag.birgetv.MainActivityTest.web;

import ag.a24h.a24hApplication;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ag.birgetv.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OnlineCheckerTest {

    /** The connection drops, as the device reports it. */
    private static AlertDialog drop() {
        // onLost gets null, since OnlineChecker's callback never reads the network. Idling the
        // main looper then runs the posted showOffline before the alert is read.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).getNetworkCallbacks())
            callback.onLost(null);
        shadowOf(Looper.getMainLooper()).idle();
        return a24hApplication.offlineAlert;
    }

    private static void press(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        // Idling after the click runs whatever the click posted to the main thread before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dropShowsTheAlertAndRetryShowsTheWebAgain() {
        Activity activity = launch(new Intent(Intent.ACTION_MAIN));
        AlertDialog alert = drop();
        assertTrue(alert.isShowing());
        assertEquals("No connection", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Retry", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getColor(ru.ag.mobilewebv3common.R.color.colorAccent), alert.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        assertEquals(View.INVISIBLE, web(activity).getVisibility());

        // Retry closes the alert, shows the WebView again and reloads it once.
        press(alert, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(alert.isShowing());
        assertEquals(View.VISIBLE, web(activity).getVisibility());
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
    }

    @Test
    public void settingsExitSecondDropAndNoActivityShown() {
        Activity activity = launch(new Intent(Intent.ACTION_MAIN));
        AlertDialog first = drop();
        // A second drop builds a new alert and dismisses the first one.
        AlertDialog second = drop();
        assertNotSame(first, second);
        assertFalse(first.isShowing());

        press(second, AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // Settings starts the Wi-Fi settings screen and also reloads the WebView once.
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());

        // The neutral button finishes the activity with RESULT_CANCELED.
        press(drop(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        a24hApplication.offlineAlert = null;
        // Pausing the only resumed activity clears WinTools' current activity, so a drop then
        // shows no alert and offlineAlert stays null.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertNull(drop());
    }
}
