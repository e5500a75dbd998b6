/*
 * Shows another user's profile fetched from the server. newInstance stores the user id in the
 * arguments, and onCreateView inflates the layout, binds the views in initView, then starts the
 * request in getUserInfo. When the response arrives, the callback stores the UserInfo in
 * mUserInfo, retitles the activity and calls fillInUserInfo to copy its fields into the bound
 * views. The views must be bound before the request is sent, because the response callback writes
 * into them.
 */
package com.dorlatix.livingtribe.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看用户信息界面
 */

public class UserInfoFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the user id and getUserInfo reads it back.
     */
    private static final String ARG_USER_ID = "param1";

    private TextView mLevelView;
    private TextView mNickView;
    private ImageView mAvatarView;
    private TextView mSexView;
    private TextView mEmailView;

    private View mRootView;

    /**
     * Holds the last profile returned by the server; it stays null until a response arrives, and
     * fillInUserInfo does nothing while it is null.
     */
    private UserInfo mUserInfo;

    public static UserInfoFragment newInstance(String id) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getUserInfo() {
        if (getArguments() != null) {
            // The id is read with the same key and serializable type that newInstance used.
            // Without arguments no request is sent, so the views keep their layout defaults and
            // the title stays the generic one set in onCreateView.
            String userid = (String) getArguments().getSerializable(ARG_USER_ID);

            Map<String, Object> map = new HashMap<>();
            map.put("userid", userid);
            ApiRequest<UserInfo> apiRequest = new ApiRequest<>(ApiURL.API_USER_INFO, map, UserInfo.class,
                    new Response.Listener<UserInfo>() {
                        @Override
                        public void onResponse(UserInfo response) {
                            // Replaces the generic title with the nickname followed by a suffix
                            // meaning "'s information".
                            mActivity.setTitle(response.getNickname() + "的信息");
                            mUserInfo = response;
                            fillInUserInfo();
                        }
                    },
                    new ErrorListenerImpl() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The base error handler runs before the failure toast is shown.
                            super.onErrorResponse(error);
                            showToast("获取信息失败");
                        }
                    });
            MyVolley.addRequest(apiRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         mRootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Generic title shown until the profile response replaces it with the nickname.
        mActivity.setTitle("个人信息");
        initView(mRootView);
        // Called after initView so the view fields are set by the time the response callback fills
        // them in.
        getUserInfo();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View rootView){
        mAvatarView = (ImageView) rootView.findViewById(R.id.iv_user_info_avatar);
        mNickView = (TextView) rootView.findViewById(R.id.tv_user_info_fragment_nickname);
        mLevelView = (TextView) rootView.findViewById(R.id.tv_user_info_fragment_level);
        mSexView = (TextView) rootView.findViewById(R.id.tv_user_info_fragment_sex);
        mEmailView = (TextView) rootView.findViewById(R.id.tv_user_info_fragment_email);
    }

    private void fillInUserInfo() {
        if (mUserInfo != null) {
            MyVolley.asyncImage(mUserInfo.getAvatar(), mAvatarView);

            mNickView.setText(mUserInfo.getNickname()+"");
            Log.e("mNickView",mUserInfo.getNickname()+"");

            // The grade is shown with a level prefix, so a grade of 3 appears as Lv.3.
            mLevelView.setText("Lv."+mUserInfo.getGrade());

            // Sex and email fall back to placeholder text saying the user has not set them when
            // the server sends null.
            if(mUserInfo.getSex() == null) {
                mSexView.setText("该用户未设置性别");
            }else {
                mSexView.setText(mUserInfo.getSex()+"");
            }

            if(mUserInfo.getEmail() == null) {
                mEmailView.setText("该用户未设置邮箱");
            }else {
                mEmailView.setText(mUserInfo.getEmail()+"");
            }



        }
    }
}
