/*
 * Tests the profile editor, the address picker, the QR code and share screen, and feedback, all
 * against the test backend. Profile tests seed the user through `User/updateUserInfo` before
 * opening `MyInfoActivity`. They wait until a loaded field shows up, then press submit, whose
 * checks toast the first missing value and stop. The avatar goes through a popup, a gallery intent
 * and a crop intent; the test writes a real PNG at the crop's `EXTRA_OUTPUT` path. The
 * `childtravel.location` system property supplies the address picker's position and is cleared
 * after every test.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.childtravel.baidumap.MyInfoAddressActivity;
import com.cydelor.childtravel.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import childtravel.backend.Model;

/** My profile with the avatar and the address picker, my QR code and share screen, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void clearLocation() {
        // Cleared after every test so a location set by one test cannot leak into later tests in
        // the same JVM.
        System.clearProperty("childtravel.location");
    }

    @Test
    public void editProfileUploadsDataAndPickedAvatar() throws Exception {
        // The IM client is reset before logging in. The callback ignores the result, because this
        // test checks only what reaches the backend.
        JMessageClient.reset();
        // A plain Activity serves only as the context for `signIn`.
        Activity any = Robolectric.setupActivity(Activity.class);
        String session = TestBackend.signIn(any, "13900006711");
        // The seed sets `actRange` 20 and no nickname, so the later change to "Mum Li" and 30 is
        // visible on the server.
        TestBackend.call(session, "User/updateUserInfo", "data", "{\"babySex\":0,\"address\":\"Old Street\","
                + "\"longitude\":\"104.1\",\"latitude\":\"30.7\",\"babyCondition\":\"calm\","
                + "\"babyBirthday\":\"2019-01-02\",\"actRange\":\"20\"}");
        JMessageClient.login("13900006711", "123456", new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
            }
        });
        MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
        // The address appearing shows that the profile request was answered and the form is
        // filled.
        TestBackend.await(() -> text(info, R.id.tv_myinfo_address).equals("Old Street"));
        assertEquals("13900006711", text(info, R.id.ed_myinfo_telephone));
        assertEquals("2019-01-02", text(info, R.id.tv_myinfo_birthday));
        info.findViewById(R.id.btn_myinfo_submit).performClick();
        // With every loaded field present but no avatar picked, submit stops at the avatar check.
        assertEquals(info.getString(R.string.touxiang_null), ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.img_user_pic).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btnPhoto).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        // The picked PNG is handed back as the gallery result, and the screen then starts the crop
        // intent read below.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(new File(info.getFilesDir(), "picked.png")))));
        Intent crop = shadowOf(info).getNextStartedActivity();
        // Nothing performs the crop in tests, so the test writes a PNG where the crop was told to
        // put its output before reporting success.
        png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());

        ((EditText) info.findViewById(R.id.ed_myinfo_nickname)).setText("Mum Li");
        info.findViewById(R.id.rb_myinfo_female).performClick();
        ((SeekBar) info.findViewById(R.id.seek_myinfo)).setProgress(30);
        info.findViewById(R.id.btn_myinfo_submit).performClick();

        // Waits until the locally saved user info carries the new nickname, which happens after
        // the backend has accepted the submit.
        TestBackend.await(() -> "Mum Li".equals(CommonUtils.getUserInfo(info).getNickname()));
        synchronized (TestBackend.SERVER) {
            Model.User u = TestBackend.SERVER.user("13900006711");
            assertEquals("Mum Li", u.nickname);
            // Picking the female radio button is stored on the server as sex 1.
            assertEquals(Integer.valueOf(1), u.sex);
            assertEquals("30", u.actRange);
            assertEquals("Old Street", u.address);
            // The image path is passed as the assertion message so a failure shows the actual
            // value.
            assertTrue(u.image, u.image.startsWith("Uploads/avatar/"));
            assertTrue(TestBackend.SERVER.files.get(u.image).length > 0);
        }
        // A non-empty "img" preference shows that the avatar was also saved locally.
        assertFalse(CommonUtils.getSharedPreferences(info, "img").isEmpty());
    }

    @Test
    public void profileSubmitToastsTheFirstMissingField() throws Exception {
        Activity any = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(any, "13900006712");
        MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
        // The telephone comes from signing in, and no address was seeded.
        TestBackend.await(() -> text(info, R.id.ed_myinfo_telephone).equals("13900006712"));

        // The first failure is the missing address, so the nickname and telephone checks passed.
        info.findViewById(R.id.btn_myinfo_submit).performClick();
        assertEquals(info.getString(R.string.address_null), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.ed_myinfo_telephone)).setText("");
        // With the telephone cleared, its toast comes first. This shows the telephone is checked
        // before the address.
        info.findViewById(R.id.btn_myinfo_submit).performClick();
        assertEquals(info.getString(R.string.telephone_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileWithoutBabySexStillLoadsBirthdayAndCoordinates() throws Exception {
        String session = TestBackend.signIn(Robolectric.setupActivity(Activity.class), "13900006717");
        // The seed leaves out `babySex` entirely.
        TestBackend.call(session, "User/updateUserInfo", "data", "{\"address\":\"Old Street\",\"longitude\":\"104.1\","
                + "\"latitude\":\"30.7\",\"babyCondition\":\"calm\",\"babyBirthday\":\"2019-01-02\"}");
        JMessageClient.reset(); // no IM login: the profile is still submitted
        MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
        TestBackend.await(() -> text(info, R.id.tv_myinfo_address).equals("Old Street"));

        assertEquals("2019-01-02", text(info, R.id.tv_myinfo_birthday));
        info.findViewById(R.id.btn_myinfo_submit).performClick();
        // A missing baby sex does not stop the form; submit still reaches the avatar check.
        assertEquals(info.getString(R.string.touxiang_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitBeforeTheProfileLoadedToastsTheMissingValue() throws Exception {
        JMessageClient.reset();
        assertNotNull(TestBackend.SERVER); // started before the screen asks it for the profile
        MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
        // No one has signed in. The test goes on once the screen has started some activity,
        // without checking which one.
        TestBackend.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        info.findViewById(R.id.btn_myinfo_submit).performClick();
        // With nothing loaded, the nickname check is the first to fail.
        assertEquals(info.getString(R.string.nickname_null), ShadowToast.getTextOfLatestToast());

        ((EditText) info.findViewById(R.id.ed_myinfo_nickname)).setText("Mum Li");
        ((EditText) info.findViewById(R.id.ed_myinfo_telephone)).setText("13900006718");
        ((EditText) info.findViewById(R.id.ed_myinfo_baby_situation)).setText("calm");
        ((TextView) info.findViewById(R.id.tv_myinfo_birthday)).setText("2019-01-02");
        // Request code 5 with location extras stands in for the address picker's reply. With every
        // other field now filled, only the avatar check remains.
        info.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("location", "Old Street")
                .putExtra("longitude", "104.1").putExtra("latitude", "30.7"));
        info.findViewById(R.id.btn_myinfo_submit).performClick();
        assertEquals(info.getString(R.string.touxiang_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressPickerReturnsTheGeocodedCentreToTheCaller() throws Exception {
        // The property holds "latitude,longitude", as the result extras below show.
        System.setProperty("childtravel.location", "31.2304,121.4737");
        Activity any = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(any, "13900006713");
        MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
        info.findViewById(R.id.img_select_address).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        // The picker is built from the exact intent the profile started, so it sees the caller's
        // extras.
        MyInfoAddressActivity picker = Robolectric.buildActivity(MyInfoAddressActivity.class, pick).setup().get();
        // The address text fills in once the position has been geocoded.
        TestBackend.await(() -> text(picker, R.id.tv_address).length() > 0);
        picker.findViewById(R.id.tvRight).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // The coordinates come back as String extras with their digits kept exactly as given.
        assertEquals("31.2304", data.getStringExtra("latitude"));
        assertEquals("121.4737", data.getStringExtra("longitude"));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, data);
        // The profile shows the address text the picker returned, not the raw coordinates.
        assertEquals("Near 31.2304,121.4737", text(info, R.id.tv_myinfo_address));
    }

    @Test
    public void myQrCodeShowsTheBackendPng() throws Exception {
        Activity any = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(any, "13900006714");
        // The `isMe` extra puts the share screen into QR-code mode.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(any, ShareActivity.class).putExtra("isMe", true)).setup().get();

        TestBackend.await(() -> ((ImageView) share.findViewById(R.id.img_share)).getDrawable() != null);
        assertEquals(share.getString(R.string.my_two_dimension_code), text(share, R.id.tvTitle));
        assertEquals(share.getString(R.string.my_two_dimension_code2), text(share, R.id.tvName));
        // INVISIBLE hides the share button but keeps its space in the layout.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.btn_share).getVisibility());
        synchronized (TestBackend.SERVER) {
            int id = TestBackend.SERVER.user("13900006714").id;
            // The backend stores the code under the user's id; for example, id 7 gives
            // "Uploads/qrcode/7.png".
            assertNotNull(TestBackend.SERVER.files.get("Uploads/qrcode/" + id + ".png"));
        }
    }

    @Test
    public void shareScreenOpensFriends() throws Exception {
        Activity any = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(any, "13900006715");
        // Without the `isMe` extra, the screen opens in share mode.
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);

        assertEquals(share.getString(R.string.share), text(share, R.id.tvTitle));
        assertEquals(share.getString(R.string.share_tv_text), text(share, R.id.tvName));
        share.findViewById(R.id.btn_share).performClick();
        assertEquals(FriendFragmentActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsContentThenIsStored() throws Exception {
        Activity any = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(any, "13900006716");
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Submitting with empty content only toasts and sends nothing.
        assertEquals(feedback.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.ed_feed_back_content)).setText("More outings please");
        ((EditText) feedback.findViewById(R.id.ed_feed_back_phone)).setText("13900006716");
        feedback.findViewById(R.id.feedback_submit).performClick();

        // The thanks toast appears after the backend has stored the feedback.
        TestBackend.await(() -> feedback.getString(R.string.thank).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (TestBackend.SERVER) {
            // The newest feedback is taken to be the last element of the list.
            Model.Feedback last = TestBackend.SERVER.feedback.get(TestBackend.SERVER.feedback.size() - 1);
            assertEquals("More outings please", last.content);
            assertEquals("13900006716", last.telephone);
        }
    }

    private static String text(Activity activity, int id) {
        // Throws `ClassCastException` if the view is not a `TextView`.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A small real PNG at the given path. */
    private static File png(File file) throws Exception {
        // Creates the missing parent folders, such as the crop output's directory. The boolean
        // result is ignored.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A solid opaque colour gives a non-blank 40×40 image.
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
