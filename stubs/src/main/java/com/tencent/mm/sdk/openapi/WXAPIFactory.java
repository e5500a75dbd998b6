package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory (not the real SDK), with a stand-in WeChat
 * that never pays. sendReq answers at once as if the user left WeChat without paying: it starts
 * the app's own entry activity (<package>.wxapi.WXPayEntryActivity for a pay request, else
 * <package>.wxapi.WXEntryActivity) with the answer in the intent's extras, as WeChat does.
 * handleIntent reads the answer back and hands it to IWXAPIEventHandler.onResp.
 *
 * The answer's extras (a test may build such an intent itself, e.g. with errCode 0):
 *   EXTRA_TYPE     "_wxapi_command_type"      int, the response type (5 = ConstantsAPI.COMMAND_PAY_BY_WX)
 *   EXTRA_ERR_CODE "_wxapi_baseresp_errcode"  int, BaseResp.errCode (-2 = ERR_USER_CANCEL here)
 *   EXTRA_ERR_STR  "_wxapi_baseresp_errstr"   String, BaseResp.errStr
 */
public class WXAPIFactory {
    public static final String EXTRA_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context mContext;

        StandInWXAPI(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX
                    ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Intent intent = new Intent().setClassName(mContext, mContext.getPackageName() + entry);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            intent.putExtra(EXTRA_ERR_STR, "用户未支付");
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
