/*
 * Reads the JSON text the server returns and turns failures into toast messages. isError checks
 * only the opening characters of the body for accepted status values. isLogin spots a
 * not-logged-in reply and sends the user to the login screen. parseError and onError pick a
 * message either from the server text or from StatusCode's table. Every method is static and keeps
 * no state, and each expects the raw response body string from a response handler callback.
 */
package com.cydelor.childtravel.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.im.android.api.JMessageClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.childtravel.LoginActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.utils.CommonUtils;

import java.net.SocketTimeoutException;

public class HttpRequestResult {
    /**
     * Status values the server puts in its "status" field. They match the keys "1", "2" and "3" in
     * StatusCode. These fields are not final.
     */
    public static int SUCCESS = 1;
    public static int NO_DATA = 2;
    public static int LOGIN_ERROR = 3;

    // true 表示有错误，false 表示没有错误
    public static boolean isError(String result) {
        boolean isError = true;
        if (!TextUtils.isEmpty(result)) {
            result = result.trim();
            // The match is an exact prefix, so the body must start with the status key and have no
            // space after the colon. For example, "{\"status\":2,\"message\":..." counts as
            // success, while "{ \"status\":1,..." or a body with "message" first counts as an
            // error. A null or empty body keeps the initial value of true.
            if (result.startsWith("{\"status\":1,") || result.startsWith("{\"status\":2,") || result.startsWith("{\"status\":,")) {
                isError = false;
            } else {
                isError = true;
            }
        }

        return isError;
    }

    // 未登录时跳转到登录页，始终返回 false
    public static boolean isLogin(Activity context, String result) {
        if (!TextUtils.isEmpty(result)) {
            result = result.trim();

            // A body that is not valid JSON makes the parser throw, and nothing in this method
            // catches it.
            StatusBean statusBean = JSONObject.parseObject(result, StatusBean.class);
            // All conditions must hold: the message mentions not being logged in, and the body
            // starts with status 3.
            if (statusBean.getMessage() != null && statusBean.getMessage().contains("未登录") && result.startsWith("{\"status\":3,")) {
                // 更新登录标志
                CommonUtils.saveSharedPreferences(context, context.getString(R.string.login_type), LoginActivity.LOGIN_TYPE_FAIL);
                // 退出即时通讯
                JMessageClient.logout();
                // The calling activity is finished after the login screen starts, so the caller
                // should not touch its views after this returns.
                context.startActivity(new Intent(context, LoginActivity.class));
                context.finish();
            }
        }

        return false;
    }

    public static void showMessage(Context context, String result) {
        StatusBean statusBean = JSON.parseObject(result, StatusBean.class);
        if (statusBean.getMessage() != null && !TextUtils.isEmpty(statusBean.getMessage())) {
            CommonUtils.showToast(context, statusBean.getMessage());
        }
    }

    public static void parseError(Context context, String result) {
        try {
            StatusBean statusBean = JSON.parseObject(result, StatusBean.class);
            if (null != statusBean) {
                String message = statusBean.getMessage();
                if (TextUtils.isEmpty(message)) {
                    int status = statusBean.getStatus();
                    // The numeric status is looked up as a string key; for example, status 408
                    // gives the timeout text. A status with no entry falls back to the "500" text.
                    String strStatus = StatusCode.statusCode().get("" + status);
                    if (!TextUtils.isEmpty(strStatus)) {
                        message = strStatus;
                        CommonUtils.showToast(context, message);
                    } else {
                        message = StatusCode.statusCode().get("500");
                        CommonUtils.showToast(context, message);
                    }
                } else {
                    CommonUtils.showToast(context, message);
                }
            } else {
                String message = StatusCode.statusCode().get("500");
                CommonUtils.showToast(context, message);
            }
        } catch (Exception e) {
            String message = StatusCode.statusCode().get("500");
            CommonUtils.showToast(context, message);
        }
    }

    public static void onError(Context context, int statusCode, String responseString, Throwable throwable) {
        try {
            String message = null;
            switch (statusCode) {
                // A socket timeout is reported with the "408" text and returns early, skipping the
                // message checks below.
                case 0:
                    if (throwable instanceof SocketTimeoutException) {
                        message = StatusCode.statusCode().get("408");
                        CommonUtils.showToast(context, message);
                        return;
                    }
                    // If the throwable is null or has no message, this line throws; the catch
                    // below then shows the "500" text instead.
                    if (throwable.getMessage().contains("Connection to")|| throwable.getMessage().contains("Unknown") ) {
                        message = context.getString(R.string.network_error);
                    } else {
                        message = context.getString(R.string.server_error);
                    }
                    CommonUtils.showToast(context, message);
                    break;
                // Every nonzero status code shows the same generic "500" server text.
                default:
                    message = StatusCode.statusCode().get("500");
                    CommonUtils.showToast(context, message);
                    break;

            }
        } catch (Exception e) {
            String message = StatusCode.statusCode().get("500");
            CommonUtils.showToast(context, message);
        }
    }
}
