/*
 * Shows the outcome of an Alipay payment on a result screen with no title bar. onCreate inflates
 * the layout, binds the views through initView, then reads the "aliPayResult" string extra and
 * matches it against four fixed codes to pick a message, plus a cancel icon for failure or
 * cancellation. Pressing confirm closes the activity held in WXPayActivity's static field and then
 * this one.
 */
package com.dorlatix.livingtribe.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.wxpay.WXPayActivity;

public class AliPayEntryActivity extends Activity {

    private static final String paySuccess = "ALI_PAY_SUCCESS";
    private static final String payFailed = "ALI_PAY_FAILED";
    private static final String payUnsure = "ALI_PAY_UNSURE";
    private static final String payCancel = "ALI_PAY_CANCEL";
    private TextView tvPayResult;
    private Button btnConfirm;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ali_pay_result);
        setTitle("交易结果");
        initView();
        String resultStr = getIntent().getStringExtra("aliPayResult");
        // A code matching none of the four cases leaves the layout's default text and image;
        // success and the unsure case keep the default image too.
        switch (resultStr) {
            case paySuccess:
                tvPayResult.setText("支付成功！");
                break;
            case payFailed:
                tvPayResult.setText("支付失败！");
                imageView.setImageResource(R.drawable.wx_pay_result_cancel);
                break;
            case payUnsure:
                tvPayResult.setText("支付结果未知，以订单状态为准，有疑问咨询客服！");
                break;
            case payCancel:
                tvPayResult.setText("订单被取消！");
                imageView.setImageResource(R.drawable.wx_pay_result_cancel);
                break;
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXPayActivity.wxPayActivity.finish();
                AliPayEntryActivity.this.finish();
            }
        });

    }

    /**
     * Has to run after setContentView, because findViewById looks the views up in the layout that
     * was just set.
     */
    private void initView(){
        tvPayResult = (TextView) findViewById(R.id.tv_pay_result);
        btnConfirm= (Button) findViewById(R.id.btn_confirm);
        imageView= (ImageView) findViewById(R.id.imageView_result_ali_pay);
    }
}
