/*
 * Covers the friends screen: the friend list with each friend's latest chat message, the
 * one-to-one chat it opens, and the friends' activities page, plus that page's row adapter on its
 * own. friends() sets up an accepted friendship through backend calls. The tests then log into the
 * IM client, send messages through it, and build FriendFragmentActivity. They wait for the lists
 * to fill asynchronously, then read rows straight from each adapter. The IM client is reset before
 * every test.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydelor.childtravel.adapter.FragmentFriendActivityAdapter;
import com.cydelor.childtravel.bean.FriendActivityListDataBean;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import io.jchat.android.activity.ChatActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Friends: my friends with their latest chat, one-to-one chat, my friends' activities. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetIm() {
        JMessageClient.reset();
    }

    /** Signs in as a; b (nickname "Bee") asks a for friendship and a agrees; returns b's session. */
    private String friends(String a, String b) throws Exception {
        // a becomes the app's signed-in user. b registers, names itself, asks a for friendship by
        // mobile, and a accepts with status 1.
        String sa = TestBackend.signIn(app, a);
        String sb = TestBackend.register(b, "secret1");
        TestBackend.call(sb, "User/updateUserInfo", "data", "{\"nickname\":\"Bee\"}");
        TestBackend.call(sb, "User/telApplyFriend", "mobile", a);
        // Takes the first entry of a's system messages, which relies on b's request being that
        // entry for a freshly signed-in number.
        String id = TestBackend.call(sa, "SystemMessage/lists").getJSONArray("data").getJSONObject(0).getString("id");
        TestBackend.call(sa, "SystemMessage/reply", "messageId", id, "status", "1");
        return sb;
    }

    /**
     * Ignores every IM result, so a failed login or send shows up only through later assertions.
     */
    private static final BasicCallback NONE = new BasicCallback() {
        @Override
        public void gotResult(int code, String desc) {
        }
    };

    private static View row(ListView list, int position) {
        // A null reused view makes the adapter build a fresh row on each call, with no layout pass
        // needed.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void friendShowsLatestChatAndRowOpensTheChat() throws Exception {
        friends("13913000001", "13913000002");
        JMessageClient.login("13913000002", "im", NONE);
        JMessageClient.sendMessage(JMessageClient.getSingleConversation("13913000001"), "see you", NONE);
        // b sends first and a logs in afterwards, so the app runs as a and sees b's message as the
        // latest in that conversation.
        JMessageClient.login("13913000001", "im", NONE);

        FriendFragmentActivity activity = Robolectric.setupActivity(FriendFragmentActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listview_friend_chat);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        View row = row(list, 0);
        assertEquals("Bee", text(row, R.id.tv_friend_chat_item_name));
        assertEquals("see you", text(row, R.id.tv_friend_chat_item_content));
        // The date is expected as a time of day with two-digit hour and minute.
        assertTrue(text(row, R.id.tv_friend_chat_item_date).matches("\\d\\d:\\d\\d"));
        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the friend's mobile number.
        assertEquals("13913000002", chat.getStringExtra("targetId"));
    }

    @Test
    public void messageSentInChatIsTheFriendsLatestWhenTheListShowsAgain() throws Exception {
        friends("13913000003", "13913000004");
        JMessageClient.login("13913000003", "im", NONE);
        ActivityController<FriendFragmentActivity> friends = Robolectric.buildActivity(FriendFragmentActivity.class).setup();
        final ListView list = (ListView) friends.get().findViewById(R.id.listview_friend_chat);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // No message has been exchanged yet, so the content starts empty.
        assertEquals("", text(row(list, 0), R.id.tv_friend_chat_item_content));

        row(list, 0).performClick();
        // The list is paused before the chat opens and resumed after it finishes, as when the user
        // leaves and returns. The resume must reload the latest message, and that reload is
        // awaited.
        friends.pause();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(friends.get()).getNextStartedActivity()).setup().get();
        chat.input.setText("on my way");
        chat.send.performClick();
        chat.finish();
        friends.resume();

        TestBackend.await(() -> "on my way".equals(text(row(list, 0), R.id.tv_friend_chat_item_content)));
    }

    @Test
    public void aFriendsActivityRowShowsWithoutAStartTimeAndAReusedRowShowsItsOwnActivity() {
        ArrayList<FriendActivityListDataBean> acts = new ArrayList<>();
        // The second activity has no start time, which the adapter must handle without failing.
        for (String[] a : new String[][] {{"Zoo", "2030.05.01"}, {"Farm", null}}) {
            FriendActivityListDataBean act = new FriendActivityListDataBean();
            act.setTitle(a[0]);
            act.setStarttime(a[1]);
            act.setEndtime("2030.06.02");
            acts.add(act);
        }
        FragmentFriendActivityAdapter adapter = new FragmentFriendActivityAdapter(app, acts);
        ListView list = new ListView(app);

        // Farm's row is built first and then reused for Zoo, so nothing set for the missing start
        // time may stay on the row.
        View row = adapter.getView(1, null, list);
        assertEquals("Farm", text(row, R.id.tv_title_name));
        row = adapter.getView(0, row, list);
        assertEquals("Zoo", text(row, R.id.tv_title_name));
        // The start's year is dropped, leaving month and day.
        assertEquals("05.01", text(row, R.id.tv_friend_activity_date));
    }

    @Test
    public void friendsActivitiesListAndOpenTheTappedOne() throws Exception {
        String sb = friends("13913000005", "13913000006");
        // The start is sent in unpadded hyphen form, yet the row is expected to show padded month
        // and day with a dot.
        TestBackend.call(sb, "Act/edit", "data",
                "{\"title\":\"Picnic\",\"starttime\":\"2030-5-1\",\"endtime\":\"2030-5-2\",\"destination\":\"Park\"}");
        // b's own activity list gives the id that the details intent must carry.
        String id = TestBackend.call(sb, "User/myAct").getJSONArray("data").getJSONObject(0).getString("id");

        FriendFragmentActivity activity = Robolectric.setupActivity(FriendFragmentActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
        ((RadioButton) activity.findViewById(R.id.radio_friend_myactivity)).performClick();
        assertEquals(1, pager.getCurrentItem());
        final ListView list = (ListView) activity.findViewById(R.id.listview_friend_friend_list);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("Picnic", text(row, R.id.tv_title_name));
        assertEquals("05.01", text(row, R.id.tv_friend_activity_date));

        // An item click on row 0 must start the details screen with that activity's id as a
        // string.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityParticularsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));

        // The binding also works the other way: moving the pager back checks the first radio
        // button and unchecks the second.
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_friend_chat)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radio_friend_myactivity)).isChecked());
    }
}
