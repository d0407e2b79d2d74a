/*
 * Sets up the single "push" notification channel and holds a push kept for later handling. It also
 * reads the TV home channel id stored in the app preferences through GlobalVar.
 */
package ag.common.wrapper;

import ag.a24h.a24hApplication;
import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ru.ag.mobilewebv3common.R;

public class NotificationWrapper {
    private static final String CHANNEL_ID = "push";
    /**
     * The push opened from a notification, or the last one due later.
     */
    public static PushNotification pushNotification;

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    public static void initAlertChannel() {
        // Notification channels exist only from Android O on; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = a24hApplication.getApplication();
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static void setPushNotification(PushNotification push) {
        pushNotification = push;
    }

    /**
     * @return the Android TV home channel's id, 0 while there is none
     */
    public static long getAndroidChannelId() {
        // Goes through GlobalVar, so setApp must have run first; the default 0 means no channel
        // has been stored yet.
        return GlobalVar.GlobalVars().getPrefLong("AndroidChannelId", 0);
    }
}
