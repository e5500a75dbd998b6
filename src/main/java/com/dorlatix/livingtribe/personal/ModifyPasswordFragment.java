/*
 * Changes the user's password. onActivityCreated labels the activity's right-hand title text 完成
 * and makes each tap validate the three fields with checkInputData. Only when that passes is a
 * request with the old and new passwords queued. Success shows a toast and goes back, and an API
 * error shows a fixed hint to check the old password.
 */
package com.dorlatix.livingtribe.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiError;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordFragment extends BaseFragment {

    private View mRootView;
    private EditText mOldPasswordView;
    private EditText mNewPasswordView;
    private EditText mEnsurePasswordView;

    public ModifyPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_modify_password, container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("修改密码");
        // There is no 编辑 step on this screen; the first tap on the label already validates and
        // submits.
        mActivity.getRightText().setText("完成");
        mActivity.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInputData()) {
                    Map<String, Object> map = new HashMap<>();
                    // Only the old and new passwords are sent; the confirmation field is compared
                    // locally and is not part of the request.
                    map.put("password", mOldPasswordView.getText().toString().trim());
                    map.put("newpassword", mNewPasswordView.getText().toString().trim());
                    ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_PASSWORD_MODIFY, map, ApiMsg.class, new Response.Listener<ApiMsg>() {
                        @Override
                        public void onResponse(ApiMsg apiMsg) {
                            mLog.d(apiMsg);
                            showToast("修改成功！");
                            mActivity.goBack();
                        }
                    }, new ErrorListenerImpl() {
                        // Only the base handling runs on a network error; this screen adds no
                        // message of its own.
                        @Override
                        public void onNetworkError(VolleyError volleyError) {
                            super.onNetworkError(volleyError);
                        }

                        @Override
                        public void onApiError(ApiError apiError) {
                            super.onApiError(apiError);
                            // The server's errmsg is not shown; every API error is reported as a
                            // likely wrong old password.
                            showToast("修改失败，请检查原密码是否正确");
                        }
                    });
                    MyVolley.addRequest(apiRequest);
                }
            }
        });
    }

    /**
     * Has to run in onCreateView before any tap, because checkInputData reads all three fields.
     */
    public void initView(View rootView) {
        mOldPasswordView = (EditText) rootView.findViewById(R.id.et_modify_password_old_password);
        mNewPasswordView = (EditText) rootView.findViewById(R.id.et_modify_password_new_password);
        mEnsurePasswordView = (EditText) rootView.findViewById(R.id.et_modify_password_ensure_password);
    }

    /**
     * Returns true only when every check passes, the opposite sense of checkData in the address
     * screen. The checks run in order and stop at the first failure, each with its own toast.
     * Values are trimmed first, so "  abc12 " counts as 5 characters and fails the 6-character
     * minimum, while "abc123" and "abc123 " as new and confirmation count as equal.
     */
    public boolean checkInputData() {
        boolean inputData = false;
        if (mOldPasswordView.getText().toString().trim().equals("")) {
            showToast("原密码不能为空");
        } else if (mNewPasswordView.getText().toString().trim().equals("")) {
            showToast("新密码不能为空");
        } else if (mNewPasswordView.getText().toString().trim().length() < 6) {
            showToast("新密码长度不能少于6位");
        } else if (!(mNewPasswordView.getText().toString().trim()).equals(mEnsurePasswordView.getText().toString().trim())) {
            showToast("新密码不一致");
        } else {
            inputData = true;
        }
        return inputData;
    }
}
