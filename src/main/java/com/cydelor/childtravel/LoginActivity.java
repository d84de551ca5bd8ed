/*
 * Signs a user in either with a phone number and password or through WeChat or QZone
 * authorization, then opens the main screen. Phone login validates the fields in checkLogin and
 * posts them in setLogin. On success it stores the returned user data and a login_type flag in
 * shared preferences, sets a JPush alias and finally signs into JMessage in JLogin. Third-party
 * login runs authorize, receives the profile in onComplete and posts it through setData, which
 * either asks for a phone number or follows the same path into MainActivity and JLogin. ShareSDK
 * is started in onCreate and stopped in onDestroy, and UIHandler messages are shown as toasts by
 * handleMessage.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.bean.LoginSuccessBean;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.BaseUIListener;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.tauth.Tencent;

import io.jchat.android.tools.HandleResponseCode;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as its own Handler.Callback for UIHandler messages and as the PlatformActionListener that
 * ShareSDK reports authorization results to.
 */
public class LoginActivity extends Activity implements Handler.Callback, PlatformActionListener {
    

    /**
     * Message codes read by handleMessage; authorize sends MSG_USERID_FOUND and login sends
     * MSG_LOGIN.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    
    protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
    protected static final int RETURN_NICKNAME_UID = 1;


    private EditText edit_login_account;
    private EditText edit_login_password;
    private Button btn_register;
    private Button btn_login;
    private Button btn_qq_login;
    private Button btn_weixin_login;
    Tencent mTencent;
    private TextView tv_login_forget_password;
    private ImageView btnLeft = null;
    private TextView tvTitle = null;
    private TextView tvRight = null;
    /**
     * Values written under the login_type preference key: LOGIN_TYPE_OK after a successful login,
     * LOGIN_TYPE_FAIL after a failed request or a failed IM login.
     */
    public static String LOGIN_TYPE_OK  = "1";
    public static String LOGIN_TYPE_FAIL  = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Registers this activity with the shared ComponentsManager before the SDK starts and the
        // views are bound.
        ComponentsManager.getComponentManager().pushComponent(this);
        // ShareSDK has to be initialized before any click calls getPlatform; onDestroy calls
        // stopSDK to match.
        ShareSDK.initSDK(this);
        initViews();
    }

    private void initViews() {
        btnLeft = (ImageView)findViewById(R.id.btnLeft);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvRight = (TextView)findViewById(R.id.tvRight);
        tvTitle.setText(R.string.login);
        tvRight.setText(R.string.register);
        edit_login_account = (EditText)findViewById(R.id.edit_login_account);
        edit_login_password = (EditText)findViewById(R.id.edit_login_password);
        btn_register = (Button)findViewById(R.id.btn_register);
        btn_login = (Button)findViewById(R.id.btn_login);
        btn_qq_login = (Button)findViewById(R.id.btn_qq_login);
        btn_weixin_login = (Button)findViewById(R.id.btn_weixin_login);
        tv_login_forget_password = (TextView)findViewById(R.id.tv_login_forget_password);
        // Every clickable view shares the one listener, which dispatches on the view id.
        btnLeft.setOnClickListener(listener);
        tvRight.setOnClickListener(listener);
        btn_register.setOnClickListener(listener);
        btn_login.setOnClickListener(listener);
        btn_qq_login.setOnClickListener(listener);
        btn_weixin_login.setOnClickListener(listener);
        tv_login_forget_password.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_weixin_login:
                Platform wechat = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
                // A valid platform still holds an earlier authorization; removeAccount discards it
                // before authorize runs on a new platform object, which then registers this
                // activity as its listener itself.
                if (wechat.isValid()) {
                    wechat.removeAccount();
                    wechat.setPlatformActionListener(LoginActivity.this);
                }
                authorize(new Wechat(LoginActivity.this));
                break;
            case R.id.btn_qq_login:
                Platform qzone = ShareSDK.getPlatform(LoginActivity.this, QZone.NAME);
                if (qzone.isValid()) {
                    qzone.removeAccount();
                    qzone.setPlatformActionListener(LoginActivity.this);
                }
                authorize(new QZone(LoginActivity.this));
                break;
            case R.id.btn_login:
                checkLogin();
                break;
            case R.id.btn_register:
                // The register button and the title bar's right text both open RegisterActivity.
                startActivity(new Intent(getApplicationContext(),RegisterActivity.class));
                break;
            case R.id.tvRight:
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
                break;
            case R.id.tv_login_forget_password:
                startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
                break;
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
            }
            
        }};

    // 执行授权,获取用户信息
    private void authorize(Platform plat) {
        // 判断指定平台是否已经完成授权
        if(plat.isValid()) {
            // With a stored user id no network request is made: the activity only posts
            // MSG_USERID_FOUND and then MSG_LOGIN through login, each of which handleMessage shows
            // as a toast.
            String userId = plat.getDb().getUserId();
            if(!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat.getName(), userId, null);
                return;
            }
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
    }

    // 通知界面进行登录
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        // Wraps only the platform name in a MSG_LOGIN message and posts it through UIHandler,
        // which delivers it to handleMessage.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the returned intent to the Tencent SDK so its login result reaches a
        // BaseUIListener; requestCode and resultCode are not inspected.
        Tencent.handleResultData(data, new BaseUIListener(getApplicationContext()));
    }
    
    public void checkLogin() {
        // Checks run in order and stop at the first failure, each with its own toast: empty
        // account, malformed phone number, empty password. The pattern accepts an optional leading
        // 0 and then 11 digits starting with 13, 145–149, 15 except 154, 162/165/166/167, 170–178,
        // 18 or 19. For example, 13812345678 and 013812345678 pass, while 15412345678 and the
        // 10-digit 1381234567 fail.
        if (TextUtils.isEmpty(edit_login_account.getText().toString().trim())) {
            CommonUtils.showToast(this, getString(R.string.photo_number_null));
        } else if (!CommonUtils.validInput(edit_login_account.getText().toString().trim(),
                "^0{0,1}(13[0-9]|14[5-9]|15[^4]|16[2567]|17[0-8]|18[0-9]|19[0-9])[0-9]{8}$")){
            CommonUtils.showToast(this, getString(R.string.phone_error));
        }else if (TextUtils.isEmpty(edit_login_password.getText().toString().trim())) {
            CommonUtils.showToast(this, getString(R.string.paw_null));
        } else {            
            // Both values are trimmed, so surrounding spaces in the password are dropped before
            // sending, matching the emptiness check above.
            String username = edit_login_account.getText().toString().trim();
            String password = edit_login_password.getText().toString().trim();
            setLogin(this, username, password);           
        }
    }

    public void setLogin(final Activity context, final String username, final String password) {
        // The path is relative, and registrationID is always sent as an empty string.
        String url = "?s=/App/Public/login.html";
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("registrationID", "");
        final AsyncHttpRequest client = new AsyncHttpRequest(context);
        client.showProgressDialog();
        // Cookies are cleared before setCookie runs, so the login request starts without cookie
        // state left by an earlier request.
        client.clearCookie();
        client.setCookie();
        client.post(url, params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                client.closeProgressDialog();
                try {
                    // A response that HttpRequestResult marks as an error is still parsed as a
                    // StatusBean to read its message. login_type is set to LOGIN_TYPE_FAIL unless
                    // that message contains the login-success text, and the message is then shown
                    // as a toast.
                    if (HttpRequestResult.isError(response)) {
                        HttpRequestResult.parseError(context, response);
                        StatusBean bean = JSON.parseObject(response, StatusBean.class);
                        if (bean.getMessage()!=null && !bean.getMessage().contains("登录成功")) {
                            CommonUtils.saveSharedPreferences(context, context.getString(R.string.login_type), LOGIN_TYPE_FAIL);
                        }
                        CommonUtils.showToast(LoginActivity.this, bean.getMessage());
                    } else {
                        // On success the data is saved, login_type becomes LOGIN_TYPE_OK and the
                        // im value becomes the JPush alias before MainActivity opens. This
                        // activity is finished before JLogin starts, so the IM login completes
                        // after the screen is gone, and its callback still writes preferences
                        // through this activity.
                        LoginSuccessBean status = JSON.parseObject(response, LoginSuccessBean.class);
                        CommonUtils.saveUserInfo(LoginActivity.this, status.getData());
                        CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.login_type), LOGIN_TYPE_OK);
                        JPushInterface.setAlias(LoginActivity.this, status.getData().getIm(),
                                callback); 
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                        JLogin(status.getData(),getString(R.string.im_password),client,username,password);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from a null data field lands here and shows
                    // only the server-error toast; no login_type is written.
                    CommonUtils.showToast(context, context.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                client.closeProgressDialog();
                // A transport failure also records LOGIN_TYPE_FAIL before HttpRequestResult
                // reports the error.
                CommonUtils.saveSharedPreferences(context, context.getString(R.string.login_type), LOGIN_TYPE_FAIL);
                HttpRequestResult.onError(context, statusCode, response, error);
            }
        });

    }
    public void JLogin( final LoginSuccessDataBean bean,String imPassword, final AsyncHttpRequest client,final String username, final String userPassword){
        String IMNumber ="";
        // The IM account is the im field when it is non-empty, otherwise the mobile number; e.g.
        // im "" and mobile "13812345678" signs in as 13812345678. Both callers pass the same
        // R.string.im_password as the IM password.
        if (bean.getIm()!= null && !TextUtils.isEmpty(bean.getIm())) {
            IMNumber = bean.getIm();
        }else{
            IMNumber = bean.getMobile();
        }
        JMessageClient.login(IMNumber, imPassword, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                // Status 0 means the JMessage login succeeded; only then are the session id, user
                // info and username saved, with login_type LOGIN_TYPE_OK.
                if (status == 0) {
                    client.closeProgressDialog();
                    CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.TSKSESSID), bean.getTSKSESSID());
                    CommonUtils.saveUserInfo(LoginActivity.this, bean);
                    CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.login_type), LOGIN_TYPE_OK);
                    CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.username), username);
                    Log.d("zz", "极光登录成功"+desc);
                } else {
                    Log.d("zz", "极光登录失败"+desc);
                    // The second write replaces the first, so login_type ends as LOGIN_TYPE_FAIL;
                    // the status code is then passed to HandleResponseCode.
                    CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.login_type), LOGIN_TYPE_OK);
                    CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.login_type), LOGIN_TYPE_FAIL);
                    client.closeProgressDialog();
                    HandleResponseCode.onHandle(getApplicationContext(), status, false);
                }
            }
        });
    }
    /**
     * Shared alias callback for setLogin and setData; it only logs the alias that JPush reports.
     */
    TagAliasCallback callback = new TagAliasCallback() {

        @Override
        public void gotResult(int arg0, String alias, Set<String> arg2) {
            Log.d("zz", "极光别名"+alias);

        }
    };

    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onComplete(final Platform platform, int action,final HashMap<String, Object> res) {
        //打印授权后的一些账号信息  
        Log.d("zz", "onComplete="+res.toString());  
        Log.d("zz", "onComplete="+platform.getName());  
        // The profile is handled on the UI thread, where setData builds the request and may start
        // activities.
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // QZone sends gender as text: "男" becomes sex "1" and anything else becomes "0",
                // with the platform's access token sent as token. Any other platform, here WeChat,
                // passes its sex value unchanged and its unionid as token.
                if (platform.getName().equals("QZone")) {
                    if (res.get("gender").toString().equals("男")) {
                        setData(res.get("nickname").toString(),"1",platform.getDb().getToken());
                    }else{
                        setData(res.get("nickname").toString(),"0",platform.getDb().getToken());
                    }
                }else{
                    setData(res.get("nickname").toString(),res.get("sex").toString(),res.get("unionid").toString());
                    Log.d("zz", "WX");
                }

            }});

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each case only logs and shows a toast; returning false reports the message as not
        // handled.
        switch(msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(this, "用户信息已存在，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
                Log.d("zz", "正在跳转");
            }
            break;
            case MSG_LOGIN: {
                Log.d("zz", "登录");
                String text = "登录";
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                System.out.println("---------------");
            }
            break;
            case MSG_AUTH_CANCEL: {
                Log.d("zz", "授权操作已取消");
                Toast.makeText(this, "R.string.auth_cancel", Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_CANCEL--------");
            }
            break;
            case MSG_AUTH_ERROR: {
                Log.d("zz", "授权操作遇到错误，请阅读Logcat输出");
                Toast.makeText(this, "R.string.auth_error", Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_ERROR--------");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Log.d("zz", "授权成功，正在跳转登录操作…");
                Toast.makeText(this, "R.string.auth_complete", Toast.LENGTH_SHORT).show();
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        // Stops ShareSDK before the activity is torn down, pairing with initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    
    public void setData(String nickname,String sex,String token){
        // Sends the third-party profile to the server; unlike setLogin, no progress dialog is
        // opened and cookies are not cleared first.
        String url = "?s=/App/Public/w_thirdLoad.html";
        RequestParams params = new RequestParams();
        params.put("nickname",nickname);
        params.put("sex", sex);
        params.put("token", token);
        final AsyncHttpRequest client = new AsyncHttpRequest(this);
        client.setCookie();
        client.post( url,params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                client.closeProgressDialog();
                // Error responses are only reported, and the user stays on this screen.
                if (HttpRequestResult.isError(response)) {
                    HttpRequestResult.parseError(LoginActivity.this, response);
                } else {
                    LoginSuccessBean status = JSON.parseObject(response, LoginSuccessBean.class);
                    // The session id is saved before the mobile check, so both branches keep it.
                    CommonUtils.saveSharedPreferences(LoginActivity.this, LoginActivity.this.getString(R.string.TSKSESSID),
                            status.getData().getTSKSESSID());
                    CommonUtils.showToast(LoginActivity.this, status.getMessage());
                    CommonUtils.saveUserInfo(LoginActivity.this, status.getData());
                    // An account with no mobile number is sent to WXPhoneActivity to supply one.
                    // Otherwise login completes as in setLogin, with the mobile number as the
                    // JPush alias and an empty username and password passed to JLogin, which then
                    // stores an empty username.
                    if (TextUtils.isEmpty(status.getData().getMobile())) {
                        startActivity(new Intent(LoginActivity.this,WXPhoneActivity.class));
                        finish();
                    }else{
                        Log.d("zz", status.getData().getMobile());
                        CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.login_type), LOGIN_TYPE_OK);
                        CommonUtils.saveUserInfo(LoginActivity.this, status.getData());
                        JPushInterface.setAlias(LoginActivity.this, status.getData().getMobile(),
                                callback);
                        startActivity(new Intent(LoginActivity.this,MainActivity.class));
                        finish();
                        JLogin(status.getData(),getString(R.string.im_password),client,"", "");
                    }
                    finish();
                    }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                // Failures are reported by HttpRequestResult only; unlike setLogin, login_type is
                // not changed.
                HttpRequestResult.onError(LoginActivity.this, statusCode,
                        response, error);
            }
        });
    }

}
