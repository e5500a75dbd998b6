/*
 * Shows the service menu with two entries. Each entry opens BaseActivity with a fragment_name
 * extra naming the fragment to show: CommonProblemFragment for the common-problem entry and
 * ServiceFragment for the chat entry. Both entries also get a touch listener that plays a short
 * press animation.
 */
package com.dorlatix.livingtribe.service;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.BaseFragment;

/**
 * 服务
 */
public class ServiceItemFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_service_item, container, false);
        mRootView.findViewById(R.id.fragment_service_item_commonproblem).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_service_item_service).setOnClickListener(this);
        mRootView.findViewById(R.id.fragment_service_item_commonproblem).setOnTouchListener(this);
        mRootView.findViewById(R.id.fragment_service_item_service).setOnTouchListener(this);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("服务");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.fragment_service_item_commonproblem:
                Intent intent1 = new Intent(getActivity(), BaseActivity.class);
                intent1.putExtra("fragment_name",CommonProblemFragment.class.getName());
                startActivity(intent1);
                break;
            case R.id.fragment_service_item_service:
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                intent.putExtra("fragment_name",ServiceFragment.class.getName());
                startActivity(intent);
                break;
        }
    }

    private void animator(View v) {
        // The view shrinks to 92% and returns to full size on both axes in one 200 ms animation.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY).setDuration(200).start();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animator(v);
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // press animation.
        return false;
    }
}
