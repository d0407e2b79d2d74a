/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. onMessageReceived
 * parses each message into a PushNotification and defaults its destination to "home". By
 * destination type it then copies the message value into the destination, runs a system command,
 * or drops the message. It then fills in a missing title and body, records stats, and filters by
 * expiry, delayed start and an access check before sendNotification posts a system notification.
 * AndroidTV and AndroidTVWatchNext publish a notification as a TV provider program, drawing row
 * ids from a shared "LongPushId" preference counter, and onNewToken persists and reports the
 * messaging token.
 */
package ag.service;

import ag.a24h.api.models.system.Destination;
import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.service.stat.PushNotificationStats;
import ag.system.ActivityManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import ru.ag.mobilewebv3common.R;
import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

public class a24hFireBaseMassagingService extends FirebaseMessagingService {

    private static final String TAG = "a24hFireBaseMassagingService";
    /**
     * Holds the value of the most recent message; onMessageReceived sets it before dispatching,
     * and it then serves as the destination id, text, image source or system command.
     */
    protected String value = "0";
    private static int pong = 0;

    /**
     * Starts the start activity through an alarm set 100 ms ahead. The RTC_WAKEUP alarm wakes a
     * sleeping device.
     */
    private void wakeUP() {
        Intent intent = new Intent(getApplicationContext(), ActivityManager.getStartActivity());
        // Request code 123456 with FLAG_CANCEL_CURRENT means a new wake request cancels and
        // replaces any pending one, so only the latest alarm remains.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.set is inexact on newer Android releases, so the activity may start
        // somewhat later than 100 ms.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, pendingIntent);
    }

    /**
     * Runs a command carried in a "system" push; actions other than the two listed are only
     * logged. For "metrics_ping" the returned activity is discarded.
     */
    private void system(String action) {
        Log.i(TAG, "system:" + action);
        switch (action) {
            case "metrics_ping":
                WinTools.CurrentActivity();
                break;
            case "wakeUP":
                wakeUP();
                break;
        }
    }

    /**
     * Parsing remote message
     */
    protected PushNotification parserRemoteMessage(RemoteMessage message) {
        // Empty strings rather than null are passed on when the message has no notification
        // payload.
        String title = "";
        String body = "";

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
            Log.d(TAG, "Message Notification title: " + title);
            Log.d(TAG, "Message Notification Body: " + body);
        }
        // The data map carries the remaining fields, such as value, destination and timing, which
        // PushNotification parses.
        return PushNotification.parserRemoteMessage(title, body, message.getData());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Log.d(TAG, "From: " + from);

        PushNotification pushNotification = parserRemoteMessage(message);

        // Example: a "text" destination with value "Hello" ends up with description "Hello"; a
        // "system" one with value "wakeUP" schedules the wake alarm.
        value = pushNotification.value;

        if (pushNotification.destination == null) {
            // Set default home
            pushNotification.destination = new Destination(0, "home", 0);
        }
        // A null or empty type is treated as "home", so it goes through the id branch below.
        if (pushNotification.destination.type == null
                || pushNotification.destination.type.isEmpty()) {
            pushNotification.destination.type = "home";
        }

        // Every case either fills the destination and continues, or returns without showing
        // anything; unknown types fall to default and are dropped without stats.
        switch (pushNotification.destination.type) {
            case "filter":
            case "program":
            case "row":
            case "update":
            case "open_url":
            case "deeplink":
            case "rowset":
            case "content":
            case "promo_key":
            case "person":
            case "packet":
            case "channel":
            case "home":
            case "video":
            case "setting":
                try {
                    // If setId throws NumberFormatException for this value, the message is dropped
                    // before any stats are recorded.
                    pushNotification.destination.setId(value);
                } catch (NumberFormatException exception) {
                    Log.i(TAG, "NumberFormatException", exception);
                    return;
                }
                break;

            case "system":
                // System commands never produce a notification or stats entry.
                system(value);
                return;

            case "text":
                pushNotification.destination.description = value;
                break;

            case "image":
                pushNotification.destination.src = value;
                break;

            default:
                return;
        }

        Log.d(TAG, "Message data payload: " + message.getData());

        // When the title is missing, the destination's title stands in; its description stands in
        // only for a missing body.
        if (pushNotification.title == null || pushNotification.title.isEmpty()) {
            // set default title
            pushNotification.title = pushNotification.destination.title;
            if (pushNotification.body == null || pushNotification.body.isEmpty())
                pushNotification.body = pushNotification.destination.description;
        }

        // Recorded after the defaults are applied, so the "notification_get" stat sees the
        // filled-in title and body.
        PushNotificationStats.action(pushNotification, "notification_get");

        Activity activity = WinTools.CurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
            });
        }

        Log.i(TAG, ">timeStart: " + pushNotification.timeStart);
        Log.i(TAG, ">timeToLive: " + pushNotification.timeToLive);

        // Expiry is checked before the start time, so an expired message is dropped as "skip_ttl"
        // even if its start lies in the future.
        if (pushNotification.timeToLive != null && pushNotification.timeToLive.getTime() < System.currentTimeMillis()) {
            Log.d(TAG, "message skip timeToLive");
            PushNotificationStats.action(pushNotification, "skip_ttl");
            return;
        }

        // A message whose start time is still ahead is handed to NotificationWrapper for later and
        // not shown now; no skip stat is recorded for it.
        if (pushNotification.timeStart != null && pushNotification.timeStart.getTime() > System.currentTimeMillis()) {
            NotificationWrapper.setPushNotification(pushNotification);
            Log.d(TAG, "message save Time time");
            return;
        }

        // A failed access check records "skip_" plus the reason from getSkipCondition, for example
        // "skip_" followed by whatever condition failed.
        if (!pushNotification.access()) {
            Log.d(TAG, "message skip");
            PushNotificationStats.action(pushNotification, "skip_" + pushNotification.getSkipCondition());
            return;
        }

        // The new-push event is reported just before posting, only for messages that passed every
        // filter.
        PushManager.collNewPushNotification();
        sendNotification(pushNotification);
    }

    /**
     * Publishes the notification as a preview program on the TV channel id held by
     * NotificationWrapper; a channel id of 0 means there is no channel, so nothing is published.
     */
    private void AndroidTV(PushNotification pushNotification) {
        String packageName = getPackageName();
        String activityToStart;

        Log.i(TAG, "AndroidTV:start " + packageName);

        long myChannelId = NotificationWrapper.getAndroidChannelId();
        Log.i(TAG, "AndroidChannelId:" + myChannelId);
        if (myChannelId == 0)
            return;

        GlobalVar globalVar = GlobalVar.GlobalVars();

        // The counter is read and the incremented value stored before use, so each call gets a
        // fresh row id: first call 20000, which leaves 20001 stored.
        long programId = globalVar.getPrefLong("LongPushId", 20000);
        globalVar.setPrefLong("LongPushId", programId + 1);
        PreviewProgram.Builder previewProgramBuilder = new PreviewProgram.Builder();

        previewProgramBuilder.setWeight((int) (System.currentTimeMillis() / 1000) * 10);

        String PosterNormal = pushNotification.icon;

        Log.i(TAG, "LongPushId:" + programId);
        Log.i(TAG, "Weight:" + (int) (programId + 100));

        // This chained setWeight runs after the earlier one, so its value, seconds since the epoch
        // cast to int, is the weight that is kept.
        previewProgramBuilder.setChannelId(myChannelId)
                .setType(TvContractCompat.PreviewPrograms.TYPE_TV_SERIES)
                .setTitle(pushNotification.title)
                .setDescription(pushNotification.body)
                .setId(programId)
                .setContentId(String.valueOf(pushNotification.destination.getId()))
                .setWeight((int) (System.currentTimeMillis() / 1000))
                .setInternalProviderId(String.valueOf(programId))
        ;

        if (PosterNormal != null && !PosterNormal.isEmpty()) {
            // Plain http poster URLs are rewritten to https before parsing.
            String phot = PosterNormal.replace("http://", "https://");
            Uri imageUriNormal = Uri.parse(phot);
            Log.i(TAG, "PosterNormal: " + phot);
            Log.i(TAG, "iconType : " + pushNotification.iconType);
            previewProgramBuilder.setPosterArtUri(imageUriNormal);
            // From API 26 the ratio is 16:9 when iconType is 1 and 2:3 otherwise; a non-empty
            // preview then replaces the poster URI and forces 16:9. The preview is only used when
            // an icon is present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                previewProgramBuilder.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_2_3);
                Log.i(TAG, "ASPECT_RATIO: 3x2 4");
                if (pushNotification.iconType == 1) {
                    previewProgramBuilder.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_16_9);
                    Log.i(TAG, "ASPECT_RATIO: 16x90");
                } else {
                    previewProgramBuilder.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_2_3);
                    Log.i(TAG, "ASPECT_RATIO: 3x2 4");
                }
                if (pushNotification.preview != null && !pushNotification.preview.isEmpty()) {
                    Uri previewUi = Uri.parse(pushNotification.preview);
                    previewProgramBuilder.setPosterArtUri(previewUi);
                    previewProgramBuilder.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_16_9);
                    Log.i(TAG, "ASPECT_RATIO: 16x90");
                }
            }
        }

        if (pushNotification.videoPreview != null && !pushNotification.videoPreview.isEmpty()) {
            Uri videoPreview = Uri.parse(pushNotification.videoPreview);
            Log.i(TAG, "Media: " + videoPreview);
            previewProgramBuilder.setPreviewVideoUri(videoPreview);
        }

        previewProgramBuilder.setLongDescription(pushNotification.destination.description);

        // A notification with a time-to-live is marked transient.
        if (pushNotification.timeToLive != null)
            previewProgramBuilder.setTransient(true);

        activityToStart = ActivityManager.deepActivity.getName();

        Intent notification = new Intent();
        Log.i(TAG, "activityToStart:" + activityToStart);
        notification.setClassName(packageName, activityToStart);

        notification.setAction("NOTIFICATION");
        // The data URI includes the notification id, so intents for different notifications stay
        // distinct.
        notification.setData(Uri.parse("content://" + packageName + "/notification/" + pushNotification.id));
        notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole notification travels as JSON in the "notification" extra for the started
        // activity to read.
        notification.putExtra("notification", new Gson().toJson(pushNotification));

        previewProgramBuilder.setIntent(notification);
        Log.i(TAG, "builder: " + previewProgramBuilder);

        Log.i(TAG, "pushNotification: " + new Gson().toJson(pushNotification));
        try {
            // Any existing row with this id is deleted first; a failed delete is only logged and
            // the insert still runs.
            getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programId), null, null);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }


        try {
            // Insert failures of the listed kinds are logged and the program is simply not
            // published.
            Uri uri = getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgramBuilder.build().toContentValues());
            Log.i(TAG, "AndroidTV:" + uri);
        } catch (IllegalArgumentException | SQLiteException | SecurityException ex) {
            Log.i(TAG, "IllegalArgumentException", ex);

        }
    }

    /**
     * Adds the notification to the watch-next row. It shares the "LongPushId" counter with
     * AndroidTV, and 30000 is only the start value when the key has never been stored.
     */
    private void AndroidTVWatchNext(PushNotification pushNotification) {
        String packageName = getPackageName();
        String activityToStart;

        Log.i(TAG, "AndroidTV:start " + packageName);

        GlobalVar globalVar = GlobalVar.GlobalVars();

        long programId = globalVar.getPrefLong("LongPushId", 30000);
        globalVar.setPrefLong("LongPushId", programId + 1);
        WatchNextProgram.Builder watchNextProgramBuilder = new WatchNextProgram.Builder();

        String PosterNormal = pushNotification.icon;

        Log.i(TAG, "LongPushId:" + programId);
        Log.i(TAG, "Weight:" + (int) (programId + 100));

        watchNextProgramBuilder
                .setType(TvContractCompat.WatchNextPrograms.TYPE_CLIP)
                .setTitle(pushNotification.title)
                .setDescription(pushNotification.body)
                .setId(programId)
                .setContentId(String.valueOf(pushNotification.destination.getId()))
                .setInternalProviderId(String.valueOf(programId))
        ;

        if (PosterNormal != null && !PosterNormal.isEmpty()) {
            Uri imageUriNormal = Uri.parse(PosterNormal);
            Log.i(TAG, "PosterNormal: " + PosterNormal);
            watchNextProgramBuilder.setPosterArtUri(imageUriNormal);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                watchNextProgramBuilder.setPosterArtAspectRatio(TvContractCompat.WatchNextPrograms.ASPECT_RATIO_2_3);
                Log.i(TAG, "ASPECT_RATIO_3_2: 4");
            }
        }

        // The intent targets TvLoginActivity inside the app's own package.
        activityToStart = packageName + ".TvLoginActivity";

        Intent notification = new Intent();
        Log.i(TAG, "activityToStart:" + activityToStart);
        notification.setClassName(packageName, activityToStart);

        notification.setAction("NOTIFICATION");
        // Here the data URI carries the program id rather than the notification id.
        notification.setData(Uri.parse("content://" + packageName + "/program/" + programId));
        notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        watchNextProgramBuilder.setIntent(notification);
        Log.i(TAG, "notification:" + notification);
        try {
            getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(programId), null, null);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }


        try {
            Uri uri = getContentResolver().insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, watchNextProgramBuilder.build().toContentValues());
            // A null insert result triggers another call, which takes the next counter id.
            // Repeated null results keep recursing until an error is caught by the handler below,
            // which includes StackOverflowError.
            if (uri == null) {
                AndroidTVWatchNext(pushNotification);
            }
            Log.i(TAG, "AndroidTV:" + uri);
        } catch (IllegalArgumentException | SQLiteException | StackOverflowError | SecurityException | InternalError ex) {
            Log.i(TAG, "IllegalArgumentException", ex);

        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(token);
    }

    /**
     * Stores the FCM token in the default preferences and reports it.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Token and flag are written in two separate edits, each applied asynchronously.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        defaultSharedPreferences.edit().putString("push_token", token).apply();
        defaultSharedPreferences.edit().putBoolean("push_token_set", true).apply();

        Log.i(TAG, "push_token:" + token);

        // The token is reported only after it has been queued for storage.
        PushToken.collPushTokenEvent(token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param push received Push notification.
     */
    private void sendNotification(PushNotification push) {
        // The outer handler catches linkage errors and bad arguments anywhere in building the
        // notification, so a failure here only logs and no notification appears.
        try {
            Log.i(TAG, "sendNotification: " + push.id + " title:" + push.title + " description: " + push.body + " src:" + push.destination.src);
            Intent intent;

            // For "open_url" the link opens in a viewer via ACTION_VIEW; when src is missing, the
            // destination's string id is used as the URL.
            if (push.destination.type.equals("open_url")) {
                if (push.destination.src == null)
                    push.destination.src = push.destination.getStringId();

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.destination.src));

            } else {
                // Other types reopen the start activity, with CLEAR_TOP removing activities above
                // it. The deep link and the JSON copy tell that activity where to go.
                intent = new Intent(this, ActivityManager.getStartActivity());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("NOTIFICATION");
                intent.setData(push.getDeepLink());
                intent.putExtra("notification", new Gson().toJson(push));
            }

            Log.i(TAG, "deeplink: " + intent.getData());
            // The request code is push.id cast to int, so distinct ids get distinct
            // PendingIntents; FLAG_ONE_SHOT lets each fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) push.id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

            String channelId = NotificationWrapper.getChannelId();

            Log.i(TAG, "sendNotification:" + channelId);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_channel)
                            .setContentTitle(push.title)
                            .setContentText(push.body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(push.title)
                                    .bigText(push.body)

                            )
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                try {
                    // The notification id is also push.id cast to int, so a later push with the
                    // same id replaces the shown one.
                    notificationManager.notify((int) push.id, notificationBuilder.build());
                } catch (NullPointerException | VerifyError error) {
                    Log.i(TAG, "NullPointerException | VerifyError", error);
                }
            }
        } catch (NoSuchMethodError | NoSuchFieldError | IllegalArgumentException error) {
            Log.i(TAG, "NoSuchMethodError | NoSuchFieldError | IllegalArgumentException", error);
        }
    }
}
