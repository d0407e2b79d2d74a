/*
 * Turns deep-link URIs into page openings in MainActivity. The first path segment selects a
 * DeepTask from the table that init fills, and the second segment becomes a numeric id. The task's
 * runner then calls openPage through startCommon. All state is static and shared: intentData holds
 * the last Uri read, so getBool, getNumber and getString reflect only the intent most recently
 * handled by get, run or exist. Each entry point calls single first, which can rewrite
 * push-notification extras into a deep link, and then reads the data again so it sees the rewrite.
 */
package ag.a24h.Managers;

import ag.a24h.api.models.system.PushNotification;
import ag.common.data.DataLongObject;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.counters.Metrics;
import ag.service.stat.PushNotificationStats;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.ag.mobilewebv3common.MainActivity;

public class DeepLinkManger extends Manager {
    private static final String TAG = "DeepLinkManger";
    /**
     * Uri of the intent being handled; while it is null the query helpers return false, 0 or null.
     */
    protected static Uri intentData;
    protected static Intent intentActivity;
    /**
     * Created eagerly at class load, and its constructor fills the tasks table, so getInstance
     * always returns a populated table.
     */
    protected static DeepLinkManger deepLinkManger = new DeepLinkManger();
    /**
     * Set after the first start_deeplink_ metric is sent by either parse(List) or getTask, so
     * later links in the same process send no start metric.
     */
    protected static boolean isStart = false;
    /**
     * True only until the first single call, so the call_target_ metric is sent at most once per
     * process.
     */
    protected static boolean needCheck = true;
    private static boolean isUse = false;

    /**
     * True when the parameter exists and is non-empty, whatever its text: "?x=0" gives true, and
     * "?x=" or no x gives false.
     */
    public static boolean getBool(String name) {
        if (intentData != null) {
            String value = intentData.getQueryParameter(name);
            return value != null && !value.isEmpty();
        }
        return false;
    }


    /**
     * Has three outcomes: 0 when there is no data or the parameter is missing or empty, the parsed
     * value otherwise, and -1 for non-integer text ("abc" gives -1). A real value of 0 or -1
     * cannot be told apart from these cases.
     */
    public static int getNumber(String name) {
        if (intentData != null) {
            try {
                String s = intentData.getQueryParameter(name);
                return (s != null && !s.isEmpty()? Integer.parseInt(s) : 0);
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException", e);
                return -1;
            }
        }
        return 0;
    }


    public static String getString(String name) {
        if (intentData != null) {
            return intentData.getQueryParameter(name);
        }
        return null;
    }

    /**
     * Resolves the current activity's intent to a configured DeepTask without running it. Returns
     * null when there is no activity, the link has no path, or the first segment has no registered
     * task.
     */
    public static DeepTask get() {
        Activity activity = WinTools.CurrentActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            intentData = intent.getData();
            // Stored so that single hands this same intent to checkLaunch.
            intentActivity = WinTools.CurrentActivity().getIntent();
            Log.i(TAG, ">getData:" + intentData);
            single();
            // Read again because checkLaunch may have replaced the intent's data with a push
            // notification's deep link.
            intentData = intent.getData();
            Log.i(TAG, ">getAction:" + intent.getAction());
            Log.i(TAG, ">getData:" + intentData);
            // A null last segment means the path is empty, so a link with only scheme and host
            // yields no task.
            if (intentData != null && intentData.getLastPathSegment() != null) {
                List<String> pathSegments = intentData.getPathSegments();
                Log.i(TAG, "pathSegments: " + pathSegments.size());
                if (!pathSegments.isEmpty()) {
                    return getInstance().getTask(pathSegments);
                }
            }
        }
        return null;
    }

    /**
     * Runs the task matched by the intent's path in activity and returns true if one started. cb
     * is called here only when nothing started; otherwise passing it on is up to the task, and
     * most runners ignore it. intentData comes from intent but single rewrites
     * activity.getIntent(), so a notification rewrite reaches the re-read below only when the two
     * are the same intent.
     */
    public static boolean run(Intent intent, Activity activity, Runnable cb) {
        intentData = intent.getData();
        intentActivity = activity.getIntent();
        Log.i(TAG, ">getData:" + intentData);
        boolean start = false;
        single();
        intentData = intent.getData();
        Log.i(TAG, ">getAction:" + intent.getAction());
        Log.i(TAG, ">getData:" + intentData);
        if (intentData != null && intentData.getLastPathSegment() != null) {
            List<String> pathSegments = intentData.getPathSegments();
            Log.i(TAG, "pathSegments: " + pathSegments.size());
            if (!pathSegments.isEmpty()) {
                start = getInstance().parse(activity, pathSegments, cb);
                Log.i(TAG, "parse: start: "+start);
            }
        }
        if (cb != null && !start)
            cb.run();
        return start;
    }

    /**
     * Reports whether the intent's first path segment maps to a task needing guest or auth access,
     * without running it. Every task registered in init has one of those, so only unknown names
     * give false. parse may still send the one-time start metric.
     */
    public static boolean exist(Intent intent) {
        intentActivity = intent;
        single();
        // Read after single so the check sees a rewrite made by checkLaunch.
        intentData = intentActivity.getData();

        Log.i(TAG, ">getAction:" + intentActivity.getAction());
        Log.i(TAG, ">getData:" + intentActivity.getData());
        if (intentData != null && intentData.getLastPathSegment() != null) {
            List<String> pathSegments = intentData.getPathSegments();
            return !pathSegments.isEmpty() && getInstance().parse(pathSegments) != DeepTask.AuthType.none;
        }
        return false;
    }

    public static DeepLinkManger getInstance() {
        return deepLinkManger;
    }


    public DeepLinkManger() {
        init();
    }

    /**
     * One registered handler plus per-link fields that getTask overwrites. The same object is
     * reused for every link with that name, so the fields hold the latest link's values. Gson
     * names map commands to "property".
     */
    public static class DeepTask {
        @SerializedName("type")
        public String type = null;
        @SerializedName("id")
        public String id = null;
        @SerializedName("target")
        public String target = null;
        @SerializedName("property")
        public List<String> commands = new ArrayList<>();

        @SerializedName("start_time")
        public Long startTime = null;
        @SerializedName("library_id")
        public Integer Library = null;

        public interface Run {
            void run(Activity activity, long id, List<String> commands, Runnable cb);
        }

        public enum AuthType {
            none,
            guest,
            auth
        }

        private Run run;
        /**
         * Stays none for tasks built with the one-argument constructor.
         */
        protected AuthType needAuth = AuthType.none;

        public DeepTask(Run run) {
            this.run = run;
        }

        public DeepTask(AuthType authType, Run run) {
            this.needAuth = authType;
            this.run = run;
        }

        /**
         * Ignores commands and returns the access level fixed at construction.
         */
        public AuthType accept(List<String> commands) {
            return needAuth;
        }

        /**
         * Does nothing when the task was built without a runner.
         */
        public void run(Activity activity, long id, List<String> commands, Runnable cb) {
            if (run != null) {
                run.run(activity, id, commands, cb);
            }
        }
    }

    /**
     * Keyed by first path segment; a repeated put replaces the earlier task.
     */
    protected HashMap<String, DeepTask> tasks = new HashMap<>();

    /**
     * Needs a non-empty list, which all callers check. For /content/55 the metric is
     * start_deeplink_content with the second segment converted by DataLongObject.getLong as its
     * value. If that conversion throws NumberFormatException, the value stays 0.
     */
    protected DeepTask.AuthType parse(List<String> pathSegments) {
        DeepTask deepTask = this.tasks.get(pathSegments.get(0));
        String dTName = pathSegments.get(0);
        String id = "";
        long value = 0L;
        if (pathSegments.size() > 1) {
            id = pathSegments.get(1);
            try {
                value = DataLongObject.getLong(id);
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException", e);
            }
        }
        if (!isStart) {
            Metrics.event("start_deeplink_" + dTName, value);
            // The source query parameter is reported only together with the first start metric.
            String source = getString("source");
            if (source != null)
                Metrics.event("source", 0, source);
            isStart = true;
        }

        if (deepTask != null) {
            return deepTask.accept(pathSegments);
        }

        return DeepTask.AuthType.none;
    }

    /***
     * отмечает цель диплинка и проверяет параметры запуска
     */
    protected static void single() {
        Log.i(TAG, "single: " + needCheck + " intentActivity: " + intentActivity);
        if (needCheck) {
            // Cleared before any work, so later calls skip the target metric even when this call
            // found no target.
            needCheck = false;
            if (intentData != null) {
                String target = DeepLinkManger.getString("target");
                if (target != null && !target.isEmpty()) {
                    Metrics.event("call_target_" + target, 0);
                    Log.i(TAG, "event: call_target_" + target);
                }
            }
        }
        // Runs on every call, not just the first, so each new intent gets its extras checked.
        checkLaunch(intentActivity);
    }

    /**
     * Copies every extra into a string map with String.valueOf, so a null value becomes "null".
     * When a "type" extra is present, the intent is treated as a push notification: it is rebuilt
     * from title, description and the map, and the intent gets the NOTIFICATION action, the
     * notification's deep link as data and its JSON under "notification", which startNotification
     * reads later.
     */
    public static void checkLaunch(Intent intent) {
        if (intent != null) {
            String launcher = intent.getStringExtra("launcher");
            Log.d(TAG, "getExtras: "+intent.getExtras());
            if (intent.getExtras() != null) {
                HashMap<String, String> data = new HashMap<>();
                    for (String key : intent.getExtras().keySet()) {
                        Object value = intent.getExtras().get(key);
                        Log.d(TAG, "Key: " + key + " Value: " + value);
                        data.put(key, String.valueOf(value));
                }
                if (intent.getExtras().getString("type") != null) {
                    PushNotification pushNotification = PushNotification.parserRemoteMessage(intent.getExtras().getString("title"), intent.getExtras().getString("description"), data);
                    intent.setAction("NOTIFICATION");
                    intent.setData(pushNotification.getDeepLink());
                    intent.putExtra("notification", new Gson().toJson(pushNotification));
                }
            }
            Log.i(TAG, "launcher:" + launcher);
            if (launcher != null && !launcher.isEmpty()) {
                Metrics.event("launcher_" + launcher, 0);
                Log.i(TAG, "event: launcher_" + launcher);
                // Blanked so the same intent is not counted again by later single calls.
                intent.putExtra("launcher", "");
            }
        }
    }

    /**
     * Fills the shared DeepTask for the first segment with this link's details. The second segment
     * becomes id, and its DataLongObject.getLong conversion is not caught here. For
     * /content/55/play/3, type is content, id is "55" and Library is 3. For /channels/7/900,
     * startTime is 900.
     */
    protected DeepTask getTask(List<String> pathSegments) {
        DeepTask deepTask = null;
        long value = 0L;
        String dTName = pathSegments.get(0);
        String id = "";
        deepTask = this.tasks.get(pathSegments.get(0));
        if (pathSegments.size() > 1) {
            id = pathSegments.get(1);
            value = DataLongObject.getLong(id);
        }

        if (deepTask != null) {
            deepTask.id = id;
            deepTask.type = dTName;
            deepTask.commands = pathSegments;
            deepTask.target = getString("target");
            // Reset on every call so values from an earlier link never carry over.
            deepTask.Library = null;
            deepTask.startTime = null;
            switch (dTName) {
                case "content":
                    // A missing mode defaults to open, which sets nothing, as does any unknown
                    // mode.
                    String mode = pathSegments.size() > 2 ? pathSegments.get(2) : "open";
                    switch (mode) {
                        case "play":
                        case "library":
                            try {
                                // A library of 0 or less leaves Library null, and non-numeric text
                                // is logged and also leaves it null.
                                int library = pathSegments.size() > 3 ? Integer.parseInt(pathSegments.get(3)) : 0;
                                if (library > 0)
                                    deepTask.Library = library;
                            } catch (NumberFormatException e) {
                                Log.i(TAG, "NumberFormatException", e);
                            }
                            break;
                        case "open":
                            break;
                    }
                    break;
                case "channels":
                    try {
                        // Only channels links read a third segment, as a start time; zero,
                        // negative or non-numeric values leave startTime null.
                        long start_time = pathSegments.size() > 2 ? Long.parseLong(pathSegments.get(2)) : 0L;
                        if (start_time > 0)
                            deepTask.startTime = start_time;
                    } catch (NumberFormatException e) {
                        Log.i(TAG, "NumberFormatException", e);
                    }
            }
            // Shares the once-per-process flag with parse(List), so only the first path taken
            // sends the metric.
            if (!isStart) {
                Metrics.event("start_deeplink_" + dTName, value);
                isStart = true;
            }
            Log.i(TAG, "deepTask: " + deepTask.type);
        }

        return deepTask;
    }

    /**
     * Runs the task with the id converted again from deepTask.id. Returns true whenever a task
     * exists, even if its runner does nothing.
     */
    protected boolean parse(Activity activity, List<String> pathSegments, Runnable cb) {
        DeepTask deepTask = getTask(pathSegments);
        if (deepTask != null) {
            Log.i(TAG, "deepTask: " + pathSegments);
            deepTask.run(activity, DataLongObject.getLong(deepTask.id), pathSegments, cb);
            return true;
        }
        return false;
    }

    /**
     * Several names share targets: channels and ichannels open page channel, content and icontent
     * open content, and live and catalog both call startLive. promo_key, packets, packet and
     * ipacket require auth; all others accept guests.
     */
    public void init() {
        this.tasks.put("fav_channel", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startChannel(activity, "favchannel", id, commands)));
        this.tasks.put("channels", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startChannel(activity, "channel", id, commands)));
        this.tasks.put("ichannels", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startChannel(activity, "channel", id, commands)));
        this.tasks.put("channel", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startSystemChannel(activity, id, commands)));
        this.tasks.put("live", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startLive(activity)));
        this.tasks.put("catalog", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startLive(activity)));
        this.tasks.put("category", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startCategory(activity, id)));
        this.tasks.put("epg", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startEPG(activity)));
        this.tasks.put("search", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startSearch(activity)));
        this.tasks.put("profile", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startProfile(activity, id)));
        this.tasks.put("promo_key", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, cb) -> startPromoKey(activity, id)));
        this.tasks.put("packets", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, cb) -> startPackets(activity, id)));
        this.tasks.put("packet", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, cb) -> startPacket(activity, "packet", id)));
        this.tasks.put("ipacket", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, cb) -> startPacket(activity, "ipacket", id)));
        this.tasks.put("content", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startContent(activity, "content", id, commands)));
        this.tasks.put("person", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startPerson(activity, "person", id)));
        this.tasks.put("icontent", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startContent(activity, "content", id, commands)));
        this.tasks.put("row", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startRow(activity, id)));
        this.tasks.put("rowset", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startRowset(activity, id)));
        this.tasks.put("home", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startHome(activity, id)));
        // The only runner that receives the caller's cb.
        this.tasks.put("notification", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startNotification(activity, id,cb)));
        this.tasks.put("open_url", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, cb) -> startOpenUrl(activity)));
    }

    /**
     * Reads the notification JSON that checkLaunch stored on the activity's intent, stores it and
     * records a deep_show stat, then opens the notification page. On malformed JSON the page is
     * not opened and cb runs instead, so cb must not be null in that case.
     */
    protected void startNotification(Activity activity, long id, Runnable cb) {
        try {
            String notificationText = activity.getIntent().getStringExtra("notification");
            Log.i(TAG, "startNotification: " + notificationText);
            Metrics.event("call_deeplink_notification", 0, "", "offer");
            if (notificationText != null && !notificationText.isEmpty()) {
                PushNotification pn = new Gson().fromJson(notificationText, PushNotification.class);
                NotificationWrapper.setPushNotification(pn);
                PushNotificationStats.action(pn, "deep_show");
            }
            startCommon(activity, "notification", id, () ->{});
        } catch (JsonSyntaxException e) {
            Log.i(TAG, "JsonSyntaxException", e);
            cb.run();
        }
    }

    protected void startHome(Activity activity, long id) {
        startCommon(activity, "home", id, () -> {
            Log.i(TAG, "startHome");
        });
    }

    protected void startRowset(Activity activity, long id) {
        startCommon(activity, "rowset", id, () -> {});
    }

    protected void startRow(Activity activity, long id) {
        startCommon(activity, "row", id, () -> {});
    }

    protected void startPerson(Activity activity, String page, long id) {
        startCommon(activity, page, id, () -> {});
    }

    protected void startContent(Activity activity, String page, long id, List<String> commands) {
        startCommon(activity, page, id, () -> {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one; it only logs the commands 100 ms after the page opens.
            new Handler().postDelayed(() -> {
                Log.i(TAG, "params:" + commands.toString());
            }, 100);
        });
    }

    protected void startPacket(Activity activity, String page, long id) {
        startCommon(activity, page, id, () -> {});
    }

    protected void startPackets(Activity activity, long id) {
        startCommon(activity, "packets", id, () -> {});
    }

    /**
     * Opens the url query parameter with ACTION_VIEW in another app and does not call openPage;
     * without a url nothing happens.
     */
    protected void startOpenUrl(Activity activity) {
        String url = getString("url");
        Log.i(TAG, "url: " + url);
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    protected void startChannel(Activity activity, String page, long id, List<String> commands) {
        startChannel(activity, page, id, commands, null);
    }

    protected void startCategory(Activity activity, long id) {
        startCommon(activity, "category", id, () -> {});
    }


    protected void startLive(Activity activity) {
        // Pages that take no id are opened with id 0.
        startCommon(activity, "live", 0, () -> {});
    }

    protected void startSearch(Activity activity) {
        startCommon(activity, "search", 0, () -> {});
    }

    protected void startProfile(Activity activity, long key) {
        startCommon(activity, "profile", key, () -> {});
    }

    protected void startPromoKey(Activity activity, long key) {
        startCommon(activity, "promo_key", key, () -> {});
    }

    protected void startSystemChannel(Activity activity, long id, List<String> commands) {
        startCommon(activity, "channel", id, () -> {});
    }

    protected void startEPG(Activity activity) {
        startCommon(activity, "epg", 0, () -> {});
    }

    protected void startChannel(Activity activity, String page, long id, List<String> commands, Runnable cb) {
        // A null cb becomes a no-op because startCommon always calls cb.run.
        startCommon(activity, page, id, cb != null ? cb : () -> {});
    }

    protected void startWithLoad(Activity activity, Intent intent) {

    }

    /**
     * activity must be a MainActivity or the cast throws ClassCastException; cb runs synchronously
     * after openPage returns.
     */
    protected void startCommon(Activity activity, String page, long id, Runnable cb) {
        ((MainActivity) activity).openPage(page, id);
        cb.run();
    }

    public static boolean isUse() {
        Log.i(TAG, "isUse: " + isUse);
        return isUse;
    }

    /**
     * Only stored and logged here; it does not affect link handling in this class.
     */
    public static void setIsUse(boolean isUse) {
        Log.i(TAG, " set isUse: "+isUse);
        DeepLinkManger.isUse = isUse;
    }

    public interface AuthCheck {
        void result(boolean needAuth);
    }
}
