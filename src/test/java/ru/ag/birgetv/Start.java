/*
 * Runs one scripted session inside a single test. It launches first, then, each only if asked,
 * delivers a token, delivers a push and taps each notification, and drops the connection and
 * presses a button. It prints the loaded URLs, alarms, notifications and dialog state along the
 * way and ends with every analytics event. The activity and WebView of the latest launch are kept
 * in fields that the later steps read.
 */
package ru.ag.birgetv;

import static org.robolectric.Shadows.shadowOf;

import ag.a24h.a24hApplication;
import ag.common.wrapper.NotificationWrapper;
import ag.service.a24hFireBaseMassagingService;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the app under Robolectric as a device does, and prints what the main screen shows. Does the
 * host's part, each asked for with a system property:
 * -Dlink=URI launches with that deep link; -Dtray=key=value&... launches with a push's data as a
 * system-tray push does; -Dpush=key=value&... delivers a push with that data
 * (title and body of its notification payload as notification_title / notification_body), then
 * taps its notification; -Dtoken=TOKEN delivers a new push token; -Doffline=retry|settings|exit
 * drops the connection, then presses that button of the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String link = System.getProperty("link", "");
        // Without a link the launcher intent is used; tray data, when given, is added to whichever
        // intent is launched.
        Intent launch = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        show("launch " + (link.isEmpty() ? "from the launcher" : link), withData(launch, System.getProperty("tray", "")));

        String token = System.getProperty("token", "");
        // The token is delivered before any push; deliver prints the last script run in the latest
        // WebView.
        if (!token.isEmpty())
            deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));

        String push = System.getProperty("push", "");
        if (!push.isEmpty()) {
            deliver(withData(new Intent("com.google.firebase.MESSAGING_EVENT"), push));
            // A wakeUP push schedules an alarm instead of a notification, so alarms are listed
            // too.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms())
                System.out.println("alarm: " + (alarm.type == AlarmManager.RTC_WAKEUP ? "RTC_WAKEUP" : alarm.type) + " starts " + shadowOf(alarm.operation).getSavedIntent().getComponent());
            // A push due later is kept in NotificationWrapper instead of being shown, so it is
            // printed from there.
            if (NotificationWrapper.pushNotification != null)
                System.out.println("kept for later: " + NotificationWrapper.pushNotification.id + " at " + NotificationWrapper.pushNotification.timeStart);
            for (Notification notification : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                // A tap intent with no component goes outside the app, as for open_url. Every
                // other tap launches the main screen again, which replaces activity and webView.
                if (tap.getComponent() == null)
                    System.out.println("tap opens outside: " + tap);
                else
                    show("tap " + tap, tap);
            }
        }

        String offline = System.getProperty("offline", "");
        if (!offline.isEmpty()) {
            // The connection drops as in OnlineCheckerTest: every callback gets onLost, then the
            // main looper runs the posted alert.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).getNetworkCallbacks())
                callback.onLost(null);
            shadowOf(Looper.getMainLooper()).idle();
            // The launch step always leaves an activity shown, so the alert is expected to be set
            // here.
            AlertDialog alert = a24hApplication.offlineAlert;
            System.out.println("dialog: " + ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                    + " / " + ((TextView) alert.findViewById(android.R.id.message)).getText());
            System.out.println("web view shown: " + (webView.getVisibility() == View.VISIBLE));
            // Any value other than retry or settings presses the neutral exit button.
            int button = offline.equals("retry") ? AlertDialog.BUTTON_NEGATIVE : offline.equals("settings") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL;
            System.out.println("press: " + alert.getButton(button).getText());
            alert.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, such as the Wi-Fi settings screen, and
            // returns null when nothing was started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("dialog showing: " + alert.isShowing() + ", web view shown: " + (webView.getVisibility() == View.VISIBLE)
                    + ", reloads: " + shadowOf(webView).getReloadInvocations() + ", finishing: " + activity.isFinishing()
                    + ", started: " + (started == null ? "nothing" : started.getAction()));
        }

        for (String event : MainActivityTest.events())
            System.out.println("analytics: " + event);
    }

    /** Puts each key=value&... pair as an extra; notification_title / notification_body as the notification payload's. */
    private static Intent withData(Intent intent, String data) {
        // Placing the data after a question mark lets Uri parse it as a query: & separates the
        // pairs and values are percent-decoded.
        Uri uri = Uri.parse("push://data?" + data);
        for (String key : uri.getQueryParameterNames())
            intent.putExtra(key.replace("notification_", "gcm.notification."), uri.getQueryParameter(key));
        return intent;
    }

    private void deliver(Intent intent) {
        Robolectric.buildService(a24hFireBaseMassagingService.class, intent).create().startCommand(0, 1);
        // Idling runs anything the service posted to the main thread before the last script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web app told: " + shadowOf(webView).getLastEvaluatedJavascript());
    }

    private WebView webView;
    private Activity activity;

    private void show(String what, Intent intent) {
        System.out.println(what);
        activity = MainActivityTest.launch(intent);
        webView = MainActivityTest.web(activity);
        System.out.println("main screen loads: " + MainActivityTest.loadedUrl(activity));
        // peek does not consume the intent, so a later getNextStartedActivity on the same activity
        // still returns it first.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null)
            System.out.println("main screen starts: " + started.getAction() + " " + started.getDataString());
    }
}
