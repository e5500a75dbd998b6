package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng social's WXCallbackActivity (not the real SDK): the screen WeChat opens
 * after a share or login. There is no WeChat here to answer, so it only closes itself, as the
 * real one does once it has passed the answer on.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
