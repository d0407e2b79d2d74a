/*
 * Subscribes the device to a Firebase Messaging topic named after the application id, so pushes
 * sent to that topic reach it.
 */
package ag.common.wrapper;

import com.google.firebase.messaging.FirebaseMessaging;

import ru.ag.birgetv.BuildConfig;

public class MessagingWrapper {

    /**
     * Subscribes to the app's push topic.
     */
    public static void initTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic(BuildConfig.APPLICATION_ID);
    }
}
