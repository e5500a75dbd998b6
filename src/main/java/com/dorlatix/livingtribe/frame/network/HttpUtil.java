/*
 * Holds one AsyncHttpClient shared by every caller of getClient, plus a base JSON response handler
 * that shows a progress dialog while a request runs. The library calls onStart, then a success or
 * failure callback, then onFinish. The handler opens the dialog in onStart and closes it in
 * onFinish. It passes a JSON object answer to the abstract onSuccess and shows a short toast for
 * either kind of failure.
 */
package com.dorlatix.livingtribe.frame.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 文件上传用的 AsyncHttpClient
 */
public class HttpUtil {
    private static final AsyncHttpClient mClient = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return mClient;
    }

    /**
     * 请求进行时显示带 message 的进度框，成功时交给 onSuccess(JSONObject)，失败时提示
     */
    public abstract static class BaseResponseHandler extends JsonHttpResponseHandler {
        private Context mContext;
        private String mMessage;
        private ProgressDialog mDialog;

        public BaseResponseHandler(Context context, String message) {
            mContext = context;
            mMessage = message;
        }

        public abstract void onSuccess(JSONObject response);

        @Override
        public void onStart() {
            // The context has to be able to host a dialog, such as an activity.
            mDialog = ProgressDialog.show(mContext, null, mMessage);
        }

        @Override
        public void onFinish() {
            mDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            onSuccess(response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }
}
