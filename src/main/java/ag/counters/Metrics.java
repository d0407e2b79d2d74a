/*
 * Turns an event into a Bundle, with the number under "value" and the optional texts under "s1"
 * and "s2", and hands it to FirebaseWrapper.
 */
package ag.counters;

import ag.common.wrapper.FirebaseWrapper;

import android.os.Bundle;

/**
 * Analytics events: a name, a number and up to two texts.
 */
public class Metrics {

    public static void event(String name, long value) {
        event(name, value, null, null);
    }

    public static void event(String name, long value, String s) {
        event(name, value, s, null);
    }

    public static void event(String name, long value, String s1, String s2) {
        Bundle params = new Bundle();
        params.putLong("value", value);
        // Null texts are left out, so the bundle holds keys only for the texts given.
        if (s1 != null)
            params.putString("s1", s1);
        if (s2 != null)
            params.putString("s2", s2);
        FirebaseWrapper.logEvent(name, params);
    }
}
