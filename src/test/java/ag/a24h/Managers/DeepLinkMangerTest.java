/*
 * Checks under Robolectric how launching the main screen with a deep link or push intent picks the
 * web app page. It also checks which analytics events are logged and what DeepLinkManger.get and
 * exist report. Each test launches MainActivity through the MainActivityTest helpers and reads the
 * last URL its WebView loaded.
 */
package ag.a24h.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ag.birgetv.MainActivityTest.events;
import static ru.ag.birgetv.MainActivityTest.launch;
import static ru.ag.birgetv.MainActivityTest.loadedUrl;

import ag.common.wrapper.NotificationWrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkMangerTest {
    /**
     * Every expected URL starts with this base, and a launch with no usable task loads exactly
     * this base.
     */
    private static final String WEB = "http://127.0.0.1:8080/";

    @Before
    public void newLaunch() {
        // These are static flags kept across launches. Resetting them before each test makes every
        // test start as a fresh app launch, so one test's launches do not carry into the next.
        DeepLinkManger.isStart = false;
        DeepLinkManger.needCheck = true;
    }

    private static Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void deepLinkOpensItsPage() {
        // The target query and the launcher extra each log an event with value 0, and the link's
        // id becomes the value of start_deeplink_content, here 5. The expected order is target,
        // then launcher, then deeplink.
        Activity activity = launch(link("birgetv://app/content/5?target=tv").putExtra("launcher", "tile"));
        assertEquals(WEB + "content/5", loadedUrl(activity));
        assertEquals("[call_target_tv Bundle[{value=0}], launcher_tile Bundle[{value=0}], start_deeplink_content Bundle[{value=5}]]", events().toString());
    }

    @Test
    public void linkWithoutTaskOpensTheStartPage() {
        // Both an unknown type and a link with no path fall back to the start page.
        assertEquals(WEB, loadedUrl(launch(link("birgetv://app/unknown/1"))));
        assertEquals(WEB, loadedUrl(launch(link("birgetv://app"))));
    }

    @Test
    public void everyTaskOpensItsPage() {
        // Each key is a link path and each value the page expected. Some types are renamed:
        // ichannels/3 opens channel/3 and icontent/12 opens content/12. Types without an id, such
        // as live, catalog, epg or search, open their page with id 0.
        Map<String, String> pages = new LinkedHashMap<>();
        pages.put("fav_channel/1", "favchannel/1");
        pages.put("channels/2", "channel/2");
        pages.put("ichannels/3", "channel/3");
        pages.put("channel/4", "channel/4");
        pages.put("live", "live/0");
        pages.put("catalog", "live/0");
        pages.put("category/5", "category/5");
        pages.put("epg", "epg/0");
        pages.put("search", "search/0");
        pages.put("profile/6", "profile/6");
        pages.put("promo_key/7", "promo_key/7");
        pages.put("packets/8", "packets/8");
        pages.put("packet/9", "packet/9");
        pages.put("ipacket/10", "ipacket/10");
        pages.put("content/11", "content/11");
        pages.put("icontent/12", "content/12");
        pages.put("person/13", "person/13");
        pages.put("row/14", "row/14");
        pages.put("rowset/15", "rowset/15");
        pages.put("home/16", "home/16");
        for (Map.Entry<String, String> page : pages.entrySet())
            assertEquals(page.getKey(), WEB + page.getValue(), loadedUrl(launch(link("birgetv://app/" + page.getKey()))));
    }

    @Test
    public void getReadsTheTaskOfTheActivityShown() {
        // The task of the activity shown last is read back. content/5/play/3 gives type content,
        // id 5 and Library 3. A number after channels/2 becomes startTime, and a link with no play
        // part leaves Library null.
        launch(link("birgetv://app/content/5/play/3"));
        DeepLinkManger.DeepTask task = DeepLinkManger.get();
        assertEquals("content", task.type);
        assertEquals("5", task.id);
        assertEquals(Integer.valueOf(3), task.Library);
        launch(link("birgetv://app/channels/2/1700000000"));
        assertEquals(Long.valueOf(1700000000L), DeepLinkManger.get().startTime);
        launch(link("birgetv://app/content/6"));
        assertNull(DeepLinkManger.get().Library);
    }

    @Test
    public void openUrlOpensTheAddressOutside() {
        // The url parameter arrives percent-encoded and must leave the app decoded, in an
        // ACTION_VIEW intent.
        Activity activity = launch(link("birgetv://app/open_url?url=https%3A%2F%2Fexample.org%2Fa"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/a", outside.getDataString());
    }

    @Test
    public void trayPushOpensItsDestination() {
        // A system-tray push starts the launcher action with the push data as extras. The launch
        // rewrites it into a NOTIFICATION intent carrying the push as JSON, then opens the page
        // from type and value, here content/7.
        Activity activity = launch(new Intent(Intent.ACTION_MAIN).putExtra("type", "content").putExtra("value", "7")
                .putExtra("id", "12").putExtra("title", "Film").putExtra("description", "About"));
        assertEquals("NOTIFICATION", activity.getIntent().getAction());
        assertTrue(activity.getIntent().getStringExtra("notification").contains("\"title\":\"Film\""));
        assertEquals(WEB + "content/7", loadedUrl(activity));
    }

    @Test
    public void notificationLinkKeepsThePushOrFallsBackOnABrokenOne() {
        // Cleared first, so the check below proves this launch stored the push.
        NotificationWrapper.pushNotification = null;
        Intent notification = new Intent("NOTIFICATION", Uri.parse("content://ru.ag.birgetv/notification/12"));
        assertEquals(WEB + "notification/12", loadedUrl(launch(notification.putExtra("notification", "{\"id\":12,\"title\":\"Film\"}"))));
        assertEquals(12, NotificationWrapper.pushNotification.id);
        assertTrue(events().toString().contains("pn_deep_show Bundle[{id=12}]"));
        // The same intent is reused with its extra replaced by unparseable JSON, and then only the
        // start page loads.
        assertEquals(WEB, loadedUrl(launch(notification.putExtra("notification", "{broken"))));
    }

    @Test
    public void existIsTrueForTasksThatNeedGuestOrAuth() {
        // Content and packet links count as existing tasks; an unknown type and a bare host do
        // not.
        assertTrue(DeepLinkManger.exist(link("birgetv://app/content/5")));
        assertTrue(DeepLinkManger.exist(link("birgetv://app/packet/5")));
        assertFalse(DeepLinkManger.exist(link("birgetv://app/unknown/5")));
        assertFalse(DeepLinkManger.exist(link("birgetv://app")));
    }
}
