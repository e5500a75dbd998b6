/*
 * Shows the favourites menu with three rows, for goods, activities and services, and each tap
 * opens the matching list fragment through the host activity's switchFragment. The rows are wired
 * in findView when the view is created, and the title is set in onActivityCreated.
 */
package com.dorlatix.livingtribe.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;

/**
 * 收藏界面.
 */
public class FavoritesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 根View.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        findView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的收藏");
    }

    public void findView(View rootView) {
        // The fragment listens for all three rows itself, and onClick picks the target fragment by
        // view id, so a new row needs an id here and a case in onClick.
        rootView.findViewById(R.id.item_fragment_favorites_goods).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_favorites_activities).setOnClickListener(this);
        rootView.findViewById(R.id.item_fragment_favorites_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A new fragment instance is created on each tap, so every visit starts from a fresh
            // list screen.
            case R.id.item_fragment_favorites_goods:
                mActivity.switchFragment(new MyFavoriteGoodsFragment(), true);
                break;
            case R.id.item_fragment_favorites_activities:
                mActivity.switchFragment(new MyFavoriteActivitiesFragment(), true);
                break;
            case R.id.item_fragment_favorites_service:
                mActivity.switchFragment(new MyFavoriteServicesFragment(), true);
                break;
        }
    }

}
