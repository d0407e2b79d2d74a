/*
 * Sends push-notification analytics events to Firebase, building the event parameters from a
 * Bundle, a PushNotification object, or the notification's JSON text. Every static action entry
 * point ends in the singleton's runAction(Bundle, String), which prefixes the event name, logs it
 * to Firebase and writes it to the log. The JSON path parses the same text twice: once into the
 * model and once into a raw map, from which it rebuilds the destination.
 */
package ag.service.stat;

import ag.a24h.api.models.system.Destination;
import ag.a24h.api.models.system.PushNotification;
import ag.common.wrapper.FirebaseWrapper;

import android.os.Bundle;
import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Objects;

public class PushNotificationStats {


    private static final String TAG = PushNotificationStats.class.getSimpleName();
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile PushNotificationStats instance;

    private PushNotificationStats() {

    }

    public static PushNotificationStats getInstance() {
        if (instance == null) {
            synchronized (PushNotificationStats.class) {
                // Checked again under the lock so two threads that both saw null do not each
                // create an instance.
                if (instance == null)
                    instance = new PushNotificationStats();
            }
        }
        return instance;
    }


    public static void action(Bundle data, final String action) {
        getInstance().runAction(data, action);
    }

    public static void action(final String pushNotificationString, final String action) {
        try {
            Log.i(TAG, "pushNotificationString: " + pushNotificationString);
            // Malformed text throws JsonSyntaxException, which is caught below, so no event is
            // logged at all.
            PushNotification pushNotification = new Gson().fromJson(pushNotificationString, PushNotification.class);
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // The raw map supplies the destination fields. Gson reads untyped numbers as Double,
            // so a number id is taken as a long. A missing key becomes "".
            HashMap<String, Object> myMap = new Gson().fromJson(pushNotificationString, type);
            // An empty or null string parses to null: the event is logged as for a null notification.
            if (myMap != null) {
                Destination destination = new Destination();
                destination.src = "";
                Object destinationId = myMap.get("destination_id");
                // Example: destination_id 12345 arrives as Double 12345.0, and longValue gives
                // "12345" rather than "12345.0"; a string id passes through unchanged.
                destination.setId(destinationId instanceof Number ? String.valueOf(((Number) destinationId).longValue()) : Objects.toString(destinationId, ""));
                destination.type = Objects.toString(myMap.get("destination_type"), "");
                pushNotification.destination = destination;
            }
            action(pushNotification, action);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Log.i(TAG, "JsonSyntaxException", jsonSyntaxException);
        }
    }

    public static void action(final PushNotification pn, final String action) {
        Log.i(TAG, "action:" + action + " id: " + (pn != null ? pn.id : null));
        getInstance().runAction(pn, action);
    }

    public void runAction(PushNotification pushNotification, String action) {
        Bundle data = new Bundle();
        // A null notification leaves the Bundle empty, so the event still fires, just without
        // parameters.
        if (pushNotification != null) {
            data = PushNotificationStatData.objectToBundle(pushNotification);
        }

        runAction(data, action);
    }

    public void runAction(Bundle data, String action) {
        // Event names are logged with a "pn_" prefix
        if (!action.contains("pn_")) {
            action = "pn_" + action;
        }
        FirebaseWrapper.logEvent(action, data);
        Log.i(TAG, "runAction: " + action + " data:" + data);
    }


}
