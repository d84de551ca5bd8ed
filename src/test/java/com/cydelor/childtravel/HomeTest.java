/*
 * Robolectric tests that drive MainActivity and the screens it opens against the in-process
 * TestBackend server. They cover the home tiles, the login redirect, the side menu, logout, the
 * double-back exit, the scanned friend request and the version-update download. Most tests sign in
 * a fresh mobile number through TestBackend before start() builds the activity, so each test has
 * its own user on the shared server. Navigation is checked by reading the next started intent from
 * the Robolectric shadow, and background work is waited for with TestBackend.await. The download
 * tests call the update class's private methods by reflection.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.childtravel.baidumap.ActivityPhotoActivity;
import com.cydelor.childtravel.baidumap.FriendAtivityListActivity;
import com.cydelor.childtravel.baidumap.MyFootprintActivity;
import com.cydelor.childtravel.component.CheckVersonUpdate;
import com.cydelor.childtravel.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import childtravel.backend.Model;

/** The start of the app: home screen, login gate, side menu, logout, exit, QR add-friend, version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String BACKEND = TestBackend.SERVER.baseUrl();

    /**
     * setupActivity runs create, start and resume, so MainActivity's startup work (the login check
     * and the version check) has already been triggered when this returns.
     */
    private static MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Starts the app logged in as a new user with this mobile. */
    private static MainActivity start(String mobile) throws Exception {
        // The sign-in has to happen before the activity is created, because the login gate is
        // decided at startup, as loginScreenOpensOnTopOnlyWhileLoggedOut shows.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), mobile);
        return start();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so repeated calls walk
     * through started screens in order; the result is null once nothing is left.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsTitleBarAndTilesOpenTheirScreens() throws Exception {
        MainActivity main = start("13900000501");

        // getCreatedFromResId tells which drawable resource the shadowed drawable was loaded from,
        // so the icon is checked by resource id rather than by pixels.
        assertEquals(R.drawable.main_log,
                shadowOf(((ImageView) main.findViewById(R.id.btnLeft)).getDrawable()).getCreatedFromResId());
        Spanned right = (Spanned) ((TextView) main.findViewById(R.id.tvRight)).getText();
        // The right title is styled text with an image span; taking index 0 throws if the span is
        // missing, which fails the test.
        ImageSpan scan = right.getSpans(0, right.length(), ImageSpan.class)[0];
        assertEquals(R.drawable.main_scan, shadowOf(scan.getDrawable()).getCreatedFromResId());

        // Three tiles share the display width less 40 px. For a 480 px display the width is (480 -
        // 40) / 3 = 146 and the height is 146 * 720 / 427 = 246, since the product is taken before
        // the integer division.
        int w = (main.getWindowManager().getDefaultDisplay().getWidth() - 40) / 3;
        for (int id : new int[] {R.id.im_photo, R.id.im_hot, R.id.im_friend}) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) main.findViewById(id).getLayoutParams();
            assertEquals(w, p.width);
            assertEquals(w * 720 / 427, p.height);
            assertEquals(5, p.leftMargin);
        }

        // Each row holds the view id, the screen it must open, and the expected isHot extra, or
        // null when the extra is not checked.
        Object[][] tiles = {{R.id.im_parenting_activity, FriendAtivityListActivity.class, true},
                {R.id.im_hot, FriendAtivityListActivity.class, false}, {R.id.im_photo, ActivityPhotoActivity.class, null},
                {R.id.im_friend, FriendFragmentActivity.class, null}, {R.id.im_start_activity, ReleaseActivity.class, null}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), opened.getComponent().getClassName());
            if (tile[2] != null) {
                // The default passed to getBooleanExtra is the opposite of the expected value, so
                // a missing extra fails instead of matching by accident.
                assertEquals(tile[2], opened.getBooleanExtra("isHot", !(Boolean) tile[2]));
            }
        }
    }

    @Test
    public void loginScreenOpensOnTopOnlyWhileLoggedOut() throws Exception {
        // Logged out, startup pushes LoginActivity; with a freshly signed-in user nothing is
        // started at all.
        assertEquals(LoginActivity.class.getName(), next(start()));

        assertNull(next(start("13900000502")));
    }

    @Test
    public void sideMenuHeaderFollowsLoginAndEntriesOpenScreens() throws Exception {
        // Logged out, the menu header shows the click_login text and the default avatar.
        MainActivity main = start();
        TextView name = (TextView) main.findViewById(R.id.tv_sliding_name);
        assertEquals(main.getString(R.string.click_login), name.getText().toString());
        assertEquals(R.drawable.default_display_80, shadowOf(
                ((ImageView) main.findViewById(R.id.iv_photo)).getDrawable()).getCreatedFromResId());
        // Clears the login intent started at startup, so the next read returns the one started by
        // the avatar click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.iv_photo).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // a password login of a user with an avatar, as the login screen does it
        String session = TestBackend.register("13900000503", "secret1");
        // The server's maps are also used by its request threads, so the test writes to them only
        // while holding the server's lock.
        synchronized (TestBackend.SERVER) {
            TestBackend.SERVER.files.put("Uploads/avatar/0503.png", AlbumTest.png(0x3366CC));
        }
        TestBackend.call(session, "User/updateUserInfo", "data", "{}", "image", "Uploads/avatar/0503.png");
        // The login screen is built with the very intent the avatar click produced, so it runs as
        // it would when opened from the menu.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_account)).setText("13900000503");
        ((EditText) login.findViewById(R.id.edit_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login runs in the background; the test waits until it starts the next screen, then
        // builds MainActivity from that intent so the home screen starts logged in.
        TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        name = (TextView) main.findViewById(R.id.tv_sliding_name);
        main.findViewById(R.id.btnLeft).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        // The expected name ends in 0503, the last four digits of the registered mobile.
        assertEquals("用户0503", name.getText().toString());
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_photo);
        // the stored avatar (8 pixels) cut to a circle, in place of the default picture
        TestBackend.await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);

        // Rows as in the tile table, with the third column now the isMe extra that tells the share
        // screen whose code to show.
        Object[][] entries = {{R.id.iv_photo, MyInfoActivity.class, null}, {R.id.im_qr_code, ShareActivity.class, true},
                {R.id.slidingmenu_share, ShareActivity.class, false},
                {R.id.slidingmenu_activity, MyActivityFragmentActivity.class, null},
                {R.id.slidingmenu_photo, ActivityPictureActivity.class, null},
                {R.id.slidingmenu_footrint, MyFootprintActivity.class, null},
                {R.id.slidingmenu_message, SystemMessageActivity.class, null},
                {R.id.slidingmenu_opinion, FeedbackActivity.class, null}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
            if (entry[2] != null) {
                // Same trick as for isHot: the default is the opposite of the expected value.
                assertEquals(entry[2], opened.getBooleanExtra("isMe", !(Boolean) entry[2]));
            }
        }
    }

    @Test
    public void logoutConfirmClearsTheUserAndOpensLogin() throws Exception {
        MainActivity main = start("13900000504");
        main.findViewById(R.id.btnLeft).performClick();

        // log_off opens a custom dialog whose confirm button is positiveButton in the dialog's own
        // layout.
        main.findViewById(R.id.log_off).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.positiveButton).performClick();

        assertFalse(quit.isShowing());
        // Both the session id and the nickname are cleared from the stored user.
        assertNull(CommonUtils.getUserInfo(main).getTSKSESSID());
        assertNull(CommonUtils.getUserInfo(main).getNickname());
        assertEquals(LoginActivity.class.getName(), next(main));
        assertEquals(main.getString(R.string.click_login),
                ((TextView) main.findViewById(R.id.tv_sliding_name)).getText().toString());
    }

    @Test
    public void secondBackWithinTwoSecondsLogsOutAndClosesEveryScreen() throws Exception {
        MainActivity main = start("13900000505");
        // A second open screen, so the exit can be shown to finish every screen and not only the
        // home screen.
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.dispatchKeyEvent(back);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        // Advances the main looper clock by 2001 ms, just past the two-second window, so the next
        // press counts as a first press again and only shows the toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // Resetting the toast record makes the next assertion see a new toast rather than the one
        // from the first press.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This security manager permits everything except System.exit, which it turns into an
        // exception carrying the status. The test can then catch the exit instead of the JVM
        // stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A third press comes within two seconds of the second, since the clock was not
            // advanced, so this one exits.
            main.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so an assertion failure cannot leave exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        // Before exiting, the stored login type is set to failed, and both open screens are
        // finishing.
        assertEquals(LoginActivity.LOGIN_TYPE_FAIL, CommonUtils.getSharedPreferences(main, main.getString(R.string.login_type)));
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void scannedMobileGetsAFriendRequest() throws Exception {
        // The scanning user is signed in and the scanned user only registered; both must exist on
        // the server.
        MainActivity main = start("13900000506");
        TestBackend.register("13900000507", "secret1");

        main.findViewById(R.id.tvRight).performClick();
        // The scan screen is opened for a result with request code 1.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, scan.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The capture screen's input field stands in for a scan: the mobile is typed and
        // confirmed.
        capture.input.setText("13900000507");
        capture.done.performClick();
        // Hands the capture screen's result back to the home screen, as the framework would after
        // the capture screen closes.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        TestBackend.await(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));

        // Checks under the server lock for a message of type 4, status 0, from the scanner to the
        // scanned user.
        synchronized (TestBackend.SERVER) {
            int from = TestBackend.SERVER.user("13900000506").id;
            int to = TestBackend.SERVER.user("13900000507").id;
            assertTrue(TestBackend.SERVER.messages.stream().anyMatch((Model.Message m) ->
                    m.type == 4 && m.status == 0 && m.from == from && m.to == to));
        }
    }

    @Test
    public void newerReleaseOffersUpdateAndConfirmDownloadsTheApk() throws Exception {
        // No sign-in is needed: the version check runs at startup, and the test server reports
        // release 2.
        start();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2", shadowOf(update).getTitle().toString());

        // Confirming downloads the APK from the server into Download under external storage.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        byte[] apk = TestBackend.SERVER.files.get(TestBackend.SERVER.releaseApk);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/亲子游.apk");
        // Waits until the file has the full length and the progress dialog has closed, then
        // compares bytes.
        TestBackend.await(() -> file.length() == apk.length && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updateWithoutLengthIsReadToItsEndAndAFailedDownloadClosesTheDialog() throws Exception {
        byte[] apk = new byte[5000];
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the system choose a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0); // chunked: no content length
            // With no length header the client cannot know the size up front, so it must read
            // until the stream ends.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(apk);
            }
        });
        server.start();
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/u.apk";
        try {
            Dialog whole = download(url);
            TestBackend.await(() -> !whole.isShowing());
            assertArrayEquals(apk, Files.readAllBytes(
                    new File(Environment.getExternalStorageDirectory(), "Download/亲子游.apk").toPath()));
        } finally {
            server.stop(0);
        }
        // The server is stopped now, so the same address refuses the connection; the test only
        // requires that the progress dialog still closes.
        Dialog failed = download(url);
        TestBackend.await(() -> !failed.isShowing());
    }

    /** Runs the update's download from this address with its progress dialog, as confirming the update does. */
    private static Dialog download(String url) throws Exception {
        // A plain Activity is enough to host the update's dialogs.
        CheckVersonUpdate update = new CheckVersonUpdate(Robolectric.setupActivity(Activity.class));
        Method show = CheckVersonUpdate.class.getDeclaredMethod("showDownloadDialog");
        Method download = CheckVersonUpdate.class.getDeclaredMethod("downloadApp", String.class);
        show.setAccessible(true);
        download.setAccessible(true);
        // showDownloadDialog runs first so the progress dialog exists, and the latest dialog right
        // after it is that progress dialog, before downloadApp starts filling it.
        show.invoke(update);
        Dialog progress = ShadowDialog.getLatestDialog();
        download.invoke(update, url);
        return progress;
    }
}
