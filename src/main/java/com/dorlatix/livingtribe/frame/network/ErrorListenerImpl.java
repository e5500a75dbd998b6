/*
 * Sorts Volley failures into three paths. Parse errors are only logged, ApiError goes to
 * onApiError, and any other error is checked for a response. With no response, a connection
 * failure is logged; a status other than 200 goes to onNetworkError; a 200 whose body is an API
 * message becomes an ApiError with no request attached. onApiError handles errcode 40005 by
 * clearing the stored cookie and calling autoLogin, which re-adds the failed request through
 * MyVolley after a successful login.
 */
package com.dorlatix.livingtribe.frame.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.personal.LoginFragment;
import com.dorlatix.livingtribe.utils.Logger;

import java.io.UnsupportedEncodingException;

/**
 * 出错处理类
 */
public class ErrorListenerImpl implements Response.ErrorListener{

    public static final String TAG="ErrorListenerImpl";

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError instanceof ParseError) {//数据解析错误
            volleyError.printStackTrace();
            Logger.d(TAG,"数据解析出错 !!!");
        }else if (volleyError instanceof  ApiError){//API 错误
            this.onApiError((ApiError)volleyError);
        }else{
            Logger.d(TAG,"volleyError message=" + volleyError.getMessage());
            NetworkResponse response = volleyError.networkResponse;//网络连接错误
            if (response!=null) {
                Logger.d(TAG,"response.statusCode=" + response.statusCode);
                // A status of 200 is still examined, because its body may hold an API message.
                if (response.statusCode !=200) {
                    this.onNetworkError(volleyError);
                }else{
                    try {
                        String jsonString = new String(response.data, "utf-8");
                        if (ApiMsg.isApiMsg(jsonString)) {
                            ApiMsg apiMsg = new Gson().fromJson(jsonString,ApiMsg.class);
                            // No request is attached here, so a 40005 on this path clears the
                            // cookie and logs in again, but autoLogin has nothing to resend.
                            ApiError apiError = new ApiError(null,apiMsg);
                            this.onApiError(apiError);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Logged after the body is checked, whether or not the body was an API
                    // message.
                    Logger.d(TAG,"服务端返回数据异常，请联系服务端开发人员!");
                }
            }else{
                Logger.d(TAG,"无法连接至服务器,请检查网络连接!");
            }
        }
    }

    public void onNetworkError(VolleyError volleyError) {
        // Relies on networkResponse being non-null, which the call in onErrorResponse guarantees.
        // Statuses other than the five listed are not logged.
        switch (volleyError.networkResponse.statusCode) {
            case 400://错误的请求，请确保请求参数合法	err- the request is invalid
            Logger.d(TAG,"错误的请求，请确保请求参数合法");
                break;
            case 401://未授权，需要授权认证
                Logger.d(TAG,"未授权，需要授权认证");
                break;
            case 403://	禁止访问，请联系管理员
                Logger.d(TAG,"禁止访问，请联系管理员");
                break;
            case 404://	请检查URL地址是否正确!
                Logger.d(TAG,"请检查URL地址是否正确!");
                break;
            case 500://	服务端出错，请确保请求参数合法!
                Logger.d(TAG,"服务端出错，请确保请求参数合法!");
                break;
        }
    }

    public void onApiError(ApiError apiError) {
        Logger.d(TAG,"errcode=" + apiError.getErrcode());
        Logger.d(TAG,"errmsg=" + apiError.getErrmsg());
        switch (apiError.getErrcode()) {
        case 40005://已过期的 Session
            // The cookie is cleared before logging in, so ApiRequest.getHeaders stops sending the
            // expired one.
            MainApplication.getApp().setLoginCookie(null);
            this.autoLogin(apiError.getApiRequest());
            break;
        }
    }

    /**
     * 用户自动登录，成功后重新发送未完成的请求
     */
    public void autoLogin(final ApiRequest apiRequest) {
        Logger.d(TAG,"正在自动登陆...");
        LoginFragment.login(new LoginFragment.LoginCallbackImpl() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                super.onSuccess(userInfo);
                String cookie = MainApplication.getApp().getLoginCookie();
                Logger.d("ApiRequest","cookie present=" + (cookie != null && !cookie.isEmpty()));
                Logger.d("ApiRequest","data=" + userInfo);
                // Resends only when the login left a non-empty cookie and a request exists to
                // resend; the resent request picks up that cookie through getHeaders.
                if (cookie!=null && !cookie.isEmpty() && apiRequest!=null) {
                    Logger.d("ApiRequest", "自动登录成功，正在重新发送未完成的请求");
                    MyVolley.addRequest(apiRequest);
                }
            }
        });
    }
}
