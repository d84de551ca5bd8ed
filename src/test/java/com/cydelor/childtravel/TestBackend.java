/*
 * Starts one HTTP backend on loopback when the class is first used and publishes its base URL in
 * the childtravel.server system property. It also gives tests three things: direct form-posted
 * calls for setup, registration with the SMS code the backend keeps, and sign-in that stores the
 * user in the app's preferences. await pumps the Robolectric main looper so the app's callbacks
 * run while backend threads answer.
 */
package com.cydelor.childtravel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.utils.CommonUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import childtravel.backend.BackendServer;

/**
 * Test helper: one backend replacement on loopback for the whole test run, the app pointed at it
 * through the childtravel.server setting, and waits for the app's answers on the main looper.
 */
public final class TestBackend {
    /**
     * Static, so it starts once per JVM and is shared by every test class; nothing shown ever
     * stops it.
     */
    public static final BackendServer SERVER = start();

    /** Starts on the port of the childtravel.server setting that the build gives, or on a free one. */
    private static BackendServer start() {
        // The setting must name a port. Port 0 asks for any free one, while a URL without a port
        // gives -1, which the socket address rejects.
        String address = System.getProperty("childtravel.server", "http://127.0.0.1:0/qin/");
        BackendServer server = BackendServer.start(java.net.URI.create(address).getPort());
        // Overwrites the setting with the bound address, e.g. port 0 becomes the real port chosen
        // by the system.
        System.setProperty("childtravel.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper, where the app's HTTP answers arrive, until the condition holds. */
    public static void await(BooleanSupplier done) {
        // Ten-second deadline. The condition is checked only after each idle, so callbacks already
        // posted run first, and the 20 ms sleep gives backend threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Calls the backend directly, for a test's setup: url-encoded params in pairs. */
    public static JSONObject call(String session, String route, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Params alternate between name and value; an odd count throws an
        // ArrayIndexOutOfBoundsException. Only values are encoded, e.g. "password","a b" gives
        // "password=a+b".
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // "Public/login" becomes baseUrl + "index.php?s=/App/Public/login.html".
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "index.php?s=/App/" + route + ".html")
                .openConnection();
        // Sending a body makes HttpURLConnection use POST.
        c.setDoOutput(true);
        if (session != null) {
            // TSKSESSID is the only cookie the backend reads a session from.
            c.setRequestProperty("cookie", "TSKSESSID=" + session);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for 404 and 500 answers, so a failed call fails the
        // test rather than being parsed.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new user with an SMS code, as the register screen does; returns its session. */
    public static String register(String mobile, String password) throws Exception {
        // Requests a type-0 code so that the backend stores one for smsCode to read back.
        call(null, "Sms/sendCode", "mobile", mobile, "type", "0");
        return call(null, "Public/register", "username", mobile, "password", password,
                "code", SERVER.smsCode(mobile), "registrationID", "")
                .getJSONObject("data").getString("TSKSESSID");
    }

    /** Registers the user and leaves the app logged in as it, as a password login does. */
    public static String signIn(Context context, String mobile) throws Exception {
        // Registration and login each give a session; the login's is returned.
        String session = register(mobile, "secret1");
        LoginSuccessDataBean user = call(null, "Public/login", "username", mobile, "password", "secret1",
                "registrationID", "").getJSONObject("data").toJavaObject(LoginSuccessDataBean.class);
        CommonUtils.saveUserInfo(context, user);
        // Also marks the login type as done, which SystemMessageTest.as does not do.
        CommonUtils.saveSharedPreferences(context, context.getString(R.string.login_type), LoginActivity.LOGIN_TYPE_OK);
        return user.getTSKSESSID();
    }
}
