/*
 * Tests of HttpRequestResult's static helpers and of AsyncHttpRequest's session cookie. isError is
 * probed with answers that differ only in spacing, prefix and key order, which shows it matches
 * the start of the text rather than parsing JSON. isLogin and parseError run on a plain Activity
 * host; the cookie test signs in through TestBackend and sends a real request.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules every request rests on: the answer prefixes, the login gate and the session cookie. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void isErrorAcceptsOnlySuccessAndNoDataPrefixes() {
        // Status 1 passes, and status 2 (no data) also passes even with leading and trailing
        // whitespace.
        assertFalse(HttpRequestResult.isError("{\"status\":1,\"message\":\"ok\",\"data\":[]}"));
        assertFalse(HttpRequestResult.isError("  {\"status\":2,\"message\":\"暂无数据\",\"data\":[]}\n"));
        assertTrue(HttpRequestResult.isError("{\"status\":0,\"message\":\"密码错误\"}"));
        // A space after the colon or a different key order makes the same status count as an
        // error, so the prefix must match exactly; an empty answer is an error too.
        assertTrue(HttpRequestResult.isError("{\"status\": 1,\"message\":\"ok\"}"));
        assertTrue(HttpRequestResult.isError("{\"message\":\"ok\",\"status\":1}"));
        assertTrue(HttpRequestResult.isError(""));
    }

    @Test
    public void notLoggedInAnswerOpensTheLoginScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The login type is set to OK first so the test can see isLogin switch it to FAIL.
        CommonUtils.saveSharedPreferences(activity, activity.getString(R.string.login_type), LoginActivity.LOGIN_TYPE_OK);
        HttpRequestResult.isLogin(activity, "{\"status\":1,\"data\":[]}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Status 3 sends the host to the login screen, marks the login type failed and finishes
        // the host.
        HttpRequestResult.isLogin(activity, "{\"status\":3,\"message\":\"未登录\"}");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.LOGIN_TYPE_FAIL,
                CommonUtils.getSharedPreferences(activity, activity.getString(R.string.login_type)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parseErrorToastsTheServerMessageElseTheStatusText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HttpRequestResult.parseError(activity, "{\"status\":0,\"message\":\"密码错误\"}");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Without a message field, parseError falls back to a fixed text chosen by the status,
        // here status 3.
        HttpRequestResult.parseError(activity, "{\"status\":3}");
        assertEquals("登录异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSessionTravelsAsCookieToTheConfiguredServer() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TestBackend.signIn(activity, "13800000001");
        // A one-element array lets the anonymous handler hand the answer back; it stays null until
        // a callback runs.
        final String[] answer = new String[1];

        AsyncHttpRequest client = new AsyncHttpRequest(activity);
        // setCookie has to come before get so the stored TSKSESSID goes out with the request.
        client.setCookie();
        client.get("?s=/App/User/userInfo.html", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                // Failure also stores text, so the wait ends and the assertion message shows the
                // error.
                answer[0] = "failed " + error;
            }
        });
        TestBackend.await(() -> answer[0] != null);

        // The answer is the assertion message, so a failure prints what the server sent.
        assertTrue(answer[0], answer[0].startsWith("{\"status\":1,"));
        assertTrue(answer[0].contains("13800000001"));
    }
}
