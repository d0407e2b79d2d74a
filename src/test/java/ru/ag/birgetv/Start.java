package ru.ag.birgetv;

import static org.robolectric.Shadows.shadowOf;

import ag.a24h.a24hApplication;
import ag.service.a24hFireBaseMassagingService;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as a device does, and prints what the main screen shows. Does the
 * host's part, each asked for with a system property:
 * -Dlink=URI launches with that deep link; -Dpush=key=value&amp;... delivers a push with that data
 * (title and body of its notification payload as notification_title / notification_body), then
 * taps its notification; -Dtoken=TOKEN delivers a new push token; -Doffline=retry|settings|exit
 * drops the connection, then presses that button of the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String link = System.getProperty("link", "");
        Intent launch = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        show("launch " + (link.isEmpty() ? "from the launcher" : link), launch);

        String token = System.getProperty("token", "");
        if (!token.isEmpty())
            deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));

        String push = System.getProperty("push", "");
        if (!push.isEmpty()) {
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
            Uri data = Uri.parse("?" + push);
            for (String key : data.getQueryParameterNames()) {
                String value = data.getQueryParameter(key);
                message.putExtra(key.startsWith("notification_") ? key.replace("notification_", "gcm.notification.") : key, value);
            }
            deliver(message);
            for (Notification notification : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                if (tap.getComponent() == null)
                    System.out.println("tap opens outside: " + tap);
                else
                    show("tap " + tap, tap);
            }
        }

        String offline = System.getProperty("offline", "");
        if (!offline.isEmpty()) {
            for (ConnectivityManager.NetworkCallback callback : shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).getNetworkCallbacks())
                callback.onLost(null);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog alert = a24hApplication.offlineAlert;
            System.out.println("dialog: " + ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                    + " / " + ((TextView) alert.findViewById(android.R.id.message)).getText());
            System.out.println("web view shown: " + (webView.getVisibility() == View.VISIBLE));
            int button = offline.equals("retry") ? AlertDialog.BUTTON_NEGATIVE : offline.equals("settings") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL;
            System.out.println("press: " + alert.getButton(button).getText());
            alert.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("dialog showing: " + alert.isShowing() + ", web view shown: " + (webView.getVisibility() == View.VISIBLE)
                    + ", reloads: " + shadowOf(webView).getReloadInvocations() + ", finishing: " + activity.isFinishing()
                    + ", started: " + (started == null ? "nothing" : started.getAction()));
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            System.out.println("analytics: " + item.msg);
    }

    private void deliver(Intent intent) {
        Robolectric.buildService(a24hFireBaseMassagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web app told: " + shadowOf(webView).getLastEvaluatedJavascript());
    }

    private WebView webView;
    private Activity activity;

    private void show(String what, Intent intent) {
        System.out.println(what);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("main screen loads: " + shadowOf(webView).getLastLoadedUrl());
    }
}
