/*
 * Adds a four-tab bar under the base activity's title bar and container, and swaps the container's
 * fragment when a tab is clicked. onCreate inflates the bar and registers this activity as every
 * tab's click listener. On a fresh start only, it selects the first tab by calling onClick itself.
 * onClick highlights the clicked tab and shows a new fragment for it.
 */
package com.dorlatix.livingtribe;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.personal.MeFragment;
import com.dorlatix.livingtribe.service.ServiceItemFragment;
import com.dorlatix.livingtribe.trade.TradeFragment;

/**
 * 主界面: 标题栏和 container 下面是底部四个标签 首页, 交易, 服务, 我的.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView[] mTabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackView(false);
        // 底部标签栏加在 BaseActivity 布局 (标题栏 + container) 的最下面
        ViewGroup rootView = (ViewGroup) findViewById(R.id.container).getParent();
        getLayoutInflater().inflate(R.layout.activity_main, rootView);
        // Index 0 must stay the home tab, because onCreate selects mTabViews[0] on a fresh start.
        mTabViews = new TextView[]{
                (TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_trade),
                (TextView) findViewById(R.id.main_tab_service),
                (TextView) findViewById(R.id.main_tab_me)};
        for (TextView tabView : mTabViews) {
            tabView.setOnClickListener(this);
        }
        // Skipped when state is restored, so the fragment the system brings back is not replaced.
        if (savedInstanceState == null) {
            onClick(mTabViews[0]);
        }
    }

    @Override
    public void onClick(View v) {
        for (TextView tabView : mTabViews) {
            // Tabs are compared by identity: the clicked one turns #03A9E4 and every other one
            // turns #666666.
            tabView.setTextColor(tabView == v ? Color.parseColor("#03A9E4") : Color.parseColor("#666666"));
        }
        // Each click builds a new fragment, even when the tab already shown is clicked again.
        switch (v.getId()) {
            case R.id.main_tab_home:
                switchFragment(new HomeFragment(), false);
                break;
            case R.id.main_tab_trade:
                switchFragment(new TradeFragment(), false);
                break;
            case R.id.main_tab_service:
                switchFragment(new ServiceItemFragment(), false);
                break;
            case R.id.main_tab_me:
                switchFragment(new MeFragment(), false);
                break;
        }
    }
}
