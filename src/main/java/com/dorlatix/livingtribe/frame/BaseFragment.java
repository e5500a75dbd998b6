/*
 * Gives page fragments their host BaseActivity and shared helpers. These are a login check that
 * can push the login page, toasts, one reusable progress dialog, preference access, an error
 * listener that toasts the server's message, and hiding the soft keyboard. The host reference is
 * taken in onAttach, so every helper that goes through mActivity needs the fragment to be
 * attached. When the view is destroyed, the host's right-side title bar views are reset so the
 * next page starts blank.
 */
package com.dorlatix.livingtribe.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.frame.network.ApiError;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.personal.LoginFragment;
import com.dorlatix.livingtribe.utils.FileUtils;
import com.dorlatix.livingtribe.utils.Logger;

/**
 * 所有页面 Fragment 的基类，放在 BaseActivity 里
 */
public class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    protected Logger mLog = new Logger(getClass().getSimpleName(), Log.DEBUG);
    private ProgressDialog mDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BaseActivity; any other activity fails here with a
        // ClassCastException.
        mActivity = (BaseActivity) context;
    }

    /**
     * 本页设置的标题栏右侧文字、图片和点击事件随本页视图一起清除
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.resetRightViews();
    }

    /**
     * 是否已登录；goLogin 为 true 且未登录时打开登录页
     */
    public boolean checkLogin(boolean goLogin) {
        String cookie = MainApplication.getApp().getLoginCookie();
        // Both user info and a non-empty cookie are required; for example, stored user info with a
        // null cookie counts as logged out.
        boolean isLogin = MainApplication.getApp().getUserInfo() != null && cookie != null && !cookie.isEmpty();
        if (!isLogin && goLogin) {
            // The login page is pushed with a back-stack entry, so goBack from it returns to this
            // page.
            mActivity.switchFragment(new LoginFragment(), true);
        }
        return isLogin;
    }

    public void showToast(String msg) {
        mActivity.showToast(msg);
    }

    public void showDialog() {
        showDialog("正在加载...");
    }

    public void showDialog(String msg) {
        // One dialog is created lazily and reused; each later call only replaces its message.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public String getPref(String key) {
        return FileUtils.getPref(key);
    }

    public void savePref(String key, String value) {
        FileUtils.savePref(key, value);
    }

    public void showNetworkError() {
        showToast("网络连接失败，请检查网络");
    }

    /**
     * 出错处理：服务端拒绝请求时显示它给出的原因
     */
    public class ToastErrorListener extends ErrorListenerImpl {
        @Override
        public void onApiError(ApiError apiError) {
            super.onApiError(apiError);
            showToast(apiError.getErrmsg());
        }
    }

    public void hideIME() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
