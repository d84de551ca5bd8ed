/*
 * Supplies a table of user-facing texts keyed by status code strings.
 */
package com.cydelor.childtravel.http;

import java.util.HashMap;

public class StatusCode {

    /**
     * Builds a new map on every call, so callers may change the result freely. Keys are decimal
     * strings such as "408".
     */
    public static HashMap<String, String> statusCode(){
        HashMap<String, String> statusCode = new HashMap<String, String>();
        statusCode.put("0", "远程服务器异常");
        statusCode.put("1", "请求成功");
        statusCode.put("2", "暂无数据");
        statusCode.put("3", "登录异常");
        statusCode.put("100", "网络异常");
        statusCode.put("404", "远程服务器异常");
        statusCode.put("408", "连接超时");
        statusCode.put("500", "远程服务器异常");
        return statusCode;
    }
}
