/*
 * Robolectric tests of the three map screens (the activity map, the photo map and the footprint
 * map) against TestBackend. Each test chooses a location through the childtravel.location system
 * property and creates activities with real multipart calls to the server. It then polls the Baidu
 * map's markers. Tests use coordinates far apart so activities other tests left on the shared
 * server stay out of range. Filter choices live in static fields of FriendAtivityListActivity and
 * are reset before each test, and marker taps are checked through the id extra of the next started
 * intent.
 */
package com.cydelor.childtravel;

import static com.cydelor.childtravel.TestBackend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.cydelor.childtravel.baidumap.ActivityPhotoActivity;
import com.cydelor.childtravel.baidumap.FriendAtivityListActivity;
import com.cydelor.childtravel.baidumap.MyFootprintActivity;
import com.cydelor.childtravel.adapter.FriendActivityTypeAdapter;
import com.cydelor.childtravel.bean.ActivityTypeDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The activity map, the photo map and my footprint, each at its own point far from the others. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void clearFilters() {
        // These filters are static and outlive a test, so without this reset one test's filter
        // would narrow the next test's results.
        FriendAtivityListActivity.activityType = null;
        FriendAtivityListActivity.suitAge = null;
    }

    @After
    public void defaultLocation() {
        // Clears the location override so a later test falls back to the default location.
        System.clearProperty("childtravel.location");
    }

    @Test
    public void activityMapShowsNearbyActivitiesAndAMarkerTapOpensTheLatest() throws Exception {
        String owner = TestBackend.register("13991000001", "secret1");
        // Set before the screen is built, since the location is read while the screen starts.
        System.setProperty("childtravel.location", "41.10,121.10");
        // Two activities share one point: the later one starts in 5 days and gets 5 hits below,
        // the sooner one starts tomorrow. The third lies two degrees north, out of range.
        int later = act(owner, "晚些出发", 1, 2, 41.11, 121.11, 5);
        int sooner = act(owner, "早些出发", 1, 2, 41.11, 121.11, 1);
        act(owner, "远处活动", 1, 2, 43.10, 121.10, 1);
        synchronized (SERVER) {
            SERVER.activities.get(later).hits = 5;
        }
        // With isHot false the tap opens the sooner activity although the later one has more hits,
        // so this list is ordered by start time.
        Activity screen = Robolectric.buildActivity(FriendAtivityListActivity.class,
                new Intent().putExtra("isHot", false)).setup().get();
        BaiduMap map = map(screen, R.id.friend_list_bmapView);

        // Waits for at least two markers; the point set then collapses them to the one shared
        // point.
        awaitLong(() -> map.getMarkers().size() >= 2);
        assertEquals(Set.of("41.11,121.11"), points(map));
        assertEquals(String.valueOf(sooner), tap(map, "41.11,121.11"));
    }

    @Test
    public void typeFromIsHotAndFilterAndSearchChooseWhatActListReturns() throws Exception {
        String owner = TestBackend.register("13991000002", "secret1");
        System.setProperty("childtravel.location", "42.50,123.50");
        int hot = act(owner, "草地游戏", 2, 3, 42.51, 123.51, 5);
        int picked = act(owner, "森林野餐", 1, 2, 42.51, 123.51, 1);
        act(owner, "海洋馆", 2, 2, 42.52, 123.52, 1);
        act(owner, "森林徒步", 1, 3, 42.53, 123.53, 1);
        synchronized (SERVER) {
            SERVER.activities.get(hot).hits = 5;
        }
        // Without an isHot extra the tap at the shared point opens the activity with 5 hits, so
        // this list is ordered by hits.
        Activity screen = Robolectric.setupActivity(FriendAtivityListActivity.class);
        BaiduMap map = map(screen, R.id.friend_list_bmapView);
        awaitLong(() -> points(map).size() == 3);
        assertEquals(String.valueOf(hot), tap(map, "42.51,123.51"));

        // Opens the search bar; searching with an empty field only shows the search_null toast.
        screen.findViewById(R.id.btnRightTwo).performClick();
        View search = screen.findViewById(R.id.img_friend_activity_list_search);
        search.performClick();
        assertEquals(screen.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.ed_friend_activity_list_search)).setText("海洋");
        search.performClick();
        // The search text matches only the third activity's title, so only its point remains.
        awaitLong(() -> points(map).equals(Set.of("42.52,123.52")));

        screen.findViewById(R.id.tvRight).performClick();
        // Idling lets the filter panel's grids lay out their cells, so getChildAt returns views.
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) screen.findViewById(R.id.gridview_type)).getChildAt(0).findViewById(R.id.btn).performClick();
        ((GridView) screen.findViewById(R.id.gridview_suit_age)).getChildAt(1).findViewById(R.id.btn).performClick();
        // The only activity left is the one with category 1 and age 2, so the first type cell and
        // the second age cell select those values here.
        screen.findViewById(R.id.btn_friend_list_finish).performClick();
        awaitLong(() -> points(map).equals(Set.of("42.51,123.51")));
        // The hot activity, category 2, is filtered out, so the same point now opens the picked
        // activity.
        assertEquals(String.valueOf(picked), tap(map, "42.51,123.51"));
    }

    @Test
    public void aFilterButtonReusedForAnotherTypeShowsAndChoosesThatType() {
        // Two type beans with ids 1 and 2, built in order.
        List<ActivityTypeDataBean> types = new ArrayList<>();
        for (String title : new String[] {"户外", "室内"}) {
            ActivityTypeDataBean type = new ActivityTypeDataBean();
            type.setId(types.size() + 1);
            type.setTitle(title);
            types.add(type);
        }
        Context app = RuntimeEnvironment.getApplication();
        FriendActivityTypeAdapter adapter = new FriendActivityTypeAdapter(app, types, true);
        GridView grid = new GridView(app);

        // Renders position 1 into the view first made for position 0, as GridView recycles cells.
        // The reused button must show and select the second type, setting the static filter to its
        // id 2.
        Button reused = adapter.getView(1, adapter.getView(0, null, grid), grid).findViewById(R.id.btn);
        assertEquals("室内", reused.getText().toString());
        reused.performClick();
        assertEquals("2", FriendAtivityListActivity.activityType);
    }

    @Test
    public void photoMapShowsActivitiesWithPhotosAndAMarkerTapOpensTheAlbum() throws Exception {
        String owner = TestBackend.register("13991000003", "secret1");
        System.setProperty("childtravel.location", "44.00,126.00");
        int withPhotos = act(owner, "相册活动", 1, 2, 44.01, 126.01, 1);
        act(owner, "无照片活动", 1, 2, 44.02, 126.02, 1);
        // Two album uploads for one activity; the second activity gets none and must have no
        // marker.
        multipart(owner, "ActAlbum/add", "actId", String.valueOf(withPhotos));
        multipart(owner, "ActAlbum/add", "actId", String.valueOf(withPhotos));
        Activity screen = Robolectric.setupActivity(ActivityPhotoActivity.class);
        BaiduMap map = map(screen, R.id.activityphoto_bmapView);

        awaitLong(() -> !map.getMarkers().isEmpty());
        assertEquals(Set.of("44.01,126.01"), points(map));
        map.performMarkerClick(map.getMarkers().get(0));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoAlbumFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(withPhotos), next.getStringExtra("id"));
    }

    @Test
    public void emptyAreaToastsNoActivityAndNoPhotoWithTheAddressOnce() throws Exception {
        TestBackend.register("13991000004", "secret1");
        System.setProperty("childtravel.location", "47.00,128.00");
        Activity screen = Robolectric.setupActivity(FriendAtivityListActivity.class);
        Robolectric.setupActivity(ActivityPhotoActivity.class);

        // The address is what the test environment's geocoder returns for this point, put into
        // both no-result messages.
        String noActivity = screen.getString(R.string._null_activity, "Near 47.0000,128.0000");
        String noPhoto = screen.getString(R.string._null_pic, "Near 47.0000,128.0000");
        awaitLong(() -> ShadowToast.showedToast(noActivity) && ShadowToast.showedToast(noPhoto));
        // The fix and its map move give two geocodes on each screen; still one fetch each.
        long end = System.currentTimeMillis() + 1500;
        awaitLong(() -> System.currentTimeMillis() > end);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void photoMapLeftBeforeAFixStopsLocatingAndAnAnswerWithoutAListDrawsNothing() throws Exception {
        // Records exceptions from any thread, since a location callback arriving after destroy
        // would fail off the test thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ActivityController<ActivityPhotoActivity> screen = Robolectric.buildActivity(ActivityPhotoActivity.class);
        try {
            // Created only, so no fix has arrived; passing null imitates an answer without a list.
            screen.create().get().uploadMapPhoto(null);
            screen.destroy();
            // The sleep gives background threads time to run, then idle runs whatever they posted
            // to the main thread.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(), crashes);
        // A target latitude of 0 shows nothing moved the map.
        assertEquals(0.0, map(screen.get(), R.id.activityphoto_bmapView).getMapStatus().target.latitude, 0);
    }

    @Test
    public void activityMapFinishAndSearchBeforeAFixDoNotCrash() {
        // Created only, with no location fix; the test passes if finishing the filter and
        // searching throw nothing.
        Activity screen = Robolectric.buildActivity(FriendAtivityListActivity.class).create().get();
        screen.findViewById(R.id.btn_friend_list_finish).performClick();
        screen.findViewById(R.id.btnRightTwo).performClick();
        ((EditText) screen.findViewById(R.id.ed_friend_activity_list_search)).setText("海洋");
        screen.findViewById(R.id.img_friend_activity_list_search).performClick();
    }

    @Test
    public void myFootprintMarksTheActivitiesITookPartIn() throws Exception {
        // The signed-in user creates the activity expected on the footprint; the other user's
        // activity must not appear.
        String mine = TestBackend.signIn(RuntimeEnvironment.getApplication(), "13991000005");
        String other = TestBackend.register("13991000006", "secret1");
        int joined = act(mine, "我的足迹", 1, 2, 45.01, 127.01, 1);
        act(other, "别人的活动", 1, 2, 45.02, 127.02, 1);
        Activity screen = Robolectric.setupActivity(MyFootprintActivity.class);
        BaiduMap map = map(screen, R.id.myfootprint_bmapView);

        TestBackend.await(() -> !map.getMarkers().isEmpty());
        assertEquals(Set.of("45.01,127.01"), points(map));
        map.performMarkerClick(map.getMarkers().get(0));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityParticularsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(joined), next.getStringExtra("id"));
    }

    // ---- helpers ----

    /** Taps the marker at the point; returns the id the details screen is opened with. */
    private static String tap(BaiduMap map, String point) {
        // Markers are matched by the same "lat,lng" text points() builds. If none matches, nothing
        // is clicked, and the intent read below is null.
        for (Marker m : map.getMarkers()) {
            if (point.equals(m.getPosition().latitude + "," + m.getPosition().longitude)) {
                map.performMarkerClick(m);
                break;
            }
        }
        // The queue is read through the application, so no reference to the screen is needed.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("id");
    }

    private static BaiduMap map(Activity screen, int id) {
        return ((MapView) screen.findViewById(id)).getMap();
    }

    private static Set<String> points(BaiduMap map) {
        // A sorted set, so markers at the same point collapse and the result compares equal to
        // Set.of regardless of order.
        Set<String> out = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            out.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return out;
    }

    /** The countdown before a map load takes real seconds (8 at most), so this waits up to 25 s. */
    private static void awaitLong(BooleanSupplier done) throws InterruptedException {
        // Each turn sleeps 20 ms of real time so background work and timers advance, then runs the
        // main looper's pending tasks; the loop fails after 25 s.
        long end = System.currentTimeMillis() + 25000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An activity with a cover, starting in startIn days for two days; returns its id. */
    private static int act(String session, String title, int cate, int age, double lat, double lng, int startIn)
            throws Exception {
        // The JSON is formatted directly, so titles must not contain quotes. Dates come from
        // LocalDate.toString, the end is two days after the start, and the title also serves as
        // the destination.
        String data = String.format("{\"title\":\"%s\",\"cateId\":\"%d\",\"babyageId\":\"%d\",\"starttime\":\"%s\","
                + "\"endtime\":\"%s\",\"desLatitude\":\"%s\",\"desLongitude\":\"%s\",\"destination\":\"%s\"}", title,
                cate, age, LocalDate.now().plusDays(startIn), LocalDate.now().plusDays(startIn + 2), lat, lng, title);
        multipart(session, "Act/edit", "data", data);
        synchronized (SERVER) {
            // The id is found by title; max picks the newest when the same title exists from an
            // earlier run on the shared server.
            return SERVER.activities.values().stream().filter(a -> a.title.equals(title))
                    .mapToInt(a -> a.id).max().getAsInt();
        }
    }

    /** A multipart backend call for setup: the params in pairs plus a small PNG as "image". */
    private static void multipart(String session, String route, String... params) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Params alternate name and value; an odd count throws on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            body.write(("--b910\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1]
                    + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write("--b910\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n\r\n"
                .getBytes(StandardCharsets.UTF_8));
        // An 8 by 8 all-black PNG is written straight into the body as the image part.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", body);
        body.write("\r\n--b910--\r\n".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "index.php?s=/App/" + route + ".html")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b910");
        // The session goes in the TSKSESSID cookie, as the app sends it.
        c.setRequestProperty("cookie", "TSKSESSID=" + session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // Reading the response sends the request; an HTTP error status makes getInputStream throw.
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Anything but status 1 fails, with the server's answer as the message.
        assertTrue(answer, answer.startsWith("{\"status\":1"));
    }
}
