/*
 * Shows an order before or after payment: the cart items in a list, the default delivery address,
 * the total price and points, and a radio group that changes the shown total. newInstance packs
 * the item list and an optional order id into arguments, and onCreate reads them back.
 * onCreateView inflates the layout and runs init, and onActivityCreated then sets the title and
 * the button texts from the order id. The submit button either opens WXPayActivity for an existing
 * order id, or first posts the cart to the server to get an id and then opens it. The right-hand
 * title text sends a remove request for the current id.
 */
package com.dorlatix.livingtribe.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Address;
import com.dorlatix.livingtribe.entity.ShopCart;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.frame.ui.ScrollListView;
import com.dorlatix.livingtribe.personal.AddressManageFragment;
import com.dorlatix.livingtribe.wxpay.WXPayActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情页面
 */
public class OrderFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constants or the
     * arguments come back null.
     */
    private static final String ARG_SHOP_CART_LIST = "param1";
    private static final String ARG_ORDER_ID = "param2";
    /**
     * Intent extra key under which WXPayActivity receives the order number, used by both payment
     * paths.
     */
    private static final String ORDER_NUMBER = "ORDER_NUMBER";

    /**
     * Set only from the arguments in onCreate; the adapter, both totals and the submit body all
     * read it.
     */
    private ArrayList<ShopCart> shopCartList;
    /**
     * Null means a new order built from the cart, "trade_completed" marks a finished order, and
     * any other value is treated as an existing order id to pay or cancel.
     */
    private String mOrderId;

    private View mRootView;
    private ScrollListView mScrollListView;
    private OrderAdapter mOrderAdapter;
    private RadioGroup mRadioGroup;
    private RadioButton mVoucherRBtn, mVipRBtn, mPointsRBtn, mNoneRBtn;
    private TextView mUserNameTv, mUserPhoneTv, mUserAddressTv, mPointsTv, mTotalaMountTv;
    private ImageView mAddressMoreIv, mPreferentiaMorelIv;
    private TextView mSubmitOrdersTv;

    /**
     * The list goes in as a Serializable and the id as a String, so a null orderId is stored and
     * later read back as null.
     */
    public static OrderFragment newInstance(ArrayList<ShopCart> shopCartList, String orderId) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOP_CART_LIST, shopCartList);
        args.putString(ARG_ORDER_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            shopCartList = (ArrayList<ShopCart>) getArguments().getSerializable(ARG_SHOP_CART_LIST);
            mOrderId = getArguments().getString(ARG_ORDER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("订单详情");
        // A null id leaves the button texts from the layout unchanged.
        if (mOrderId != null) {
            if ("trade_completed".equals(mOrderId)) {
                mSubmitOrdersTv.setText("交易完成");
                mSubmitOrdersTv.setClickable(false);
                mSubmitOrdersTv.setBackgroundColor(Color.GRAY);
                mActivity.getRightText().setText("");
            } else {
                mSubmitOrdersTv.setText("去支付");
                mActivity.getRightText().setText("取消");
            }
        }
        // The listener is set whatever the id is, and it puts mOrderId into the remove URL as the
        // orderId query parameter.
        mActivity.setOnRightTextClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiURL.API_REMOVE_ORDER + "?orderId=" + mOrderId;
                removeOrder(url);
            }
        });
    }

    /**
     * findView must run first because every later step uses the view fields. The totals are set
     * right away, while the address fills in later when its request returns.
     */
    public void init() {
        findView();
        loadAddressData();
        setAdapter();
        setOnClickListener();
        // The starting total has no discount; the radio listener replaces it when the user picks
        // an option.
        mTotalaMountTv.setText("" + NumberFormat.getInstance().format(getTotaleMoney()));
        mPointsTv.setText("本次购买将获得" + getTotalePoints() + "积分");
    }


    public void findView() {
        mUserNameTv = (TextView) mRootView.findViewById(R.id.tv_order_username);
        mUserPhoneTv = (TextView) mRootView.findViewById(R.id.tv_order_phone);
        mUserAddressTv = (TextView) mRootView.findViewById(R.id.tv_order_address);
        mAddressMoreIv = (ImageView) mRootView.findViewById(R.id.iv_order_address_more);

        mScrollListView = (ScrollListView) mRootView.findViewById(R.id.lv_order_goods);

        mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.rg_order_group);
        mVoucherRBtn = (RadioButton) mRootView.findViewById(R.id.rbtn_order_voucher);
        mVipRBtn = (RadioButton) mRootView.findViewById(R.id.rbtn_order_vip);
        mPointsRBtn = (RadioButton) mRootView.findViewById(R.id.rbtn_order_points);
        mNoneRBtn = (RadioButton) mRootView.findViewById(R.id.rbtn_order_none);

        mPreferentiaMorelIv = (ImageView) mRootView.findViewById(R.id.iv_order_preferential_more);
        mPointsTv = (TextView) mRootView.findViewById(R.id.tv_order_get_points);
        mTotalaMountTv = (TextView) mRootView.findViewById(R.id.tv_order_totalamount);
        mSubmitOrdersTv = (TextView) mRootView.findViewById(R.id.tv_order_submitorders);

    }

    public void setAdapter() {
        mOrderAdapter = new OrderAdapter(getActivity(), shopCartList);
        mScrollListView.setAdapter(mOrderAdapter);
    }

    public void setOnClickListener() {
        // Each option starts again from the full total rather than the shown value, so switching
        // options never stacks discounts. With a total of 25.5, the voucher shows 15.5, points
        // shows 20.5 and none shows 25.5.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mVoucherRBtn.getId()) {
                    // The Math.max floor keeps the voucher price from going below zero: a total of
                    // 8 shows 0.
                    mTotalaMountTv.setText("" + NumberFormat.getInstance().format(Math.max(getTotaleMoney() - 10, 0)));
                } else if (checkedId == mVipRBtn.getId()) {
                    // Rounds 90% of the total to two decimals: 25.5 × 0.9 = 22.95, times 100
                    // rounds to 2295, and 2295 / 100.0f gives 22.95.
                    mTotalaMountTv.setText("" + NumberFormat.getInstance().format(Math.round((getTotaleMoney() * 0.9) * 100) / 100.0f));
                } else if (checkedId == mPointsRBtn.getId()) {
                    mTotalaMountTv.setText("" + NumberFormat.getInstance().format(Math.max(getTotaleMoney() - 5, 0)));
                } else if (checkedId == mNoneRBtn.getId()) {
                    mTotalaMountTv.setText("" + NumberFormat.getInstance().format(getTotaleMoney()));
                }
            }
        });

        mAddressMoreIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转 个人地址管理界面
                mActivity.switchFragment(new AddressManageFragment(), true);
            }
        });

        mPreferentiaMorelIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mSubmitOrdersTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(true);

                // An existing order skips the server and goes straight to payment with its id.
                if (mOrderId != null) {
                    Intent wxIntent = new Intent(getActivity(), WXPayActivity.class);
                    wxIntent.putExtra(ORDER_NUMBER, mOrderId);
                    startActivity(wxIntent);
                } else {

                    // Each cart item becomes a productId/quantity map. Gson turns the whole list
                    // into a single JSON string, which is sent as the one "order" parameter.
                    List<Map<String, Object>> shopCarts = new ArrayList<>();
                    for (ShopCart shopCart : shopCartList) {

                        Map<String, Object> item = new HashMap<>();
                        item.put("productId", shopCart.getProductId());
                        item.put("quantity", shopCart.getQuantity());
                        shopCarts.add(item);

                    }

                    Map<String, Object> order = new HashMap<>();
                    order.put("order", new Gson().toJson(shopCarts));

                    ApiRequest<OrderId> apiRequest = new ApiRequest<OrderId>(ApiURL.API_MARKET_ORDER_SUBMIT, order, OrderId.class,
                            new Response.Listener<OrderId>() {
                                @Override
                                public void onResponse(OrderId orderId) {
                                    Log.e("订单号=", orderId.getOrderId());
                                    mActivity.finish();
                                    Intent wxIntent = new Intent(getActivity(), WXPayActivity.class);
                                    wxIntent.putExtra(ORDER_NUMBER, orderId.getOrderId());
                                    startActivity(wxIntent);

                                }
                            }, new ErrorListenerImpl() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Turns the button back on so the user can submit again after a
                            // failure.
                            super.onErrorResponse(error);
                            mSubmitOrdersTv.setClickable(true);
                        }
                    });
                    // The button is disabled before the request is queued, so repeated taps cannot
                    // send a second order while one is pending. Only the error path enables it
                    // again.
                    showToast("正在提交，请稍等...");
                    mSubmitOrdersTv.setClickable(false);
                    MyVolley.addRequest(apiRequest);

                }
            }
        });
    }

    /**
     * On success the order is shown as cancelled: the button becomes gray and unclickable, and the
     * right-hand text is cleared. A failure only shows a toast and keeps the current state.
     */
    public void removeOrder(String removeUrl) {
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(removeUrl, ApiMsg.class,
                new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg result) {
                        showToast("订单已取消");
                        mSubmitOrdersTv.setText("已取消");
                        mSubmitOrdersTv.setClickable(false);
                        mActivity.getRightText().setText("");
                        mSubmitOrdersTv.setBackgroundColor(Color.GRAY);
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showToast("数据获取失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }


    /**
     * Adds price × quantity for each item as a float, and an empty list gives 0. For example,
     * items at 12.5 × 2 and 3 × 1 give 28.
     */
    public float getTotaleMoney() {
        float total = 0;
        for (int i = 0; i < shopCartList.size(); i++) {
            float price = shopCartList.get(i).getPrice();
            total = total + price * shopCartList.get(i).getQuantity();
        }
        return total;
    }

    /**
     * Adds each item's getPoints value once, without multiplying by quantity as the money total
     * does.
     */
    public int getTotalePoints() {
        int points = 0;
        for (int i = 0; i < shopCartList.size(); i++) {
            points = points + shopCartList.get(i).getPoints();
        }
        return points;
    }

    /**
     * ListView
     */
    private class OrderAdapter extends ArrayAdapter<ShopCart> {
        public OrderAdapter(Context context, List<ShopCart> shopCartList) {
            // The resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, shopCartList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShopCartHolder viewHolder;
            // A new row is inflated only when there is no recycled view, and its child views are
            // cached in a holder stored as the tag. Recycled rows take the holder back from the
            // tag instead of searching the views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_product_listview, null);
                viewHolder = new ShopCartHolder();
                viewHolder.mPictureIv = (ImageView) convertView.findViewById(R.id.iv_order_listview_picture);
                viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_order_listview_name);
                viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_order_listview_price);
                // The tag holds the holder object itself, so the two fields assigned after setTag
                // are still seen on later reuse.
                convertView.setTag(viewHolder);
                viewHolder.mQuantityTv = (TextView) convertView.findViewById(R.id.tv_order_listview_quantity);
                viewHolder.mMoneyTv = (TextView) convertView.findViewById(R.id.tv_order_listview_money);
            } else {
                viewHolder = (ShopCartHolder) convertView.getTag();
            }

            ShopCart shopCart = getItem(position);
            // MyVolley loads the picture into the row's ImageView asynchronously.
            MyVolley.asyncImage(shopCart.getPicUrl(), viewHolder.mPictureIv);
            viewHolder.mNameTv.setText(shopCart.getProductName());
            viewHolder.mPriceTv.setText("￥" + NumberFormat.getInstance().format(shopCart.getPrice()));
            viewHolder.mQuantityTv.setText("× " + shopCart.getQuantity());
            // The row subtotal uses the same price × quantity product that getTotaleMoney adds up.
            viewHolder.mMoneyTv.setText("小计：" + NumberFormat.getInstance().format(shopCart.getPrice() * shopCart.getQuantity()));
            return convertView;
        }

        class ShopCartHolder {
            ImageView mPictureIv;
            TextView mNameTv;
            TextView mPriceTv;
            TextView mQuantityTv;
            TextView mMoneyTv;
        }
    }


    /**
     * Response type for order submission; Gson fills the private orderId field from the JSON
     * reply.
     */
    public class OrderId {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }


    /**
     * Requests the user's default address. A null reply clears all three fields. Otherwise the
     * name shown is the nickname from the application's user info, and the phone and detail come
     * from the address.
     */
    public void loadAddressData() {
        checkLogin(true);
        ApiRequest<Address> gsonRequest = new ApiRequest<Address>(ApiURL.API_MY_ADDRESS_GETDEFAULT,
                new TypeToken<Address>() {
                }.getType(), new Response.Listener<Address>() {
            @Override
            public void onResponse(Address address) {
                if (address == null) {
                    mUserNameTv.setText("");
                    mUserPhoneTv.setText("");
                    mUserAddressTv.setText("");
                } else {
                    mUserNameTv.setText("" + MainApplication.getApp().getUserInfo().getNickname());
                    mUserPhoneTv.setText("" + address.getContactPhone());
                    mUserAddressTv.setText("" + address.getDetailAddress());
                }
            }
        });
        MyVolley.addRequest(gsonRequest);
    }

}
