/*
 * Shows one barter item fetched by id and offers one action on it. newInstance packs the id and an
 * owner flag into the arguments, and onCreate reads them back. onCreateView inflates the layout
 * and calls init, which binds the views, labels the action and starts loadData. loadData opens a
 * loading dialog that both its success and error listeners close. After checkLogin(true), the
 * action is takeOff for the owner, which reloads the item on success, or tradeRequest for anyone
 * else, which only shows a toast.
 */
package com.dorlatix.livingtribe.Barter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Goods;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 物品详情：申请交换；自己发布的可下架
 */
public class BarterDetailFragment extends BaseFragment {
    /**
     * newInstance and onCreate must use the same keys; a missing key reads back as null for the id
     * and false for the flag.
     */
    private static final String ARG_ID = "param1";
    private static final String ARG_MINE = "param2";

    private String mId;
    private boolean mMine;
    private View mRootView;
    private ImageView mPictureIv;
    private TextView mNameTv;
    private TextView mPriceTv;
    private TextView mDescriptionTv;
    private TextView mAddressTv;
    private TextView mContactsTv;
    private TextView mPhoneTv;
    private TextView mStatusTv;
    private TextView mTimeTv;
    private TextView mActionTv;

    public static BarterDetailFragment newInstance(String id, boolean mine) {
        BarterDetailFragment fragment = new BarterDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putBoolean(ARG_MINE, mine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was made through newInstance, so that factory
        // is the required way to create it.
        mId = getArguments().getString(ARG_ID);
        mMine = getArguments().getBoolean(ARG_MINE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_barter_detail, container, false);
        // init runs before the view is returned, so findView searches mRootView. Because loadData
        // is called from init, the item is fetched again each time the view is recreated.
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("物品详情");
    }

    public void init() {
        findView();
        // The label is fixed from mMine here; later responses never change it.
        mActionTv.setText(mMine ? "下架" : "申请交换");
        mActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin(true)) {
                    if (mMine) {
                        takeOff();
                    } else {
                        tradeRequest();
                    }
                }
            }
        });
        loadData();
    }

    public void findView() {
        mPictureIv = (ImageView) mRootView.findViewById(R.id.iv_barterdetail_picture);
        mNameTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_name);
        mPriceTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_price);
        mDescriptionTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_description);
        mAddressTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_address);
        mContactsTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_contacts);
        mPhoneTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_phone);
        mStatusTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_status);
        mTimeTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_time);
        mActionTv = (TextView) mRootView.findViewById(R.id.tv_barterdetail_action);
    }

    private void loadData() {
        showDialog("拼命加载中...");
        // The id is appended as a query parameter: for mId "42" the URL is
        // API_MARKET_BARTER_DETAIL + "?id=42".
        ApiRequest<Goods> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_BARTER_DETAIL + "?id=" + mId, Goods.class,
                new Response.Listener<Goods>() {
                    @Override
                    public void onResponse(Goods goods) {
                        // Closes the dialog opened at the top of loadData before the fields are
                        // filled.
                        hideDialog();
                        MyVolley.asyncImage(goods.getPicUrl(), mPictureIv);
                        mNameTv.setText("" + goods.getName());
                        // The price follows the 价值： prefix and is formatted by the default-locale
                        // NumberFormat, so 1500.0 shows as 1,500 where commas group digits.
                        mPriceTv.setText("价值：" + NumberFormat.getInstance().format(goods.getPrice()));
                        mDescriptionTv.setText("" + goods.getDescription());
                        mAddressTv.setText("地址：" + goods.getAddress());
                        mContactsTv.setText("联系人：" + goods.getContacts());
                        mPhoneTv.setText("电话：" + goods.getPhone());
                        mStatusTv.setText("" + goods.getStatus());
                        // createTime passes through TimeUtils twice: it is parsed from its string
                        // to a long, then turned back into the display date string.
                        mTimeTv.setText("发布时间：" + TimeUtils.longToDate(TimeUtils.datetimeToLong(goods.getCreateTime())));
                    }
                }, new ToastErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The super call keeps the base listener's error handling. This override only adds
                // closing the dialog, which would otherwise stay open after a failed load.
                super.onErrorResponse(error);
                hideDialog();
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void tradeRequest() {
        Map<String, Object> map = new HashMap<>();
        // The item id is the only parameter sent.
        map.put("id", mId);
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_BARTER_TRADE_REQUEST, map, ApiMsg.class,
                new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg apiMsg) {
                        // Success only shows a toast and changes nothing on screen, so another tap
                        // sends another request.
                        showToast("交换申请已发送");
                    }
                }, new ToastErrorListener());
        MyVolley.addRequest(apiRequest);
    }

    private void takeOff() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", mId);
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_BARTER_OUT, map, ApiMsg.class,
                new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg apiMsg) {
                        showToast("已下架");
                        // Reloads so the status field shows the server's state after the take-off;
                        // loadData opens the loading dialog again.
                        loadData();
                    }
                }, new ToastErrorListener());
        MyVolley.addRequest(apiRequest);
    }
}
