/*
 * Pays for either an order or an activity signup, chosen throughout by whether ORDER_NUMBER came
 * in the intent. onCreate reads the ids, registers the WeChat API and requests the amount, which
 * arrives asynchronously and is shown and kept for the Alipay order. The WeChat button sends a
 * PayReq built from the pay id. The Alipay button runs PayTask on a worker thread and posts the
 * raw result to a main-thread handler, which maps its status and starts AliPayEntryActivity. The
 * static field points to the most recently created instance.
 */
package com.dorlatix.livingtribe.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.alipay.AliPayEntryActivity;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.NumberFormat;

/**
 * 支付页面：一个订单（ORDER_NUMBER）或一次活动报名（activityId + activityJoinId），用微信或支付宝支付。
 * The result screens close this activity through wxPayActivity.
 */
public class WXPayActivity extends Activity implements View.OnClickListener {

    private static final String ORDER_NUMBER = "ORDER_NUMBER";
    private static final int ALI_PAY_FLAG = 1;

    /**
     * Assigned in onCreate.
     */
    public static WXPayActivity wxPayActivity;

    private String mOrderNumber;
    private String mActivityId;
    private String mActivityJoinId;
    /**
     * Holds the amount as plain float text, e.g. 12.5 becomes "12.5"; it stays "" until the price
     * request succeeds.
     */
    private String mAmount = "";

    private TextView mAmountTv;
    private Button mWeChatBtn;
    private Button mAliPayBtn;
    private IWXAPI api;

    /**
     * Bound to the main looper, so startActivity runs on the UI thread although the result is
     * produced on the worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ALI_PAY_FLAG) {
                Intent intent = new Intent(WXPayActivity.this, AliPayEntryActivity.class);
                // msg.obj is the raw string returned by PayTask.pay.
                intent.putExtra("aliPayResult", toAliPayResult((String) msg.obj));
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wxpay);
        wxPayActivity = this;
        mOrderNumber = getIntent().getStringExtra(ORDER_NUMBER);
        mActivityId = getIntent().getStringExtra("activityId");
        mActivityJoinId = getIntent().getStringExtra("activityJoinId");

        // The same app id is used to create the API object and to register it.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);

        mAmountTv = (TextView) findViewById(R.id.tv_wxpay_amount);
        mWeChatBtn = (Button) findViewById(R.id.btn_wxpay_wechat);
        mAliPayBtn = (Button) findViewById(R.id.btn_wxpay_alipay);
        mWeChatBtn.setOnClickListener(this);
        mAliPayBtn.setOnClickListener(this);
        // Sent last, after the views are bound, because its callback writes mAmountTv.
        loadAmount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wxpay_wechat:
                PayReq req = new PayReq();
                req.appId = Constants.APP_ID;
                req.partnerId = Constants.MCH_ID;
                req.prepayId = getPayId();
                req.packageValue = "Sign=WXPay";
                // Nonce from the nanosecond clock; the timestamp is whole seconds since the epoch.
                req.nonceStr = String.valueOf(System.nanoTime());
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                api.sendReq(req);
                break;
            case R.id.btn_wxpay_alipay:
                // Values are quoted; total_fee is whatever mAmount holds at the moment of the
                // click.
                final String orderInfo = "out_trade_no=\"" + getPayId() + "\"&subject=\"智活部落\"&total_fee=\""
                        + mAmount + "\"";
                // PayTask.pay blocks, so it must not run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = new PayTask(WXPayActivity.this).pay(orderInfo, true);
                        // The raw result goes to the main-thread handler tagged ALI_PAY_FLAG.
                        mHandler.sendMessage(mHandler.obtainMessage(ALI_PAY_FLAG, result));
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * The order number, or the activity join id for an activity.
     */
    private String getPayId() {
        // The order number wins when both are present.
        return mOrderNumber != null ? mOrderNumber : mActivityJoinId;
    }

    /**
     * API_UPDATE_PAY_RESULT for what this screen pays: flag 0 an order, 1 an activity join.
     */
    public String getPayResultUrl() {
        // For order A1 this gives "?flag=0&id=A1"; for an activity with join id 7 it gives
        // "?flag=1&id=7".
        return ApiURL.API_UPDATE_PAY_RESULT + "?flag=" + (mOrderNumber != null ? 0 : 1)
                + "&id=" + getPayId();
    }

    /**
     * Maps the resultStatus in "resultStatus={9000};memo={...};result={...}" to what
     * AliPayEntryActivity knows.
     */
    private String toAliPayResult(String result) {
        String status = "";
        // For "resultStatus={6001};memo={};result={}" the first part matches, the text between "{"
        // and the final "}" is "6001", and the result is ALI_PAY_CANCEL; if no part matches, the
        // status stays "" and maps to ALI_PAY_FAILED.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={")) {
                status = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
        switch (status) {
            case "9000":
                return "ALI_PAY_SUCCESS";
            case "8000":
                return "ALI_PAY_UNSURE";
            case "6001":
                return "ALI_PAY_CANCEL";
            default:
                return "ALI_PAY_FAILED";
        }
    }

    private void loadAmount() {
        // Each branch asks a different endpoint, but both answers end in showAmount, and both
        // failures use the same toast.
        if (mOrderNumber != null) {
            ApiRequest<OrderTotalPrice> apiRequest = new ApiRequest<>(
                    ApiURL.API_GET_ORDER_TOTAL_PRICE + "?orderNumber=" + mOrderNumber, OrderTotalPrice.class,
                    new Response.Listener<OrderTotalPrice>() {
                        @Override
                        public void onResponse(OrderTotalPrice result) {
                            showAmount(result.totalPrice);
                        }
                    }, new AmountErrorListener());
            MyVolley.addRequest(apiRequest);
        } else {
            ApiRequest<ActivityPrice> apiRequest = new ApiRequest<>(ApiURL.API_GET_ACTIVITY_PRICE
                    + "?activityId=" + mActivityId + "&activityJoinId=" + mActivityJoinId, ActivityPrice.class,
                    new Response.Listener<ActivityPrice>() {
                        @Override
                        public void onResponse(ActivityPrice result) {
                            showAmount(result.cost);
                        }
                    }, new AmountErrorListener());
            MyVolley.addRequest(apiRequest);
        }
    }

    private void showAmount(float amount) {
        mAmount = String.valueOf(amount);
        // NumberFormat uses the default locale, so 1234.5 shows with grouping as "1,234.5", while
        // mAmount keeps the ungrouped text.
        mAmountTv.setText("￥" + NumberFormat.getInstance().format(amount));
    }

    private class AmountErrorListener extends ErrorListenerImpl {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The shared error handling runs before the toast.
            super.onErrorResponse(error);
            Toast.makeText(WXPayActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answer shape for the order total; only totalPrice is read.
     */
    public static class OrderTotalPrice {
        public float totalPrice;
    }

    /**
     * Answer shape for the activity price; only cost is read.
     */
    public static class ActivityPrice {
        public float cost;
    }
}
