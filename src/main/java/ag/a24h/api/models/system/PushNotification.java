package ag.a24h.api.models.system;

import ag.common.data.DataLongObject;

import android.net.Uri;

import java.util.Date;
import java.util.Map;

import ru.ag.birgetv.BuildConfig;

/**
 * A push message, read from its data: id, type (the destination), value (an id, text, image source
 * or system action, by type), title and description (the destination's), src, time_start and
 * time_to_live (Unix seconds), icon, icon_type, preview, video_preview and min_version (the lowest
 * version code that may show it).
 */
public class PushNotification {
    public long id;
    public String title;
    public String body;
    public String value;
    public Destination destination;
    public Date timeStart;
    public Date timeToLive;
    public String icon;
    public int iconType;
    public String preview;
    public String videoPreview;
    public long minVersion;

    public static PushNotification parserRemoteMessage(String title, String body, Map<String, String> data) {
        PushNotification push = new PushNotification();
        push.id = DataLongObject.getLong(data.get("id"));
        push.title = title;
        push.body = body;
        push.value = data.get("value");
        push.destination = new Destination();
        push.destination.type = data.get("type");
        push.destination.title = data.get("title");
        push.destination.description = data.get("description");
        push.destination.src = data.get("src");
        try {
            push.destination.setId(push.value);
        } catch (NumberFormatException e) {
            // the value of this type is no id
        }
        push.timeStart = date(data.get("time_start"));
        push.timeToLive = date(data.get("time_to_live"));
        push.icon = data.get("icon");
        push.iconType = (int) DataLongObject.getLong(data.get("icon_type"));
        push.preview = data.get("preview");
        push.videoPreview = data.get("video_preview");
        push.minVersion = DataLongObject.getLong(data.get("min_version"));
        return push;
    }

    private static Date date(String seconds) {
        return seconds == null || seconds.isEmpty() ? null : new Date(DataLongObject.getLong(seconds) * 1000);
    }

    public boolean access() {
        return getSkipCondition().isEmpty();
    }

    /**
     * @return the name of the condition that keeps this build from showing the push, "" for none
     */
    public String getSkipCondition() {
        return minVersion > BuildConfig.VERSION_CODE ? "min_version" : "";
    }

    public Uri getDeepLink() {
        return Uri.parse("content://" + BuildConfig.APPLICATION_ID + "/" + destination.type + "/" + destination.getId());
    }
}
