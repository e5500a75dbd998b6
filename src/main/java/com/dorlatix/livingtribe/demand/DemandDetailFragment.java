/*
 * Shows one service demand fetched by id and offers one action on it. newInstance stores the id
 * and an owner flag in the arguments, and onCreate reads them. onCreateView inflates the layout
 * and runs init, which binds the views, labels the action and starts loadData behind a loading
 * dialog that both success and error close. After checkLogin(true), the owner's action is takeOff,
 * which reloads on success. Anyone else gets collect, whose response sets the button text to match
 * the returned favour state.
 */
package com.dorlatix.livingtribe.demand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.CollectRequest;
import com.dorlatix.livingtribe.entity.Demand;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务详情：收藏；自己发布的可下架
 */
public class DemandDetailFragment extends BaseFragment {
    /**
     * newInstance and onCreate must share these keys; a missing key reads back as null for the id
     * and false for the flag.
     */
    private static final String ARG_ID = "param1";
    private static final String ARG_MINE = "param2";

    private String mId;
    private boolean mMine;
    private View mRootView;
    private TextView mNameTv;
    private TextView mPriceTv;
    private TextView mDescriptionTv;
    private TextView mContactsTv;
    private TextView mPhoneTv;
    private TextView mTimeTv;
    private TextView mStatusTv;
    private TextView mActionTv;

    public static DemandDetailFragment newInstance(String id, boolean mine) {
        DemandDetailFragment fragment = new DemandDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putBoolean(ARG_MINE, mine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless newInstance created the fragment, so that factory is
        // required.
        mId = getArguments().getString(ARG_ID);
        mMine = getArguments().getBoolean(ARG_MINE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_demand_detail, container, false);
        // init needs mRootView set first, because findView looks up every view inside it.
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("服务详情");
    }

    public void init() {
        findView();
        // The initial label comes from mMine only; collect later switches it between 已收藏 and 收藏.
        mActionTv.setText(mMine ? "下架" : "收藏");
        mActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin(true)) {
                    if (mMine) {
                        takeOff();
                    } else {
                        collect();
                    }
                }
            }
        });
        loadData();
    }

    public void findView() {
        mNameTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_name);
        mPriceTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_price);
        mDescriptionTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_description);
        mContactsTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_contacts);
        mPhoneTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_phone);
        mTimeTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_time);
        mStatusTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_status);
        mActionTv = (TextView) mRootView.findViewById(R.id.tv_demanddetail_action);
    }

    private void loadData() {
        showDialog("拼命加载中...");
        // For mId "7" the request URL is API_MARKET_DEMAND_DETAIL + "?id=7".
        ApiRequest<Demand> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_DEMAND_DETAIL + "?id=" + mId, Demand.class,
                new Response.Listener<Demand>() {
                    @Override
                    public void onResponse(Demand demand) {
                        hideDialog();
                        mNameTv.setText("" + demand.getName());
                        // The ￥ sign precedes the default-locale format, so 1500.0 becomes ￥1,500
                        // where commas group digits.
                        mPriceTv.setText("￥" + NumberFormat.getInstance().format(demand.getPrice()));
                        mDescriptionTv.setText("" + demand.getDescription());
                        mContactsTv.setText("联系人：" + demand.getContacts());
                        mPhoneTv.setText("电话：" + demand.getPhone());
                        // The time string is parsed to a long, then formatted back into a date
                        // string through TimeUtils for display.
                        mTimeTv.setText("发布时间：" + TimeUtils.longToDate(TimeUtils.datetimeToLong(demand.getTime())));
                        mStatusTv.setText("状态：" + demand.getStatus());
                    }
                }, new ToastErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Keeps the base listener's handling and adds closing the dialog, which would
                // otherwise stay open after a failed load.
                super.onErrorResponse(error);
                hideDialog();
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void collect() {
        Map<String, Object> map = new HashMap<>();
        // collect and takeOff both send the item id as their single parameter.
        map.put("id", mId);
        ApiRequest<CollectRequest> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_DEMAND_COLLECT, map, CollectRequest.class,
                new Response.Listener<CollectRequest>() {
                    @Override
                    public void onResponse(CollectRequest collectRequest) {
                        // The server reports the new favour state as a string. Only exactly "true"
                        // counts as favoured; any other value, null included, is treated as not
                        // favoured.
                        if ("true".equals(collectRequest.getIsFavor())) {
                            mActionTv.setText("已收藏");
                            showToast("收藏成功");
                        } else {
                            mActionTv.setText("收藏");
                            showToast("已取消收藏");
                        }
                    }
                }, new ToastErrorListener());
        MyVolley.addRequest(apiRequest);
    }

    private void takeOff() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", mId);
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_DEMAND_OUT, map, ApiMsg.class,
                new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg apiMsg) {
                        showToast("已下架");
                        // Reloading refreshes the shown status, and the loading dialog opens again
                        // for it.
                        loadData();
                    }
                }, new ToastErrorListener());
        MyVolley.addRequest(apiRequest);
    }
}
