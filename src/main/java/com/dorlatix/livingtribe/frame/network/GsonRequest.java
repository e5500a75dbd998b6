/*
 * A Volley request that turns the response body into an object of a given type with Gson and hands
 * it to a listener. Every constructor ends in the last one, which picks GET when no parameters are
 * given and POST otherwise. For POST, the already form-encoded parameters are sent as the UTF-8
 * body. Volley calls parseNetworkResponse first and then deliverResponse with the parsed result.
 */
package com.dorlatix.livingtribe.frame.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 用 Gson 解析服务器返回的 json；有参数时以表单 POST 提交，没有参数时为 GET
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Type mType;
    private final String mParams;
    private final Response.Listener<T> mListener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The cast selects the Type constructor; a Class is itself a Type, so Gson accepts the
        // plain class too.
        this(url, null, (Type) clazz, listener, errorListener);
    }

    public GsonRequest(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(url, null, type, listener, errorListener);
    }

    public GsonRequest(String url, String params, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(url, params, (Type) clazz, listener, errorListener);
    }

    /**
     * @param params 已编码的表单参数 key=value&...，为 null 时发 GET 请求
     */
    public GsonRequest(String url, String params, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(params == null ? Method.GET : Method.POST, url, errorListener);
        mParams = params;
        mType = type;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        // A GET request has no parameters and so sends no body.
        if (mParams == null) {
            return null;
        }
        try {
            return mParams.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, falling back to UTF-8
            // when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = mGson.fromJson(json, mType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, so the error listener receives them instead of
            // the success listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
