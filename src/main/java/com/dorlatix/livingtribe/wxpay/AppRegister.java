/*
 * Registers APP_ID with the WeChat API whenever a broadcast reaches this receiver, ignoring the
 * intent.
 */
package com.dorlatix.livingtribe.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信注册
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Created without an app id, which registerApp supplies next.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		msgApi.registerApp(Constants.APP_ID);
	}
}
