/*
 * Starts the Firebase messaging service with message or token intents, as the device would. It
 * then checks the notifications posted, the intent each tap carries, the analytics events and what
 * the web app is told. The helpers build messages from key-value pairs and read notifications and
 * their content intents back from Robolectric shadows.
 */
package ag.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ag.birgetv.MainActivityTest.events;
import static ru.ag.birgetv.MainActivityTest.launch;
import static ru.ag.birgetv.MainActivityTest.loadedUrl;
import static ru.ag.birgetv.MainActivityTest.web;

import ag.a24h.api.models.system.PushNotification;
import ag.common.wrapper.NotificationWrapper;
import ag.service.stat.PushNotificationStats;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import ru.ag.birgetv.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /** Delivers a push with the given data keys and values, as the device starts the service. */
    private static void deliver(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The arguments alternate key and value, so their count must be even.
        for (int i = 0; i < data.length; i += 2)
            message.putExtra(data[i], data[i + 1]);
        start(message);
    }

    private static void start(Intent intent) {
        // create and startCommand run the service lifecycle the way the system does when it
        // delivers this intent.
        Robolectric.buildService(a24hFireBaseMassagingService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent tap(Notification notification) {
        // The saved intent is the one the notification's PendingIntent sends when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushBecomesNotificationThatOpensItsPage() {
        Activity shown = launch(new Intent(Intent.ACTION_MAIN));
        // The gcm.notification keys carry the notification payload's title and body; all other
        // keys are the message data.
        deliver("id", "12", "type", "content", "value", "7", "gcm.notification.title", "Film", "gcm.notification.body", "Tonight");

        Notification notification = notifications().get(0);
        assertEquals("push", notification.getChannelId());
        assertEquals(ru.ag.mobilewebv3common.R.drawable.ic_channel, notification.getSmallIcon().getResId());
        assertEquals("Film", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tonight", notification.extras.getString(Notification.EXTRA_TEXT));
        // The get event carries the push id and its destination, here type content and id 7, taken
        // from value.
        assertEquals("[pn_notification_get Bundle[{id=12, destination_id=7, destination_type=content}]]", events().toString());
        // Because a main screen is shown, the web app hears of the push through a dispatched
        // script event.
        assertEquals("window.dispatchEvent(new CustomEvent('push_notification'))", shadowOf(web(shown)).getLastEvaluatedJavascript());

        Intent tap = tap(notification);
        assertEquals("NOTIFICATION", tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries the push as JSON in the notification extra, readable back with Gson.
        assertEquals(12, new Gson().fromJson(tap.getStringExtra("notification"), PushNotification.class).id);
        assertEquals("http://127.0.0.1:8080/content/7", loadedUrl(launch(tap)));
    }

    @Test
    public void notificationKinds() {
        // With no type and an empty value, the tap leads to the home page with id 0.
        deliver("id", "1", "value", "");
        assertEquals("/home/0", tap(notifications().get(0)).getData().getPath());

        // An open_url push's tap leaves the app for its src through ACTION_VIEW.
        deliver("id", "2", "type", "open_url", "src", "https://example.org/a");
        Intent outside = tap(notifications().get(1));
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/a", outside.getDataString());

        // For a text push the value becomes the notification text. Three pushes leave three
        // notifications, so none replaces another.
        deliver("id", "3", "type", "text", "value", "Some text");
        assertEquals("Some text", notifications().get(2).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notifications().size());
    }

    @Test
    public void droppedMessagesShowAndCountNothing() {
        // These messages are all dropped: a content push whose value is no number, an unknown
        // type, and a system message other than wakeUP. None of them shows a notification or logs
        // an event.
        deliver("type", "content", "value", "abc");
        deliver("type", "unknown", "value", "1");
        deliver("type", "system", "value", "metrics_ping");
        assertTrue(notifications().isEmpty());
        assertTrue(events().isEmpty());
    }

    @Test
    public void wakeUpSetsAnAlarmThatWakesTheDevice() {
        // A wakeUP system message schedules an RTC_WAKEUP alarm that starts MainActivity, with no
        // notification and no event.
        deliver("type", "system", "value", "wakeUP");
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(notifications().isEmpty());
        assertTrue(events().isEmpty());
    }

    @Test
    public void expiredLaterAndBarredPushesAreNotShown() {
        // Times in push data are Unix seconds, which PushNotification multiplies by 1000.
        long now = System.currentTimeMillis() / 1000;
        // Push 1's time to live ended a minute ago, so it logs pn_skip_ttl right after
        // pn_notification_get and shows nothing.
        deliver("id", "1", "type", "home", "time_to_live", String.valueOf(now - 60));
        NotificationWrapper.pushNotification = null;
        // Push 2 starts a minute from now, so it is kept in NotificationWrapper.pushNotification
        // instead of being shown, and it logs only its get event.
        deliver("id", "2", "type", "home", "time_start", String.valueOf(now + 60));
        assertEquals(2, NotificationWrapper.pushNotification.id);
        // The test expects this min_version to bar the build, which logs pn_skip_min_version after
        // the get event.
        deliver("id", "3", "type", "home", "min_version", "553");
        assertTrue(notifications().isEmpty());
        assertEquals("[pn_notification_get Bundle[{id=1, destination_id=0, destination_type=home}], "
                + "pn_skip_ttl Bundle[{id=1, destination_id=0, destination_type=home}], "
                + "pn_notification_get Bundle[{id=2, destination_id=0, destination_type=home}], "
                + "pn_notification_get Bundle[{id=3, destination_id=0, destination_type=home}], "
                + "pn_skip_min_version Bundle[{id=3, destination_id=0, destination_type=home}]]", events().toString());
    }

    @Test
    public void missingTitleTakesTheDestinationsAndKeepsTheBody() {
        // Without a notification title, the destination's title is used. A notification body wins
        // over the destination's description, and the description fills the text only when no body
        // is given.
        deliver("id", "1", "type", "row", "value", "4", "title", "Row", "description", "Row text", "gcm.notification.body", "Own body");
        deliver("id", "2", "type", "row", "value", "4", "title", "Row", "description", "Row text");
        assertEquals("Row", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Own body", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Row text", notifications().get(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenIsStoredAndHandedToTheWebApp() {
        Activity shown = launch(new Intent(Intent.ACTION_MAIN));
        // A new token is stored with a push_token_set flag and handed to the web app quoted as a
        // JSON string.
        start(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t1"));
        assertEquals("t1", PreferenceManager.getDefaultSharedPreferences(shown).getString("push_token", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(shown).getBoolean("push_token_set", false));
        assertEquals("window.dispatchEvent(new CustomEvent('push_token', {detail: \"t1\"}))", shadowOf(web(shown)).getLastEvaluatedJavascript());
    }

    @Test
    public void statsTakeTheDestinationFromPushJson() {
        // action takes the push as JSON or as an object. JSON fields that are missing give id 0,
        // destination id 0 and an empty type. A null push or empty text still logs the event, but
        // with an empty bundle.
        PushNotificationStats.action("{\"id\":3,\"destination_id\":5,\"destination_type\":\"content\"}", "open");
        PushNotificationStats.action("{\"id\":4}", "open");
        PushNotificationStats.action((PushNotification) null, "open");
        PushNotificationStats.action("", "open");
        assertEquals("[pn_open Bundle[{id=3, destination_id=5, destination_type=content}], "
                + "pn_open Bundle[{id=4, destination_id=0, destination_type=}], pn_open Bundle[{}], pn_open Bundle[{}]]", events().toString());
    }
}
