/*
 * The "Me" tab shows the logged-in user's nickname and phone, or "未登录", and opens the
 * account-related pages. refreshView is the only code that writes the header. It runs on every
 * onResume and whenever the ACTION_LOGIN_SUCCESS broadcast arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it stays active while the view is off screen. Pages
 * that need a login are replaced by LoginFragment when no user is logged in.
 */
package com.dorlatix.livingtribe.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.BaseFragment;

/**
 * 主界面 "我的" 页: 登录/我的账户, 我的收藏, 收货地址, 我的消息, 关于我们.
 * 收到 login_success 广播 (登录, 注销) 和回到本页时刷新.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private TextView mUserView;
    private TextView mAccountView;

    /**
     * Receives the broadcast sent by LoginFragment.LoginCallbackImpl.onSuccess.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(LoginFragment.ACTION_LOGIN_SUCCESS);
        // Android 13 added the exported flag for runtime receivers; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent by this app, which is where this action comes from.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mLoginReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_me, container, false);
        findView(mRootView);
        return mRootView;
    }

    /**
     * 每次回到本页都显示当前用户 (如修改信息之后)
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; skipping it leaks the receiver on the activity.
        getActivity().unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    public void findView(View rootView) {
        mUserView = (TextView) rootView.findViewById(R.id.tv_me_user);
        mAccountView = (TextView) rootView.findViewById(R.id.item_me_account);
        mAccountView.setOnClickListener(this);
        rootView.findViewById(R.id.item_me_favorites).setOnClickListener(this);
        rootView.findViewById(R.id.item_me_address).setOnClickListener(this);
        rootView.findViewById(R.id.item_me_message).setOnClickListener(this);
        rootView.findViewById(R.id.item_me_about_us).setOnClickListener(this);
    }

    public void refreshView() {
        // Both views are updated in each branch, so a logout followed by a refresh resets the
        // header and the label.
        if (checkLogin(false)) {
            UserInfo userInfo = MainApplication.getApp().getUserInfo();
            // Two lines: nickname on the first, phone on the second.
            mUserView.setText(userInfo.getNickname() + "\n" + userInfo.getPhone());
            mAccountView.setText("我的账户");
        } else {
            mUserView.setText("未登录");
            mAccountView.setText("登录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_me_account:
                openIfLogin(MyAccountFragment.class);
                break;
            case R.id.item_me_favorites:
                openIfLogin(FavoritesFragment.class);
                break;
            case R.id.item_me_address:
                openIfLogin(AddressManageFragment.class);
                break;
            case R.id.item_me_message:
                openIfLogin(MyMessageFragment.class);
                break;
            case R.id.item_me_about_us:
                open(AboutUsFragment.class);
                break;
        }
    }

    /**
     * 已登录时打开指定页面, 否则打开登录页.
     */
    private void openIfLogin(Class<?> fragmentClass) {
        // After a login the chosen page is not opened; LoginFragment only goes back.
        open(checkLogin(false) ? fragmentClass : LoginFragment.class);
    }

    /**
     * 在新的 BaseActivity 中打开指定页面.
     */
    private void open(Class<?> fragmentClass) {
        Intent intent = new Intent(getActivity(), BaseActivity.class);
        // Passes the full class name, for example
        // com.dorlatix.livingtribe.personal.AboutUsFragment, under "fragment_name" to the new
        // BaseActivity.
        intent.putExtra("fragment_name", fragmentClass.getName());
        startActivity(intent);
    }
}
