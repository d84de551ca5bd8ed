/*
 * Drives the activity details screen, member list, member profile and group chat against
 * TestBackend.SERVER, whose records the tests read directly. Each test registers or signs in users
 * by mobile number and creates activities through act(). It then drives the real screens and uses
 * TestBackend.await to wait for asynchronous loads before asserting on views or on SERVER's
 * messages, votes and activities. Reads of SERVER's collections hold its monitor. The IM client is
 * reset before each test so logins and sent messages cannot carry over.
 */
package com.cydelor.childtravel;

import static com.cydelor.childtravel.TestBackend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cydelor.childtravel.bean.MemberDataBean;
import com.cydelor.childtravel.fragment.ActivityParticularsFragment;
import com.cydelor.childtravel.fragment.ActivityParticularsPhotoFragment;
import com.cydelor.childtravel.fragment.PhotoAlbumLeftFragment;
import com.cydelor.childtravel.fragment.PhotoAlbumRightFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import childtravel.backend.Model;
import io.jchat.android.activity.ChatActivity;

/** An activity's details: apply, end, members and their votes, a member's profile, group chat, album. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void resetIm() {
        // The IM client's state is static and outlives a single test, so it is cleared before each
        // one.
        JMessageClient.reset();
    }

    @Test
    public void visitorSeesTheHeaderAndPhotoStripThenAppliesAndTheButtonGoes() throws Exception {
        String owner = TestBackend.register("13991000011", "secret1");
        int id = act(owner, "周末采摘");
        photo(owner, id);
        photo(owner, id);
        // A second user views the activity, so the screen shows the visitor's apply button rather
        // than the owner's end button.
        TestBackend.signIn(app, "13991000012");
        Activity screen = open(id);

        // Tomorrow in yyyy-MM-dd form with dashes swapped for dots; act() uses the same day for
        // start and end, so both sides of the range match.
        String day = LocalDate.now().plusDays(1).toString().replace("-", ".");
        assertEquals("发起人：用户0011", text(screen, R.id.tv_the_originator));
        assertEquals(day + "—" + day, text(screen, R.id.tv_particulars_time));
        // Only the owner belongs so far, and the count is expected to read 1/1.
        assertEquals("1/1人", text(screen, R.id.btn_particular_right));
        // The photo grid lives in a page that may appear after the header, so the test waits for
        // it; the two uploads give a count of 2.
        TestBackend.await(() -> screen.findViewById(R.id.gridv_activity_particular_photo) != null);
        assertEquals(2, ((GridView) screen.findViewById(R.id.gridv_activity_particular_photo)).getAdapter().getCount());
        assertEquals(screen.getString(R.string.apply_for_activity), text(screen, R.id.btn_apply_for_activity));

        screen.findViewById(R.id.btn_apply_for_activity).performClick();
        // Applying is expected to leave a type 1 system message for the owner, and its actId ties
        // it to this activity.
        TestBackend.await(() -> message(1, SERVER.user("13991000011").id) != null);
        assertEquals(id, message(1, SERVER.user("13991000011").id).actId);
        // A freshly opened screen for a user who has already applied hides the button.
        assertEquals(View.GONE, open(id).findViewById(R.id.btn_apply_for_activity).getVisibility());
    }

    @Test
    public void ownerSeesTheDescriptionWithoutPhotosAndEndsTheActivity() throws Exception {
        String owner = TestBackend.signIn(app, "13991000013");
        int id = act(owner, "湖边骑行");
        Activity screen = open(id);

        // The second radio button is expected to turn the pager to page 1, where the description
        // appears.
        screen.findViewById(R.id.radio_activity_particulars).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        TestBackend.await(() -> screen.findViewById(R.id.tv_detail) != null);
        assertEquals("湖边骑行的说明", text(screen, R.id.tv_detail));
        // Nothing was uploaded, so the grid is expected to have no adapter at all, not an empty
        // one.
        assertNull(((GridView) screen.findViewById(R.id.gridv_activity_particular_photo)).getAdapter());
        assertEquals(screen.getString(R.string.end_activity), text(screen, R.id.btn_apply_for_activity));

        screen.findViewById(R.id.btn_apply_for_activity).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.check_end), shadowOf(confirm).getMessage().toString());
        // Confirming starts the end request; the wait polls SERVER's ended flag, and only after
        // that is the button expected to be gone.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> ended(id));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_apply_for_activity).getVisibility());
    }

    @Test
    public void membersVoteOnceADayAndATapOpensTheMemberProfile() throws Exception {
        String owner = TestBackend.register("13991000021", "secret1");
        int id = act(owner, "登山");
        String member = TestBackend.register("13991000022", "secret1");
        // The member applies, and the owner accepts with status 1 by replying to the latest type 1
        // message addressed to the owner.
        TestBackend.call(member, "SystemMessage/apply", "actId", String.valueOf(id));
        TestBackend.call(owner, "SystemMessage/reply", "messageId",
                String.valueOf(message(1, SERVER.user("13991000021").id).id), "status", "1");
        // A third user views the list, so the grid holds the owner and the accepted member.
        TestBackend.signIn(app, "13991000023");
        Activity screen = members(id);
        assertEquals(2, ((GridView) screen.findViewById(R.id.gridv_member)).getChildCount());

        cell(screen, "用户0022").findViewById(R.id.img_member_praise).performClick();
        TestBackend.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, votes(SERVER.user("13991000022").id));
        // Clears the last toast so the next assertion cannot pass on the earlier success text.
        ShadowToast.reset();
        // A second list screen votes again for the same member. The refusal text is checked right
        // after the click, without await, and the vote count stays 1.
        cell(members(id), "用户0022").findViewById(R.id.img_member_praise).performClick();
        assertEquals("今天不能再次操作", ShadowToast.getTextOfLatestToast());
        assertEquals(1, votes(SERVER.user("13991000022").id));

        // The photo, not the vote icon, opens MemberInfo, and the mobile extra names the member.
        cell(screen, "用户0022").findViewById(R.id.img_member_photo).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("13991000022", next.getStringExtra("mobile"));
    }

    @Test
    public void aMemberCardReusedForAnotherMemberShowsAndOpensThatMember() throws Exception {
        String owner = TestBackend.register("13991000024", "secret1");
        int id = act(owner, "划船");
        TestBackend.call(TestBackend.register("13991000025", "secret1"), "SystemMessage/apply", "actId", "" + id);
        TestBackend.call(owner, "SystemMessage/reply", "messageId",
                String.valueOf(message(1, SERVER.user("13991000024").id).id), "status", "1");
        TestBackend.signIn(app, "13991000026");
        Activity screen = members(id);
        GridView grid = screen.findViewById(R.id.gridv_member);
        MemberDataBean second = (MemberDataBean) grid.getAdapter().getItem(1);

        // Position 0's row is passed as the reused view for position 1. The row must be rebound to
        // the second member, both its name and the mobile its photo tap sends.
        View card = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(second.getNickname(), text(card, R.id.tv_member_name));
        card.findViewById(R.id.img_member_photo).performClick();
        assertEquals(second.getMobile(), shadowOf(screen).getNextStartedActivity().getStringExtra("mobile"));
    }

    /**
     * The fragments are built with null arguments and then put through recreate(). The fragment
     * manager must make each one again under the same tag, which requires every class to be
     * creatable without those arguments.
     */
    @Test
    public void theDescriptionAndAlbumPagesAreMadeAgainWhenTheirScreenIs() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ActivityParticularsFragment(null, null), "details")
                .add(android.R.id.content, new ActivityParticularsPhotoFragment(null, null), "photos")
                .add(android.R.id.content, new PhotoAlbumLeftFragment(null), "album")
                .add(android.R.id.content, new PhotoAlbumRightFragment(null), "all").commit();
        host.get().getSupportFragmentManager().executePendingTransactions();

        host.recreate();
        FragmentManager again = host.get().getSupportFragmentManager();
        assertTrue(again.findFragmentByTag("details") instanceof ActivityParticularsFragment);
        assertTrue(again.findFragmentByTag("photos") instanceof ActivityParticularsPhotoFragment);
        assertTrue(again.findFragmentByTag("album") instanceof PhotoAlbumLeftFragment);
        assertTrue(again.findFragmentByTag("all") instanceof PhotoAlbumRightFragment);
    }

    @Test
    public void memberProfileShowsTheMemberAndVotesAndSendsAFriendRequest() throws Exception {
        String target = TestBackend.register("13991000031", "secret1");
        // The target owns one activity, which the profile's grid is expected to list.
        act(target, "看海");
        TestBackend.signIn(app, "13991000032");
        Activity screen = Robolectric.buildActivity(MemberInfo.class,
                new Intent(app, MemberInfo.class).putExtra("mobile", "13991000031")).setup().get();
        TestBackend.await(() -> "用户0031".equals(text(screen, R.id.tv_memberinfo_nickname)));
        assertEquals(1, ((GridView) screen.findViewById(R.id.details_gridv)).getAdapter().getCount());

        screen.findViewById(R.id.img_right_praise).performClick();
        TestBackend.await(() -> "踩成功".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.btn_add_friend).performClick();
        // A friend request is expected to arrive as a type 4 message to the target, sent from the
        // viewer, and the button then stops taking clicks.
        TestBackend.await(() -> message(4, SERVER.user("13991000031").id) != null);
        assertEquals(SERVER.user("13991000032").id, message(4, SERVER.user("13991000031").id).from);
        assertFalse(screen.findViewById(R.id.btn_add_friend).isClickable());
    }

    @Test
    public void praiseTapsOnAProfileThatFailedToLoadSendNothing() throws Exception {
        TestBackend.signIn(app, "13991000033");
        // This mobile was never registered, so the profile load fails. The loading dialog appears
        // and then closes.
        Activity screen = Robolectric.buildActivity(MemberInfo.class,
                new Intent(app, MemberInfo.class).putExtra("mobile", "13991000039")).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBackend.await(() -> !loading.isShowing());

        screen.findViewById(R.id.img_left_praise).performClick();
        screen.findViewById(R.id.img_right_praise).performClick();
        // Neither tap may show a new dialog, so the latest dialog must still be the loading one.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void groupChatKeepsASentMessageAndTheAlbumButtonOpensTheAlbum() throws Exception {
        String owner = TestBackend.signIn(app, "13991000041");
        int id = act(owner, "营火晚会");
        // The owner logs into the IM client first; the callback fails the test if the login result
        // is not OK.
        JMessageClient.login("13991000041", "secret1", new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                assertEquals(JMessageClient.OK, code);
            }
        });
        Activity screen = open(id);

        screen.findViewById(R.id.btn_particulars_groupchat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group's id is 10000 plus the activity's id, so activity 7 opens group 10007.
        assertEquals(10000L + id, chat.getLongExtra("groupID", 0));
        ChatActivity first = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        first.input.setText("八点集合");
        first.send.performClick();
        // A second chat screen built from the same intent must list the sent message first, as
        // sender mobile, a colon and the text.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("13991000041: 八点集合", again.messageList.getAdapter().getItem(0));

        screen.findViewById(R.id.btn_particulars_photo_album).performClick();
        // The album is expected to be started through the application rather than the details
        // activity, so its intent is read from the application's shadow.
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoAlbumFragmentActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(String.valueOf(id), album.getStringExtra("id"));
    }

    // ---- helpers ----

    private Activity open(int id) {
        Activity screen = Robolectric.buildActivity(ActivityParticularsActivity.class,
                new Intent(app, ActivityParticularsActivity.class).putExtra("id", String.valueOf(id))).setup().get();
        // The activity name fills in once the details load, so returning earlier would give
        // assertions a blank screen.
        TestBackend.await(() -> !text(screen, R.id.tv_particular_activity_name).isEmpty());
        return screen;
    }

    private Activity members(int id) {
        Activity screen = Robolectric.buildActivity(MemberActivity.class,
                new Intent(app, MemberActivity.class).putExtra("id", String.valueOf(id))).setup().get();
        // Waits until the grid has laid out at least one cell, so cell() can search its children.
        TestBackend.await(() -> ((GridView) screen.findViewById(R.id.gridv_member)).getChildCount() > 0);
        return screen;
    }

    /**
     * Searches only the laid-out children and fails the test with the nickname if none matches.
     */
    private static View cell(Activity members, String nickname) {
        GridView grid = (GridView) members.findViewById(R.id.gridv_member);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (nickname.equals(text(grid.getChildAt(i), R.id.tv_member_name))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no member " + nickname);
    }

    private static String text(Object in, int id) {
        // Accepts an Activity or a View; anything else fails the cast, and an id missing from the
        // tree fails with a NullPointerException.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest system message of this type to the user, or null. */
    private static Model.Message message(int type, int to) {
        synchronized (SERVER) {
            // reduce keeps the last match in list order, so the newest message wins; with no match
            // the result is null.
            return SERVER.messages.stream().filter(m -> m.type == type && m.to == to).reduce((a, b) -> b)
                    .orElse(null);
        }
    }

    private static long votes(int target) {
        synchronized (SERVER) {
            // Only type 1 votes are counted, the kind the praise tap in the vote test adds.
            return SERVER.votes.stream().filter(v -> v.target == target && v.type == 1).count();
        }
    }

    private static boolean ended(int id) {
        synchronized (SERVER) {
            // An unknown id gives null here and fails when unboxed.
            return SERVER.activities.get(id).ended;
        }
    }

    /** An activity starting tomorrow, one day long, without a cover; returns its id. */
    private static int act(String session, String title) throws Exception {
        String day = LocalDate.now().plusDays(1).toString();
        // The description is the title with a fixed suffix, which the owner test reads back.
        TestBackend.call(session, "Act/edit", "data", String.format("{\"title\":\"%s\",\"cateId\":\"1\","
                + "\"babyageId\":\"2\",\"starttime\":\"%s\",\"endtime\":\"%s\",\"description\":\"%s的说明\"}",
                title, day, day, title));
        synchronized (SERVER) {
            // Several activities can share a title, so the highest id is taken, which assumes ids
            // grow with creation.
            return SERVER.activities.values().stream().filter(a -> a.title.equals(title))
                    .mapToInt(a -> a.id).max().getAsInt();
        }
    }

    /** Uploads a small PNG to the activity's album (ActAlbum/add, multipart). */
    private static void photo(String session, int actId) throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The multipart body is built by hand with boundary b910: an actId field, then the image
        // part, which has no content type of its own.
        body.write(("--b910\r\nContent-Disposition: form-data; name=\"actId\"\r\n\r\n" + actId + "\r\n--b910\r\n"
                + "Content-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        // An 8 by 8 image that is all black, since TYPE_INT_RGB starts zeroed; it is written
        // straight into the body between the part headers and the closing boundary.
        ImageIO.write(img, "png", body);
        body.write("\r\n--b910--\r\n".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "index.php?s=/App/ActAlbum/add.html")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b910");
        // The session travels as the TSKSESSID cookie, as in the other backend calls.
        c.setRequestProperty("cookie", "TSKSESSID=" + session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Success is judged by the reply starting with status 1, and on failure the whole reply is
        // shown.
        assertTrue(answer, answer.startsWith("{\"status\":1"));
    }
}
