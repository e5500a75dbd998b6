/*
 * Lets the logged-in user edit nickname, real name, email and sex, and saves them through the
 * user-info API. initView fills the controls from the UserInfo held by MainApplication.
 * onActivityCreated turns the activity's right-hand title text into a two-step button: the first
 * tap unlocks the three text fields and relabels it 完成, and the next tap collects the values into
 * a map and queues the request. On success the same map is written back into the cached UserInfo,
 * so the cached copy matches what was sent, and the screen goes back.
 */
package com.dorlatix.livingtribe.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiError;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.HashMap;
import java.util.Map;

public class ModifyMyInfoFragment extends BaseFragment {

    private View mRootView;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioMale;
    private RadioButton mRadioFemale;
    private EditText mNickNameView;
    private EditText mTrueNameView;
    private EditText mEmailView;

    public ModifyMyInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_modify_my_info, container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("修改信息");
        final TextView rightView = mActivity.getRightText();
        rightView.setText("编辑");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the mode flag; 编辑 means the text fields are still locked.
                if (rightView.getText().equals("编辑")) {
                    setEnabledTrue(mNickNameView);
                    setEnabledTrue(mTrueNameView);
                    setEnabledTrue(mEmailView);
                    rightView.setText("完成");
                } else {
                    // Declared final so the success callback can read the exact values that were
                    // sent, even if the fields change while the request is pending.
                    final Map<String, Object> map = new HashMap<>();
                    map.put("nickname", mNickNameView.getText().toString().trim());
                    map.put("name", mTrueNameView.getText().toString().trim());
                    map.put("email", mEmailView.getText().toString().trim());
                    // Any state other than the male button being checked, including no selection
                    // at all, is sent as 女.
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_modify_my_info_male) {
                        map.put("sex", "男");
                    } else {
                        map.put("sex", "女");
                    }

                    // No field is validated here, so an empty nickname, name or email is sent as
                    // an empty string after trimming.
                    ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_EDIT_USER_INFO, map, ApiMsg.class, new Response.Listener<ApiMsg>() {
                        @Override
                        public void onResponse(ApiMsg apiMsg) {
                            showToast("修改成功！");
                            UserInfo userInfo = MainApplication.getApp().getUserInfo();
                            // Concatenating with "" turns each Object from the map into a String;
                            // all four values were put in as Strings, so the text is unchanged.
                            userInfo.setNickname(map.get("nickname") + "");
                            userInfo.setName(map.get("name") + "");
                            userInfo.setSex(map.get("sex") + "");
                            userInfo.setEmail(map.get("email") + "");
                            // Goes back only after the cache is updated, so the previous screen
                            // reads the new values from UserInfo.
                            mActivity.goBack();
                        }
                    }, new ErrorListenerImpl() {
                        @Override
                        public void onNetworkError(VolleyError volleyError) {
                            super.onNetworkError(volleyError);
                            showNetworkError();
                        }

                        @Override
                        public void onApiError(ApiError apiError) {
                            super.onApiError(apiError);
                            showToast("修改失败，" + apiError.getErrmsg());
                        }
                    });
                    MyVolley.addRequest(apiRequest);
                }
            }
        });
    }

    /**
     * Unlocks a field by setting enabled, clickable and both focusable flags, then requests focus
     * for it.
     */
    public void setEnabledTrue(EditText editText) {
        editText.setEnabled(true);
        editText.setClickable(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.requestFocusFromTouch();
    }

    public void initView(View rootView) {
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_modify_my_info_sex);
        mRadioMale = (RadioButton) rootView.findViewById(R.id.rb_modify_my_info_male);
        mRadioFemale = (RadioButton) rootView.findViewById(R.id.rb_modify_my_info_female);
        mNickNameView = (EditText) rootView.findViewById(R.id.et_modify_my_info_nick_name);
        mTrueNameView = (EditText) rootView.findViewById(R.id.et_modify_my_info_true_name);
        mEmailView = (EditText) rootView.findViewById(R.id.et_modify_my_info_email);

        ("女".equals(MainApplication.getApp().getUserInfo().getSex()) ? mRadioFemale : mRadioMale).setChecked(true);
        // getUserInfo is dereferenced on each line, so it must return a non-null object before
        // this fragment's view is created.
        mEmailView.setText(MainApplication.getApp().getUserInfo().getEmail());
        mNickNameView.setText(MainApplication.getApp().getUserInfo().getNickname());
        mTrueNameView.setText(MainApplication.getApp().getUserInfo().getName());
    }
}
