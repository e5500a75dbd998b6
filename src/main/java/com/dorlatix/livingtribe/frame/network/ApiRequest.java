/*
 * Extends GsonRequest with two additions: requests send the stored login cookie, and a response
 * body recognised as an API message with a non-zero errcode is delivered as an ApiError instead of
 * being parsed into T. Constructors take either a Class or a Type for the target, and parameters
 * as a map, a preformatted string, or none. Map parameters are turned into a query string by
 * MyVolley.mapToQueryStr first. Overloads without an error listener get a new ErrorListenerImpl,
 * which logs in again on an expired session and re-adds the failed request.
 */
package com.dorlatix.livingtribe.frame.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.dorlatix.livingtribe.MainApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于 Google gson 对服务器返回的 json 数据进行解析
 * 请求头携带登录 cookie，服务端返回 errcode 不为 0 时转为 ApiError
 */
public class ApiRequest<T> extends  GsonRequest<T>{

    public ApiRequest(String url, Class<T> clazz,
                      Response.Listener<T> listener) {
        // A fresh ErrorListenerImpl per request lets an expired-session error trigger a resend
        // even when the caller supplies no listener.
        this(url,clazz,listener,new ErrorListenerImpl());
    }

    public ApiRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, clazz, listener, errorListener);
    }

    public ApiRequest(String url, Type type, Response.Listener<T> listener) {
        this(url,type,listener,new ErrorListenerImpl());
    }

    public ApiRequest(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, type, listener, errorListener);
    }

    public ApiRequest(String url, Map<String, Object> params, Class<T> clazz,
                      Response.Listener<T> listener) {
        // The map is turned into a query string here, and the five-argument string overload does
        // the rest.
        this(url,MyVolley.mapToQueryStr(params),clazz,listener,new ErrorListenerImpl());
    }

    public ApiRequest(String url, Map<String,Object> params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, MyVolley.mapToQueryStr(params), clazz, listener, errorListener);
    }

    public ApiRequest(String url, Map<String,Object> params, Type type, Response.Listener<T> listener) {
        super(url, MyVolley.mapToQueryStr(params), type, listener,new ErrorListenerImpl());
    }

    public ApiRequest(String url, Map<String,Object> params, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, MyVolley.mapToQueryStr(params), type, listener, errorListener);
    }

    public ApiRequest(String url, String params, Class<T> clazz,
                      Response.Listener<T> listener) {
        this(url,params,clazz,listener,new ErrorListenerImpl());
    }

    public ApiRequest(String url, String params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, params, clazz, listener, errorListener);
    }

    public ApiRequest(String url, String params, Type type, Response.Listener<T> listener) {
        super(url, params, type, listener,new ErrorListenerImpl());
    }

    public ApiRequest(String url, String params, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, params, type, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The cookie is read each time headers are built, so a request re-added after autoLogin
        // goes out with the new cookie.
        String cookie = MainApplication.getApp().getLoginCookie();
        if (cookie == null) {
            // With no cookie, the parent's headers are used unchanged.
            return super.getHeaders();
        }else{
            // The new map holds only the Cookie header; any headers the parent class would supply
            // are not included.
            Map<String,String> headers = new HashMap<String,String>();
            headers.put("Cookie",cookie);
            return headers;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The body is looked at before Gson parses it, so an error answer becomes an ApiError
        // whatever type the request asks for (a list included).
        String jsonString = null;
        try {
            // Decodes using the charset named in the response headers. If that charset is
            // unsupported, jsonString stays null and is passed to ApiMsg.isApiMsg as null.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (ApiMsg.isApiMsg(jsonString)) {
            ApiMsg apiMsg = new Gson().fromJson(jsonString,ApiMsg.class);
            // A zero errcode is not treated as an error; such a body falls through to the parent's
            // parsing into T.
            if (apiMsg.getErrcode()!=0) {
                return Response.error(new ApiError(this,apiMsg));
            }
        }
        return super.parseNetworkResponse(response);
    }
}
