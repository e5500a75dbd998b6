/*
 * Shows the result of a WeChat payment. onCreate builds the screen and hands the launching intent
 * to the WeChat API, which calls back onResp; onNewIntent does the same for later intents. onResp
 * acts only on pay responses, picking text and image by error code, and on success requests the
 * result URL held by the static WXPayActivity instance. The confirm button and the back key both
 * finish that static instance along with this screen, so both rely on it being set.
 */
package com.dorlatix.livingtribe.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.wxpay.Constants;
import com.dorlatix.livingtribe.wxpay.WXPayActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    private ImageView imageView;
    private TextView tvPayResult;
    private IWXAPI api;
    private Button btnConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wx_pay_result);
        setTitle("交易结果");
        showBackView(false);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // This must follow setContentView, because the onResp it can trigger looks up views in
        // that layout.
        api.handleIntent(getIntent(), this);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes the payment screen first so that both screens close together.
                WXPayActivity.wxPayActivity.finish();
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the launching
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type leave the screen unchanged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int code = resp.errCode;
            // The views are looked up on each pay response rather than being kept from onCreate.
            imageView = (ImageView) findViewById(R.id.imageView_result);
            tvPayResult = (TextView) findViewById(R.id.tv_pay_result);
            String msg = "";
            // Only a cancel or a general error changes the image, and other codes show failure text.
            switch (code) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "您取消了交易！";
                imageView.setImageResource(R.drawable.wx_pay_result_cancel);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                msg = "交易失败！";
                imageView.setImageResource(R.drawable.wx_pay_result_cancel);
                break;
            // On success the image stays as the layout defines it, and only this case contacts the
            // server.
            case BaseResp.ErrCode.ERR_OK:
                msg = "交易成功！";
                updatePayResult(WXPayActivity.wxPayActivity.getPayResultUrl());
                break;
            default:
                msg = "交易失败！";
                break;
            }
            tvPayResult.setText(msg);
        }
    }

    /**
     * Queues a request through MyVolley, and the outcome appears only as a toast; the parsed
     * ApiMsg is not read. On error, the base listener runs first and then the failure toast is
     * shown.
     */
    private void updatePayResult(String apiUrl) {
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<ApiMsg>(apiUrl,
                ApiMsg.class, new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg result) {
                        showToast("交易成功！ ");
                    }
                }, new ErrorListenerImpl() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        showToast("数据获取失败");
                    }
                });
        MyVolley.addRequest(apiRequest);
    }

    @Override
    public void onBackPressed() {
        // Closes the payment screen as well before the default back handling finishes this one.
        WXPayActivity.wxPayActivity.finish();
        super.onBackPressed();
    }
}
