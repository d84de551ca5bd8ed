/*
 * Wraps one AsyncHttpClient per instance, bound to a Context, for sending GET and POST requests to
 * the app's server. Relative paths get the host address put in front before sending. setCookie
 * adds a session header to the shared client, so it must run before the requests that need it. A
 * spinner dialog can be shown and closed around a request, and cancel aborts every request tied to
 * the same Context.
 */
package com.cydelor.childtravel.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

public class AsyncHttpRequest {
    private Context context;
    private ProgressDialog dialog;
    /**
     * Created in the constructor. Headers added by setCookie stay on it for every later request
     * from this instance.
     */
    private AsyncHttpClient client = null;

    public AsyncHttpRequest(Context context) {
        this.context = context;
        client = new AsyncHttpClient();
       
        // Both the connect and response timeouts are 20 000 ms, that is 1000 * 20.
        client.setConnectTimeout(1000 * 20);
        client.setTimeout(1000 * 20);
    }

    public void setCookie(){
        String tskKey = "TSKSESSID"; //唯一值(字符串)
        // Builds the cookie text as the key, then "=", then the value stored in shared preferences
        // under the TSKSESSID resource name.
        String commentPostString = tskKey + "=" + CommonUtils.getSharedPreferences(context,context.getString(R.string.TSKSESSID));
        if(TextUtils.isEmpty(commentPostString.trim())) {
            CommonUtils.showToast(context,context.getString(R.string.please_login));
        }
        // addHeader applies to every later request sent by this client, not just the next one.
        client.addHeader("cookie", commentPostString);
    }
    
    public void clearCookie(){
        // Clears the library's persisted cookie store first, then calls
        // CommonUtils.clearSharedPreferences, which setCookie reads from.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
        CommonUtils.clearSharedPreferences(context);
    }
    
    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(context, getAbsoluteUrl(url), responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(context, getAbsoluteUrl(url), params, responseHandler);
        Log.d("zz", "url="+getAbsoluteUrl(url));
    }
    
    public void showProgressDialog(){
        // Each call creates a new dialog and replaces the field, so closeProgressDialog only
        // dismisses the most recent one.
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void closeProgressDialog(){
        if(dialog !=null){
            dialog.dismiss();
            // Setting the field to null makes repeated close calls do nothing.
            dialog = null;
        }
    }
    
    public void cancel(){
        // Passing true lets running requests be interrupted. Only requests started with this same
        // Context are cancelled.
        client.cancelRequests(context, true);
    }
    
    private String getAbsoluteUrl(String url) {
        if (!url.contains("http://")) {
            url = HttpRequestAddress.HOST_ADDRESS + url;
        } 
       
        return url;
    }
    
}
