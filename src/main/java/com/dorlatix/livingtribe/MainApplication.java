package com.dorlatix.livingtribe;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.utils.FileUtils;
import com.dorlatix.livingtribe.utils.Logger;

public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();
    private static final Logger mLog = new Logger(TAG, Log.VERBOSE);
    private static MainApplication mApp;
    private String mLoginCookie;
    private UserInfo mUserInfo;

    public static Context getAppContext() {
        return mApp;
    }
    public static MainApplication getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        SDKInitializer.initialize(getApplicationContext());
    }

    public String getLoginCookie() {
        if (mLoginCookie == null){
            mLoginCookie = FileUtils.getPref("login_cookie");
        }
        return mLoginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        mLoginCookie = loginCookie;
        if (loginCookie == null){
            FileUtils.removePref("login_cookie");
        }
        else{
            FileUtils.savePref("login_cookie", loginCookie);
        }
    }

    public UserInfo getUserInfo() {
        if (mUserInfo == null){
            String jsonStr = FileUtils.getPref("user_info");
            if (!(jsonStr.isEmpty())){
                Gson gson = new Gson();
                mUserInfo = gson.fromJson(jsonStr, UserInfo.class);
            }
        }
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        if (userInfo == null){
            FileUtils.removePref("user_info");
        }
        else{
            Gson gson = new Gson();
            FileUtils.savePref("user_info", gson.toJson(userInfo));
        }
    }
}
