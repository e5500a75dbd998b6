/*
 * Reuses WXCallbackActivity as it is, adding no members of its own.
 */
package com.dorlatix.livingtribe.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
