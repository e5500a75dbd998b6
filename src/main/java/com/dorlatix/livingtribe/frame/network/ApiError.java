/*
 * Carries a failed server answer as a Volley error, keeping the request that produced it and
 * exposing the answer's error code and message; the error's own message is the server's errmsg.
 */
package com.dorlatix.livingtribe.frame.network;

import com.android.volley.VolleyError;

/**
 * 服务器返回的 API 错误（errcode 不为 0），带着出错的请求以便重新发送
 */
public class ApiError extends VolleyError {
    private ApiRequest mApiRequest;
    private ApiMsg mApiMsg;

    public ApiError(ApiRequest apiRequest, ApiMsg apiMsg) {
        super(apiMsg.getErrmsg());
        mApiRequest = apiRequest;
        mApiMsg = apiMsg;
    }

    public ApiRequest getApiRequest() {
        return mApiRequest;
    }

    public int getErrcode() {
        return mApiMsg.getErrcode();
    }

    public String getErrmsg() {
        return mApiMsg.getErrmsg();
    }
}
