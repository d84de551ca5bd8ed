/*
 * Drives the system-message screens against the shared backend. Each test first builds an activity
 * application and a friend request addressed to one user through the real detail and member
 * screens, then opens the message list as different users. It clicks the row buttons and checks
 * three things: row visibility, the item status the adapter holds, and the backend's stored
 * messages, members and friends. Message types as the assertions use them are 1 for an
 * application, 2 for an accepted one and 3 for a refused one, and 4, 5 and 6 for a friend request
 * and its acceptance or refusal. Status 1 means agreed and 2 means refused.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelor.childtravel.adapter.SystemMessageAdapter;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.bean.SystemMessageDataBean;
import com.cydelor.childtravel.utils.CommonUtils;

import childtravel.backend.BackendServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** System messages: applications and friend requests, agree or refuse, apply again, find the activity. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {
    /**
     * The same server object lives for the whole run, and backend handlers change its collections
     * on server threads while holding its lock, so every read below synchronizes on it.
     */
    private static final BackendServer S = TestBackend.SERVER;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Leaves the app logged in as this registered user. */
    private void as(String mobile) throws Exception {
        // Logs in through the backend and stores the user in the app's preferences, but sets no
        // login type, unlike TestBackend.signIn. The password matches the one every helper
        // registers with.
        CommonUtils.saveUserInfo(app, TestBackend.call(null, "Public/login", "username", mobile, "password", "secret1",
                "registrationID", "").getJSONObject("data").toJavaObject(LoginSuccessDataBean.class));
    }

    /**
     * Counts stored messages addressed to this mobile with this type. It throws a
     * NullPointerException if the mobile was never registered, because user() then gives null.
     */
    private int messages(String to, int type) {
        synchronized (S) {
            int id = S.user(to).id;
            return (int) S.messages.stream().filter(m -> m.to == id && m.type == type).count();
        }
    }

    /**
     * a publishes "Picnic"; b applies to it on its detail screen and c asks a for friendship on a's
     * member screen. Returns the activity id.
     */
    private int requests(String a, String b, String c) throws Exception {
        // Registers and signs in the owner, then creates the activity directly over HTTP with the
        // owner's session as cookie.
        TestBackend.call(TestBackend.signIn(app, a), "Act/edit", "data",
                "{\"title\":\"Picnic\",\"starttime\":\"2030-5-1\",\"endtime\":\"2030-5-2\",\"destination\":\"Park\"}");
        int act;
        synchronized (S) {
            // Takes the owner's first activity. Each test uses its own mobiles, so the owner has
            // exactly one.
            act = S.activities.values().stream().filter(x -> x.owner == S.user(a).id).findFirst().get().id;
        }
        // The returned sessions are dropped, because as() logs the app in with a fresh login.
        TestBackend.register(b, "secret1");
        TestBackend.register(c, "secret1");
        as(b);
        // The activity id travels as a String extra, e.g. 7 becomes "7".
        Activity details = Robolectric.buildActivity(ActivityParticularsActivity.class,
                new Intent(app, ActivityParticularsActivity.class).putExtra("id", "" + act)).setup().get();
        final TextView title = (TextView) details.findViewById(R.id.tv_particular_activity_name);
        // Apply is clicked only after the detail answer has arrived and the title is on screen.
        TestBackend.await(() -> title.getText().toString().equals("Picnic"));
        details.findViewById(R.id.btn_apply_for_activity).performClick();
        // One application to the owner is a single type-1 message; the wait fails after ten
        // seconds if it never appears.
        TestBackend.await(() -> messages(a, 1) == 1);
        as(c);
        Activity member = Robolectric.buildActivity(MemberInfo.class,
                new Intent(app, MemberInfo.class).putExtra("mobile", a)).setup().get();
        member.findViewById(R.id.btn_add_friend).performClick();
        // The friend request from c shows up as a type-4 message for a.
        TestBackend.await(() -> messages(a, 4) == 1);
        return act;
    }

    /** The system message screen of this user, once its rows have loaded. */
    private ListView list(String mobile, int rows) throws Exception {
        as(mobile);
        final ListView list = (ListView) Robolectric.setupActivity(SystemMessageActivity.class)
                .findViewById(R.id.listview_system_message);
        // The adapter is set only once the list answer arrives, so the wait checks both that it
        // exists and that it holds the expected row count.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView builds a fresh row from the current item each call, so callers must
        // call row() again after a status change to see new visibility.
        return list.getAdapter().getView(position, null, list);
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static int status(ListView list, int position) {
        // Reads the status from the adapter's bean, which shows whether the screen updated its
        // item after the backend answered.
        return ((SystemMessageDataBean) list.getAdapter().getItem(position)).getStatus();
    }

    @Test
    public void applicationAndFriendRequestShowWithAgreeAndRefuse() throws Exception {
        // Every test uses unused mobiles because the backend's users and messages persist across
        // tests within the run.
        requests("13914000001", "13914000002", "13914000003");
        ListView list = list("13914000001", 2);

        // The friend request, sent last, is expected at position 0 and the application at position
        // 1. Both rows show the agree/refuse pair and hide the single button.
        View request = row(list, 0);
        assertEquals(View.VISIBLE, shown(request, R.id.linear_apply_friend));
        assertEquals(View.GONE, shown(request, R.id.linear_apply_activity));
        assertEquals(View.VISIBLE, shown(request, R.id.linear_btn));
        assertEquals(View.GONE, shown(request, R.id.btn));
        View application = row(list, 1);
        assertEquals(View.VISIBLE, shown(application, R.id.linear_apply_activity));
        assertEquals(View.GONE, shown(application, R.id.linear_apply_friend));
        // The application row shows the activity's destination from the data posted in requests().
        assertEquals("Park", ((TextView) application.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(View.VISIBLE, shown(application, R.id.linear_btn));
        assertEquals(View.GONE, shown(application, R.id.btn));
    }

    @Test
    public void agreeingMakesMemberAndFriendsAndTellsTheRequesters() throws Exception {
        int act = requests("13914000011", "13914000012", "13914000013");
        final ListView list = list("13914000011", 2);

        // The application is agreed to first, then the friend request, each waiting for its own
        // status before the next click.
        row(list, 1).findViewById(R.id.btn_agree).performClick();
        TestBackend.await(() -> status(list, 1) == 1);
        row(list, 0).findViewById(R.id.btn_agree).performClick();
        TestBackend.await(() -> status(list, 0) == 1);

        synchronized (S) {
            assertTrue(S.activities.get(act).members.contains(S.user("13914000012").id));
            assertTrue(S.user("13914000011").friends.contains(S.user("13914000013").id));
        }
        // Agreeing notifies each requester once: type 2 to the applicant and type 5 to the friend
        // requester.
        assertEquals(1, messages("13914000012", 2));
        assertEquals(1, messages("13914000013", 5));
        View application = row(list, 1);
        // Freshly built rows replace the buttons with the passed section.
        assertEquals(View.GONE, shown(application, R.id.linear_btn));
        assertEquals(View.VISIBLE, shown(application, R.id.linear_pass));
        assertEquals(View.GONE, shown(row(list, 0), R.id.linear_btn));
        assertEquals(View.VISIBLE, shown(row(list, 0), R.id.linear_pass));
    }

    @Test
    public void refusedApplicationAndRequestCanBeSentAgain() throws Exception {
        int act = requests("13914000021", "13914000022", "13914000023");
        final ListView list = list("13914000021", 2);
        // Refusing sets status 2 and sends type 3 to the applicant and type 6 to the requester,
        // with no membership and no friendship added.
        row(list, 1).findViewById(R.id.btn_refuse).performClick();
        TestBackend.await(() -> status(list, 1) == 2);
        row(list, 0).findViewById(R.id.btn_refuse).performClick();
        TestBackend.await(() -> status(list, 0) == 2);
        assertEquals(View.VISIBLE, shown(row(list, 1), R.id.linear_refuse));
        assertEquals(1, messages("13914000022", 3));
        assertEquals(1, messages("13914000023", 6));
        synchronized (S) {
            assertFalse(S.activities.get(act).members.contains(S.user("13914000022").id));
            assertTrue(S.user("13914000021").friends.isEmpty());
        }

        // The applicant's only row is the type-3 refusal, and its single button reads again_apply.
        View refused = row(list("13914000022", 1), 0);
        assertEquals(View.VISIBLE, shown(refused, R.id.linear_refuse));
        assertEquals(app.getString(R.string.again_apply), ((Button) refused.findViewById(R.id.btn)).getText().toString());
        refused.findViewById(R.id.btn).performClick();
        // Applying again adds a second type-1 message for the owner, so the count goes from 1 to
        // 2.
        TestBackend.await(() -> messages("13914000021", 1) == 2);
        // The friend requester's only row is the type-6 refusal, and its button resends the
        // request as a second type-4 message.
        row(list("13914000023", 1), 0).findViewById(R.id.btn).performClick();
        TestBackend.await(() -> messages("13914000021", 4) == 2);
    }

    @Test
    public void applyingAgainWithoutAnActivityOrAMobileSendsNothing() {
        ArrayList<SystemMessageDataBean> refused = new ArrayList<>();
        // Refused beans of both types, 3 and 6, with neither an activity id nor a mobile set.
        for (int type : new int[] {3, 6}) {
            SystemMessageDataBean message = new SystemMessageDataBean();
            message.setType(type);
            message.setStatus(2);
            refused.add(message);
        }
        // A bare Activity only serves as the adapter's context and as the parent of the rows.
        Activity screen = Robolectric.setupActivity(Activity.class);
        SystemMessageAdapter adapter = new SystemMessageAdapter(screen, refused);
        for (int i = 0; i < refused.size(); i++) {
            adapter.getView(i, null, new ListView(screen)).findViewById(R.id.btn).performClick();
        }
        // The only check is that none of the clicks opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void passedApplicationFindsTheActivity() throws Exception {
        int act = requests("13914000031", "13914000032", "13914000033");
        final ListView mine = list("13914000031", 2);
        // The owner agrees to b's application, so b's list gets one type-2 row.
        row(mine, 1).findViewById(R.id.btn_agree).performClick();
        TestBackend.await(() -> status(mine, 1) == 1);

        ListView list = list("13914000032", 1);
        View passed = row(list, 0);
        assertEquals(View.VISIBLE, shown(passed, R.id.linear_pass));
        // A passed application's button reads find_activity.
        assertEquals(app.getString(R.string.find_activity), ((Button) passed.findViewById(R.id.btn)).getText().toString());
        passed.findViewById(R.id.btn).performClick();
        // The list's context is the SystemMessageActivity, whose shadow records the started
        // intent.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityParticularsActivity.class.getName(), next.getComponent().getClassName());
        // The id extra is a String, as in requests().
        assertEquals("" + act, next.getStringExtra("id"));
        // The default of true means this passes only if isFind was actually put as false.
        assertFalse(next.getBooleanExtra("isFind", true));
    }
}
