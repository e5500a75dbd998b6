/*
 * Logs in with phone and password and keeps the session cookie and user info. The interactive path
 * validates the form, shows a progress dialog and goes back on success. The static login() reuses
 * the saved phone and password for automatic re-login. Both paths meet in the private login, whose
 * request first picks the cookie out of the response headers into the callback and then hands the
 * parsed user to callback.onSuccess. That method stores both values on the application object and
 * broadcasts ACTION_LOGIN_SUCCESS. logout clears the same state and the saved password.
 */
package com.dorlatix.livingtribe.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.FileUtils;
import com.dorlatix.livingtribe.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录: 手机号 + 密码. 登录成功后保存会话 cookie 和用户信息, 并发出 login_success 广播.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "LoginFragment";
    /**
     * Broadcast action that MeFragment registers for to refresh its header.
     */
    public static final String ACTION_LOGIN_SUCCESS = "login_success";

    private View mRootView;
    private EditText mPhoneView;
    private EditText mPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_login, container, false);
        findView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("登录");
    }

    public void findView(View rootView) {
        mPhoneView = (EditText) rootView.findViewById(R.id.et_login_phone);
        mPasswordView = (EditText) rootView.findViewById(R.id.et_login_password);
        // Fills in the last phone that logged in successfully.
        mPhoneView.setText(FileUtils.getPref("login_phone"));
        rootView.findViewById(R.id.btn_fragment_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mPhoneView.getText().toString().trim();
        String password = mPasswordView.getText().toString().trim();
        // Checked after trimming, so input made only of spaces counts as empty.
        if (phone.equals("") || password.equals("")) {
            showToast("手机号和密码不能为空！");
            return;
        }
        hideIME();
        showDialog("正在登录...");
        // Calling super.onSuccess first stores the cookie and user info before the page goes back.
        login(phone, password, new LoginCallbackImpl() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                super.onSuccess(userInfo);
                hideDialog();
                showToast("登录成功！");
                mActivity.goBack();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d(TAG, "登录失败: " + volleyError);
                hideDialog();
                showToast("登录失败，请检查手机号和密码！");
            }
        });
    }

    /**
     * 用保存的手机号和密码重新登录 (会话过期时由 ErrorListenerImpl.autoLogin 调用).
     */
    public static void login(LoginCallbackImpl callback) {
        String phone = FileUtils.getPref("login_phone");
        String password = FileUtils.getPref("login_password");
        // Without a saved phone and password nothing is sent and the callback is never called.
        if (phone.equals("") || password.equals("")) {
            Logger.d(TAG, "没有保存的登录信息，无法自动登录");
            return;
        }
        // 自动登录出错只记录, 不再交给 ErrorListenerImpl, 以免再次触发自动登录
        login(phone, password, callback, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d(TAG, "自动登录失败: " + volleyError);
            }
        });
    }

    /**
     * The phone and password are saved only in the success listener, so a failed attempt keeps the
     * previous saved pair.
     */
    private static void login(final String phone, final String password, final LoginCallbackImpl callback,
                              Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        ApiRequest<UserInfo> apiRequest = new ApiRequest<UserInfo>(ApiURL.API_USER_LOGIN, params, UserInfo.class,
                new Response.Listener<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo userInfo) {
                        FileUtils.savePref("login_phone", phone);
                        FileUtils.savePref("login_password", password);
                        callback.onSuccess(userInfo);
                    }
                }, errorListener) {
            @Override
            protected Response<UserInfo> parseNetworkResponse(NetworkResponse response) {
                // 服务端以 Set-Cookie: sid=...; Path=/ 返回会话, 只保留 ';' 之前的部分
                String setCookie = response.headers.get("Set-Cookie");
                if (setCookie != null) {
                    // Volley runs parseNetworkResponse before it delivers the response to the
                    // listener, so mCookie is set by the time onSuccess stores it; without the
                    // header it stays null.
                    callback.mCookie = setCookie.split(";")[0];
                }
                // The base class turns the body into a UserInfo.
                return super.parseNetworkResponse(response);
            }
        };
        MyVolley.addRequest(apiRequest);
    }

    /**
     * 注销: 清除会话 cookie, 用户信息和保存的密码.
     */
    public static void logout() {
        // All three must be cleared together; clearing only the cookie would leave the user shown
        // as logged in.
        MainApplication.getApp().setLoginCookie(null);
        MainApplication.getApp().setUserInfo(null);
        FileUtils.removePref("login_password");
    }

    /**
     * 登录回调. onSuccess 先保存 cookie 和用户信息并发出 login_success 广播, 子类在 super.onSuccess 之后处理.
     */
    public static class LoginCallbackImpl {
        /**
         * Set only by the request's parseNetworkResponse; a callback object should serve a single
         * login call.
         */
        private String mCookie;

        /**
         * Subclasses must call this first, or the app keeps the old login state.
         */
        public void onSuccess(UserInfo userInfo) {
            MainApplication.getApp().setLoginCookie(mCookie);
            MainApplication.getApp().setUserInfo(userInfo);
            MainApplication.getAppContext().sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
        }
    }
}
