/*
 * Robolectric tests that drive the account screens by clicking views and typing into fields, then
 * check toasts, the next started activity, the stored user and login type in shared preferences,
 * the IM client's user, and the records in TestBackend.SERVER. Backend answers arrive
 * asynchronously, so each test waits with TestBackend.await for a visible effect before asserting.
 * setUp resets JMessageClient and clearSignIn removes the two system properties that the WeChat
 * and QQ tests set, so no test inherits another's IM session or sign-in values.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.childtravel.baidumap.MyInfoAddressActivity;
import com.cydelor.childtravel.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import childtravel.backend.Model;

/** Log in, register and complete the profile, reset the password, WeChat/QQ login. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        JMessageClient.reset();
    }

    @After
    public void clearSignIn() {
        System.clearProperty("childtravel.signin.nickname");
        System.clearProperty("childtravel.signin.token");
    }

    @Test
    public void loginChecksInputsInOrder() {
        // setupActivity takes the screen through create, start and resume, so its views exist and
        // respond to clicks.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

        // The checks run in a fixed order. An empty account gives photo_number_null, and
        // "12345678901" gives phone_error. The 170, 145 and 199 numbers must pass as mobiles, so
        // the next complaint is the empty password.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.photo_number_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_login_account, "12345678901");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        for (String mobile : new String[] {"17000006701", "14500006701", "19900006701"}) {
            type(login, R.id.edit_login_account, mobile);
            login.findViewById(R.id.btn_login).performClick();
            // The mobile is the assertion message, so a failure names the rejected number.
            assertEquals(mobile, login.getString(R.string.paw_null), ShadowToast.getTextOfLatestToast());
        }
        type(login, R.id.edit_login_account, "13900006701");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.paw_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithPasswordStoresUserLogsInToImAndOpensMain() throws Exception {
        // The account exists on the backend before the screen opens.
        TestBackend.register("13900006702", "secret1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edit_login_account, "13900006702");
        type(login, R.id.edit_login_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password is answered by the server, so the wait is on its toast; afterwards
        // the stored login type is LOGIN_TYPE_FAIL.
        TestBackend.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.LOGIN_TYPE_FAIL, loginType(login));

        type(login, R.id.edit_login_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();

        // peekNextStartedActivity leaves the intent queued, so assertStarted can still take it.
        TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        assertEquals("13900006702", CommonUtils.getUserInfo(login).getMobile());
        assertEquals(LoginActivity.LOGIN_TYPE_OK, loginType(login));
        assertEquals("13900006702", JMessageClient.getMyInfo().getUserName());
        // The password is not kept in preferences; a missing key reads as "".
        assertEquals("", CommonUtils.getSharedPreferences(login, login.getString(R.string.password)));
    }

    @Test
    public void registerWithSmsCodeOpensFinishRegister() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.edit_login_account, "13900006703");
        // The button turns disabled once the code request has gone out, and the wait uses that as
        // the sign that the server holds a code for this mobile.
        register.findViewById(R.id.btn_get_auth_code).performClick();
        TestBackend.await(() -> !register.findViewById(R.id.btn_get_auth_code).isEnabled());
        // The code is read from the server's own record, so the test needs no SMS.
        type(register, R.id.edit_auth_code, TestBackend.SERVER.smsCode("13900006703"));
        type(register, R.id.edit_pwd, "secret1");
        // The mismatch toast is checked right after the click, without waiting, so this check
        // happens on the screen itself.
        type(register, R.id.edit_repwd, "secret2");
        register.findViewById(R.id.btn_register_register).performClick();
        assertEquals(register.getString(R.string.twice_different), ShadowToast.getTextOfLatestToast());

        type(register, R.id.edit_repwd, "secret1");
        register.findViewById(R.id.btn_register_register).performClick();

        TestBackend.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertStarted(register, FinishRegisterActivity.class);
        // Registering creates the server user and signs the IM client in under the mobile as user
        // name.
        assertNotNull(TestBackend.SERVER.user("13900006703"));
        assertEquals(LoginActivity.LOGIN_TYPE_OK, loginType(register));
        assertEquals("13900006703", JMessageClient.getMyInfo().getUserName());
        assertEquals("", CommonUtils.getSharedPreferences(register, register.getString(R.string.password)));
    }

    @Test
    public void finishRegisterSendsAddressSexBirthdayAndSituation() throws Exception {
        // A plain activity serves only as the context for TestBackend.signIn, because
        // FinishRegisterActivity is opened directly.
        Activity any = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(any, "13900006704");
        FinishRegisterActivity finish = Robolectric.setupActivity(FinishRegisterActivity.class);

        finish.findViewById(R.id.img_select_address).performClick();
        // The click must start the address picker. The picker is built from that very intent,
        // waits until tv_address has text, and confirms with tvRight. Its result intent is then
        // fed back to the screen under the same request intent.
        Intent pick = shadowOf(finish).getNextStartedActivity();
        MyInfoAddressActivity picker = Robolectric.buildActivity(MyInfoAddressActivity.class, pick).setup().get();
        TestBackend.await(() -> ((TextView) picker.findViewById(R.id.tv_address)).length() > 0);
        picker.findViewById(R.id.tvRight).performClick();
        shadowOf(finish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        finish.findViewById(R.id.rb_myinfo_baby_female).performClick();
        finish.findViewById(R.id.tv_myinfo_birthday).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2020, 2, 5) is 5 March, which the server must
        // store as "2020-03-05".
        dialog.updateDate(2020, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the dialog's button before typing and submitting.
        shadowOf(Looper.getMainLooper()).idle();
        type(finish, R.id.ed_myinfo_baby_situation, "likes parks");
        type(finish, R.id.ed_myinfo_nickname, "Mum Chen");
        finish.findViewById(R.id.btn_submit).performClick();

        TestBackend.await(() -> shadowOf(finish).peekNextStartedActivity() != null);
        assertStarted(finish, MainActivity.class);
        // Holds the SERVER lock while reading the stored user's fields.
        synchronized (TestBackend.SERVER) {
            Model.User u = TestBackend.SERVER.user("13900006704");
            // The address text comes from the picker's coordinates. Latitude and longitude are
            // stored separately as strings, and choosing the female button stores babySex 1.
            assertEquals("Near 30.6586,104.0647", u.address);
            assertEquals("30.6586", u.latitude);
            assertEquals("104.0647", u.longitude);
            assertEquals(Integer.valueOf(1), u.babySex);
            assertEquals("2020-03-05", u.babyBirthday);
            assertEquals("likes parks", u.babyCondition);
            assertEquals("Mum Chen", u.nickname);
        }
    }

    @Test
    public void completeRegisterPicksAddressAndBirthdayThenOpensMain() throws Exception {
        Activity any = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(any, "13900006708");
        CompleteRegister complete = Robolectric.setupActivity(CompleteRegister.class);

        complete.findViewById(R.id.tv_complete_register_address).performClick();
        Intent pick = assertStarted(complete, MyInfoAddressActivity.class);
        // Here the picker's answer is built by hand with the extras location, longitude and
        // latitude, instead of running the picker.
        shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("location", "Park Road")
                .putExtra("longitude", "104.0647").putExtra("latitude", "30.6586"));
        complete.findViewById(R.id.btn_complete_gerister_birthday).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2020, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(complete, R.id.ed_complete_register_nickname, "Dad Wu");
        type(complete, R.id.ed_complete_register_baby_situation, "shy");
        complete.findViewById(R.id.btn_complete_register_complete).performClick();

        TestBackend.await(() -> shadowOf(complete).peekNextStartedActivity() != null);
        assertStarted(complete, MainActivity.class);
        synchronized (TestBackend.SERVER) {
            Model.User u = TestBackend.SERVER.user("13900006708");
            // The address is the location extra exactly as sent.
            assertEquals("Park Road", u.address);
            assertEquals("30.6586", u.latitude);
            assertEquals("104.0647", u.longitude);
            assertEquals("2020-03-05", u.babyBirthday);
        }
    }

    @Test
    public void resetPasswordWithSmsCodeLetsTheNewPasswordLogIn() throws Exception {
        // The account starts with oldpass1, so a later login with newpass1 can only succeed after
        // the reset.
        TestBackend.register("13900006705", "oldpass1");
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
        type(forget, R.id.edit_login_account, "13900006705");
        forget.findViewById(R.id.btn_get_auth_code).performClick();
        TestBackend.await(() -> !forget.findViewById(R.id.btn_get_auth_code).isEnabled());
        type(forget, R.id.edit_auth_code, TestBackend.SERVER.smsCode("13900006705"));
        type(forget, R.id.edit_pwd, "newpass1");
        type(forget, R.id.edit_repwd, "newpass1");
        forget.findViewById(R.id.btn_register_register).performClick();

        // Waits until the server record holds the new password, then until the screen finishes,
        // before checking the success toast.
        TestBackend.await(() -> {
            synchronized (TestBackend.SERVER) {
                return "newpass1".equals(TestBackend.SERVER.user("13900006705").password);
            }
        });
        TestBackend.await(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Logs in through the backend route directly; status 1 is the success value, the same one
        // upload in AlbumTest requires.
        assertEquals(1, TestBackend.call(null, "Public/login", "username", "13900006705", "password", "newpass1",
                "registrationID", "").getIntValue("status"));
    }

    @Test
    public void wechatLoginWithoutMobileBindsAPhoneThenOpensMain() {
        // Both properties are set before the screen opens and are cleared in clearSignIn. The
        // token must end up on the server user that this flow binds.
        System.setProperty("childtravel.signin.nickname", "WxParent");
        System.setProperty("childtravel.signin.token", "wx-token-6706");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Drops any WeChat account stored by an earlier run before the click.
        new Wechat(login).removeAccount();
        login.findViewById(R.id.btn_weixin_login).performClick();
        TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // No server user has this token and a mobile yet, so the login screen must open
        // WXPhoneActivity rather than MainActivity.
        Intent next = assertStarted(login, WXPhoneActivity.class);

        WXPhoneActivity bind = Robolectric.buildActivity(WXPhoneActivity.class, next).setup().get();
        // On this screen edit_auth_code takes the phone number and edit_pwd takes the SMS code.
        // Submitting before a code was requested gives input_identifying_code.
        type(bind, R.id.edit_auth_code, "13900006706");
        bind.findViewById(R.id.btn_register_register).performClick();
        assertEquals(bind.getString(R.string.input_identifying_code), ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.btn_get_auth_code).performClick();
        TestBackend.await(() -> !bind.findViewById(R.id.btn_get_auth_code).isEnabled());
        type(bind, R.id.edit_pwd, TestBackend.SERVER.smsCode("13900006706"));
        bind.findViewById(R.id.btn_register_register).performClick();

        TestBackend.await(() -> shadowOf(bind).peekNextStartedActivity() != null);
        assertStarted(bind, MainActivity.class);
        // Binding stores the WeChat token on the user for the chosen mobile.
        assertEquals("wx-token-6706", TestBackend.SERVER.user("13900006706").token);
        assertEquals(LoginActivity.LOGIN_TYPE_OK, loginType(bind));
    }

    @Test
    public void qqLoginWithBoundMobileOpensMain() throws Exception {
        TestBackend.register("13900006707", "secret1");
        // The token is put on an existing user under the lock, so the QQ sign-in finds a bound
        // mobile and skips the binding screen.
        synchronized (TestBackend.SERVER) {
            TestBackend.SERVER.user("13900006707").token = "qq-token-6707";
        }
        System.setProperty("childtravel.signin.token", "qq-token-6707");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Drops any QZone account stored earlier, as the WeChat test does for its platform.
        new QZone(login).removeAccount();
        login.findViewById(R.id.btn_qq_login).performClick();

        TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        assertEquals("13900006707", CommonUtils.getUserInfo(login).getMobile());
        assertEquals(LoginActivity.LOGIN_TYPE_OK, loginType(login));
    }

    /**
     * Sets the text directly with no key events, which is enough for screens that read the field
     * when clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String loginType(Activity activity) {
        // Reads the login_type key; "" means it was never written.
        return CommonUtils.getSharedPreferences(activity, activity.getString(R.string.login_type));
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // start in turn. The intent is returned so a test can build the next screen from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
