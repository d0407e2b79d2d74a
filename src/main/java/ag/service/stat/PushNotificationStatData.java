package ag.service.stat;

import ag.a24h.api.models.system.PushNotification;

import android.os.Bundle;

public class PushNotificationStatData {

    /**
     * @return the push's stat fields: its id and its destination's type and id
     */
    public static Bundle objectToBundle(PushNotification push) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", push.id);
        if (push.destination != null) {
            bundle.putString("destination_type", push.destination.type);
            bundle.putLong("destination_id", push.destination.getId());
        }
        return bundle;
    }
}
