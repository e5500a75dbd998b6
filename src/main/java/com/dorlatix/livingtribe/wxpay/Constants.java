/*
 * Groups the WeChat pay and QQ login settings as static final strings; APP_ID is read both when
 * registering with WeChat and when handling pay callbacks.
 */
package com.dorlatix.livingtribe.wxpay;

/**
 * 常量
 */
public class Constants {

    // -----------微信支付信息-------------------
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
    // 微信商户的API密钥
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";

    // -------------QQ登录信息-------------------
    public static final String QQ_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_KEY = "YOUR_QQ_APP_KEY";

}
