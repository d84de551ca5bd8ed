/*
 * Tests the "my activities" screen against the in-process test backend. Each test signs in and
 * seeds activities through `publish`, which posts `Act/edit` with dates counted from today. It
 * then opens `MyActivityFragmentActivity`, waits until the screen's progress dialogs have closed,
 * and reads the cells each grid has laid out. An activity only shows as joined after two steps:
 * the user applies, and the owner replies to the message that `application` finds. Server maps are
 * read only while holding the `TestBackend.SERVER` lock, because the backend writes to them from
 * its own thread.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydelor.childtravel.bean.MyActivityDataIngBean;

import io.jchat.android.activity.ChatActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My activities: what I published and what I joined, deleting, and a cell's details, album and chat. */
@RunWith(RobolectricTestRunner.class)
public class MyActivitiesTest {

    /**
     * Context passed to `TestBackend.signIn`; every test signs in a different number so their data
     * on the shared server do not mix.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void publishedByMeFillsTheApplyOngoingAndEndedRows() throws Exception {
        String me = TestBackend.signIn(app, "13900001201");
        // The offsets place each activity in exactly one row: (10, 11) lies wholly ahead, (-1, 1)
        // spans today, and (-10, -9) is wholly past.
        publish(me, "下月去", 10, 11);
        publish(me, "正在玩", -1, 1);
        publish(me, "上回的", -10, -9);

        MyActivityFragmentActivity screen = open();

        // `titles` only sees laid-out children, so comparing against a one-element list also
        // checks that the row holds no other cell.
        assertEquals(List.of("下月去"), titles(screen.findViewById(R.id.gridv_myActivity_left)));
        assertEquals(List.of("正在玩"), titles(screen.findViewById(R.id.gridv_proceesActivity_left)));
        assertEquals(List.of("上回的"), titles(screen.findViewById(R.id.gridv_endActivity_left)));
    }

    @Test
    public void joinedTabShowsWhatIJoinedAndHidesEmptyRows() throws Exception {
        String me = TestBackend.signIn(app, "13900001202");
        String other = TestBackend.register("13900001203", "secret1");
        // Owned by the other user and running from yesterday to two days ahead, so once joined it
        // belongs in the ongoing row of the joined tab.
        int joined = publish(other, "一起走", -1, 2);
        // The apply creates a message on the server, and the owner's reply with status "1" on it
        // is what this test relies on to put the activity into my joined list.
        TestBackend.call(me, "SystemMessage/apply", "actId", String.valueOf(joined));
        TestBackend.call(other, "SystemMessage/reply", "messageId", String.valueOf(application(joined)), "status", "1");
        // My own future activity keeps the published tab non-empty, while the joined tab's apply
        // and ended rows stay empty.
        publish(me, "我发起的", 5, 6);

        MyActivityFragmentActivity screen = open();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Clicking the radio button moves the pager to page 1. Further down, `setCurrentItem(0)`
        // checks the other radio, so the binding is tested in both directions.
        screen.findViewById(R.id.radio_myactivity_gather).performClick();
        assertEquals(1, pager.getCurrentItem());

        GridView ing = screen.findViewById(R.id.gridview_proceesActivity_right);
        assertEquals(List.of("一起走"), titles(ing));
        // `row` climbs two parents to the horizontal row. GONE means an empty row is removed from
        // the layout rather than left blank.
        assertEquals(View.GONE, row(screen.findViewById(R.id.gridview_myActivity_right)).getVisibility());
        assertEquals(View.GONE, row(screen.findViewById(R.id.gridview_endActivity_right)).getVisibility());

        pager.setCurrentItem(0);
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_myactivity_latest)).isChecked());
    }

    @Test
    public void longPressThenTapDeletesAnAppliedActivity() throws Exception {
        String me = TestBackend.signIn(app, "13900001204");
        int kept = publish(me, "留下", 10, 11);
        int gone = publish(me, "删掉", 12, 13);
        MyActivityFragmentActivity screen = open();
        GridView apply = screen.findViewById(R.id.gridv_myActivity_left);
        // The later-published activity, which also starts later, is listed first, so position 0 is
        // the one to delete.
        assertEquals(List.of("删掉", "留下"), titles(apply));

        // Holding for the long-press timeout plus a 200 ms margin makes the long press fire, which
        // reveals the delete icon on cell 0.
        press(apply, 0, ViewConfiguration.getLongPressTimeout() + 200);
        assertTrue(apply.getChildAt(0).findViewById(R.id.image_del).isShown());
        // A short 10 ms tap on the same cell, well under the long-press timeout, is what triggers
        // the delete once the icon is showing.
        press(apply, 0, 10);

        // The delete goes through the backend and the grid refills afterwards, so the test polls
        // instead of asserting at once.
        TestBackend.await(() -> titles(apply).equals(List.of("留下")));
        synchronized (TestBackend.SERVER) {
            assertTrue(TestBackend.SERVER.activities.containsKey(kept));
            assertTrue(!TestBackend.SERVER.activities.containsKey(gone));
        }
    }

    @Test
    public void aCellOpensDetailsAlbumAndGroupChat() throws Exception {
        String me = TestBackend.signIn(app, "13900001205");
        int id = publish(me, "看一看", 10, 11);
        MyActivityFragmentActivity screen = open();
        View cell = ((GridView) screen.findViewById(R.id.gridv_myActivity_left)).getChildAt(0);

        // The cell's image opens the details screen. The activity id travels as a String extra,
        // which is why the test compares against `String.valueOf(id)`.
        cell.findViewById(R.id.image).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityParticularsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(String.valueOf(id), details.getStringExtra("id"));

        ImageView album = cell.findViewById(R.id.photo_ic);
        // For my own applied activity, both the album icon and the chat icon must be visible and
        // carry a drawable.
        assertTrue(album.isShown() && album.getDrawable() != null);
        album.performClick();
        Intent photos = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoAlbumFragmentActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(String.valueOf(id), photos.getStringExtra("id"));

        ImageView chat = cell.findViewById(R.id.chat_ic);
        assertTrue(chat.isShown() && chat.getDrawable() != null);
        chat.performClick();
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), group.getComponent().getClassName());
        assertTrue(group.getBooleanExtra("fromGroup", false));
        synchronized (TestBackend.SERVER) {
            // The group id extra must equal the server's `im` value. The default of 0 in
            // `getLongExtra` makes a missing extra fail unless `im` is itself 0.
            assertEquals(TestBackend.SERVER.activities.get(id).im, group.getLongExtra("groupID", 0));
        }
    }

    @Test
    public void aCellReusedForAnotherActivityShowsAndOpensThatActivity() throws Exception {
        String me = TestBackend.signIn(app, "13900001207");
        publish(me, "第一个", 10, 11);
        publish(me, "第二个", 12, 13);
        MyActivityFragmentActivity screen = open();
        GridView apply = screen.findViewById(R.id.gridv_myActivity_left);
        MyActivityDataIngBean second = (MyActivityDataIngBean) apply.getAdapter().getItem(1);

        // Position 0's view is passed as `convertView` for position 1, which imitates recycling.
        // The reused cell must then show and open item 1, not the stale item 0.
        View cell = apply.getAdapter().getView(1, apply.getAdapter().getView(0, null, apply), apply);
        assertEquals(second.getTitle(), ((TextView) cell.findViewById(R.id.tv_activity_name)).getText().toString());
        cell.findViewById(R.id.image).performClick();
        assertEquals(second.getId(), shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aRowHiddenWhileEmptyShowsAgainWhenARefreshBringsActivities() throws Exception {
        String me = TestBackend.signIn(app, "13900001208");
        // The controller is kept so the lifecycle can be driven later. With nothing published yet,
        // the apply row is expected to become hidden.
        ActivityController<MyActivityFragmentActivity> screen = Robolectric.buildActivity(MyActivityFragmentActivity.class).setup();
        GridView apply = screen.get().findViewById(R.id.gridv_myActivity_left);
        TestBackend.await(() -> row(apply).getVisibility() == View.GONE);

        publish(me, "后来的", 10, 11);
        // A pause followed by resume is expected to reload the lists. The new activity is already
        // on the server at that point.
        screen.pause().resume();
        // Waits until the reload installs an adapter on the grid; only then is the row's
        // visibility checked.
        TestBackend.await(() -> apply.getAdapter() != null);
        assertEquals(View.VISIBLE, row(apply).getVisibility());
    }

    @Test
    public void leavingBeforeTheListsArriveEndsQuietly() throws Exception {
        String me = TestBackend.signIn(app, "13900001209");
        String other = TestBackend.register("13900001210", "secret1");
        // A joined activity plus one of my own means the screen has lists of both kinds to request
        // while it is being torn down.
        int joined = publish(other, "同去", 1, 2);
        TestBackend.call(me, "SystemMessage/apply", "actId", String.valueOf(joined));
        TestBackend.call(other, "SystemMessage/reply", "messageId", String.valueOf(application(joined)), "status", "1");
        publish(me, "自己的", 3, 4);

        synchronized (TestBackend.SERVER) { // the backend answers once the screen is gone
            Robolectric.buildActivity(MyActivityFragmentActivity.class).setup().pause().stop().destroy();
        }
        // Passes once no dialog the screen showed is still showing after the delayed answers
        // arrive.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Opens the screen and waits until all its requests are answered (their progress dialogs closed). */
    private static MyActivityFragmentActivity open() {
        MyActivityFragmentActivity screen = Robolectric.setupActivity(MyActivityFragmentActivity.class);
        // `getShownDialogs` keeps every dialog shown so far, so the test checks `isShowing` on
        // each one. If none was ever shown, `noneMatch` on the empty stream is true at once.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return screen;
    }

    /** The titles of a grid's cells as shown. */
    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        // `getChildCount` counts laid-out cells rather than adapter items. That is enough here
        // because every test's lists are small.
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_activity_name)).getText().toString());
        }
        return out;
    }

    /** The horizontal row that holds a grid. */
    private static View row(GridView grid) {
        // The code assumes the grid's direct parent sits inside the row view. A layout change
        // there would break the cast or return the wrong view.
        return (View) grid.getParent().getParent();
    }

    /** A finger on the cell's title (outside its clickable parts) held for the given time. */
    private static void press(GridView grid, int position, long millis) {
        View cell = grid.getChildAt(position);
        View name = cell.findViewById(R.id.tv_activity_name);
        // Gives the title's centre in the grid's coordinates. For example, a cell left of 0, a
        // title left of 10 and a width of 100 give x = 0 + 10 + 50 = 60.
        float x = cell.getLeft() + name.getLeft() + name.getWidth() / 2f;
        float y = cell.getTop() + name.getTop() + name.getHeight() / 2f;
        // The same down time is used for both events so that DOWN and UP form one gesture.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock runs any pending long-press callback whose delay is
        // shorter than `millis`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Half a second after UP lets the delayed click handling run before the caller makes its
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Publishes an activity running from today + start days to today + end days; returns its id. */
    private static int publish(String session, String title, int start, int end) throws Exception {
        JSONObject data = new JSONObject();
        data.put("title", title);
        // `LocalDate.toString` gives an ISO yyyy-MM-dd string.
        data.put("starttime", LocalDate.now().plusDays(start).toString());
        data.put("endtime", LocalDate.now().plusDays(end).toString());
        TestBackend.call(session, "Act/edit", "data", data.toJSONString());
        synchronized (TestBackend.SERVER) {
            // Titles can repeat on the shared server, so the highest matching id is taken as the
            // newest. `getAsInt` throws if nothing was created.
            return TestBackend.SERVER.activities.values().stream().filter(a -> a.title.equals(title))
                    .mapToInt(a -> a.id).max().getAsInt();
        }
    }

    /** The id of the application message about the activity. */
    private static int application(int act) {
        synchronized (TestBackend.SERVER) {
            // Takes the first message of type 1 for this activity. `get()` throws
            // `NoSuchElementException` if the apply created none.
            return TestBackend.SERVER.messages.stream().filter(m -> m.type == 1 && m.actId == act).findFirst().get().id;
        }
    }
}
