/*
 * Shows one product's details, its first page of comments and a comment box, and lets the user add
 * it to the cart or toggle it as a favorite. newInstance stores the product id and picture URL as
 * arguments, onCreate reads them back, and onCreateView builds the views through init, which
 * starts the loading requests. Each server call is a Volley ApiRequest that fills views or shows a
 * toast in its listener. The id read in onCreate is the only state shared by all the requests, so
 * arguments must be set before the fragment is created.
 */
package com.dorlatix.livingtribe.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.CanDiscussOrNot;
import com.dorlatix.livingtribe.entity.CollectRequest;
import com.dorlatix.livingtribe.entity.Comment;
import com.dorlatix.livingtribe.entity.Product;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.frame.ui.ScrollListView;
import com.dorlatix.livingtribe.lohas.LohasListItemFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情：加入购物车、收藏、评论
 */
public class ProductFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_ID = "param1";
    private static final String ARG_PIC_URL = "param2";

    /**
     * Product id sent with every request; it stays 0 if the fragment was created without
     * arguments.
     */
    private int mProductId;
    private String mPicUrl;

    private View mRootView;
    private ImageView mPictureIv;
    private TextView mNameTv, mPriceTv, mPointsTv, mSaleCountTv, mDescriptionTv;
    private Button mAddCartBtn, mCollectBtn, mSubmitBtn;
    private ScrollListView mCommentListView;
    /**
     * Built in init with an empty list before any request is queued, so the comment listener
     * always finds it non-null.
     */
    private LohasListItemFragment.CommentAdapter mCommentAdapter;
    /**
     * Comment input row, shown or hidden only by loadCanDiscuss.
     */
    private LinearLayout mDiscussLL;
    private EditText mDiscussEt;

    /**
     * Use this instead of the constructor so the id and picture URL survive re-creation through
     * the arguments bundle.
     */
    public static ProductFragment newInstance(int id, String picUrl) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_PIC_URL, picUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the id and URL before onCreateView, which needs them to build request URLs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProductId = getArguments().getInt(ARG_ID);
            mPicUrl = getArguments().getString(ARG_PIC_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_product, container, false);
        // init must run after inflating, because findView looks up every child in mRootView.
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("商品详情");
    }

    /**
     * Views are looked up first, then listeners and adapter are attached, then the requests go
     * out, so no response can reach an unset view.
     */
    public void init() {
        findView();
        mCommentAdapter = new LohasListItemFragment.CommentAdapter(getActivity(), new ArrayList<Comment>());
        mCommentListView.setAdapter(mCommentAdapter);
        mAddCartBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        MyVolley.asyncImage(mPicUrl, mPictureIv);
        loadProductData();
        loadCommentData();
        // The permission check is only asked for a logged-in user; otherwise the comment row keeps
        // the visibility given by the layout.
        if (checkLogin(false)) {
            loadCanDiscuss();
        }
    }

    public void findView() {
        mPictureIv = (ImageView) mRootView.findViewById(R.id.iv_product_picture);
        mNameTv = (TextView) mRootView.findViewById(R.id.tv_product_name);
        mPriceTv = (TextView) mRootView.findViewById(R.id.tv_product_price);
        mPointsTv = (TextView) mRootView.findViewById(R.id.tv_product_points);
        mSaleCountTv = (TextView) mRootView.findViewById(R.id.tv_product_salecount);
        mDescriptionTv = (TextView) mRootView.findViewById(R.id.tv_product_description);
        mAddCartBtn = (Button) mRootView.findViewById(R.id.btn_product_addcart);
        mCollectBtn = (Button) mRootView.findViewById(R.id.btn_product_collect);
        mCommentListView = (ScrollListView) mRootView.findViewById(R.id.lv_product_comment);
        mDiscussLL = (LinearLayout) mRootView.findViewById(R.id.ll_product_discuss);
        mDiscussEt = (EditText) mRootView.findViewById(R.id.et_product_discuss);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.btn_product_discuss_submit);
    }

    @Override
    public void onClick(View v) {
        // Cart and favorite need a login first; submitting a comment has no login check here.
        switch (v.getId()) {
            case R.id.btn_product_addcart:
                if (checkLogin(true)) {
                    addToCart();
                }
                break;
            case R.id.btn_product_collect:
                if (checkLogin(true)) {
                    collect();
                }
                break;
            case R.id.btn_product_discuss_submit:
                submitDiscuss();
                break;
            default:
                break;
        }
    }

    /**
     * GET with the id in the query string; on success the five text views are filled and on
     * failure a toast is shown after the shared error handling in ErrorListenerImpl.
     */
    private void loadProductData() {
        ApiRequest<Product> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_PRODUCT_DETAIL + "?id=" + mProductId,
                Product.class, new Response.Listener<Product>() {
            @Override
            public void onResponse(Product product) {
                // Concatenating with "" makes the value a String; a null name or description would
                // show as "null".
                mNameTv.setText("" + product.getProductName());
                // Locale-aware formatting; in a locale that groups by thousands, a price of 1234.5
                // shows as "￥1,234.5".
                mPriceTv.setText("￥" + NumberFormat.getInstance().format(product.getPrice()));
                mPointsTv.setText("赠送" + product.getPoints() + "积分");
                mSaleCountTv.setText(product.getSaleCount() + "人购买");
                mDescriptionTv.setText("" + product.getDescription());
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showToast("数据获取失败");
            }
        });
        // Only queues the request; the views are filled later when the response is delivered.
        MyVolley.addRequest(apiRequest);
    }

    /**
     * Posts the product id with quantity 1, so each tap adds one more unit.
     */
    private void addToCart() {
        Map<String, Object> params = new HashMap<>();
        params.put("productId", mProductId);
        params.put("quantity", 1);
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_PRODUCT_SHOPCART_ADD, params,
                ApiMsg.class, new Response.Listener<ApiMsg>() {
            @Override
            public void onResponse(ApiMsg result) {
                showToast("已加入购物车");
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showToast("加入购物车失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void collect() {
        Map<String, Object> params = new HashMap<>();
        params.put("productId", mProductId);
        ApiRequest<CollectRequest> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_PRODUCT_COLLECT, params,
                CollectRequest.class, new Response.Listener<CollectRequest>() {
            @Override
            public void onResponse(CollectRequest result) {
                // The server answers with the new state, so the same request both adds and removes
                // the favorite; any value other than the exact string "true", null included, is
                // treated as not favored.
                if ("true".equals(result.getIsFavor())) {
                    showToast("收藏成功");
                    mCollectBtn.setText("已收藏");
                } else {
                    showToast("已取消收藏");
                    mCollectBtn.setText("收藏");
                }
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showToast("收藏失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    /**
     * Always asks for page 1 and has no error listener, so a failed load leaves the current list
     * as it is.
     */
    private void loadCommentData() {
        ApiRequest<ArrayList<Comment>> apiRequest = new ApiRequest<>(
                ApiURL.API_MARKET_PRODUCT_DISCUSS + "?productId=" + mProductId + "&pageNumber=1",
                new TypeToken<ArrayList<Comment>>() {
                }.getType(), new Response.Listener<ArrayList<Comment>>() {
            @Override
            public void onResponse(ArrayList<Comment> commentList) {
                // Clearing before adding replaces the list, so a reload after a new comment does
                // not duplicate entries.
                mCommentAdapter.clear();
                mCommentAdapter.addAll(commentList);
                mCommentAdapter.notifyDataSetChanged();
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void loadCanDiscuss() {
        ApiRequest<CanDiscussOrNot> apiRequest = new ApiRequest<>(
                ApiURL.API_MARKET_PRODUCT_DISCUSS_CANDISCUSS + "?productId=" + mProductId,
                CanDiscussOrNot.class, new Response.Listener<CanDiscussOrNot>() {
            @Override
            public void onResponse(CanDiscussOrNot result) {
                // The server decides whether this user may comment on the product; the row is
                // hidden entirely when not allowed.
                mDiscussLL.setVisibility(result.isCanDiscuss() ? View.VISIBLE : View.GONE);
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void submitDiscuss() {
        String content = mDiscussEt.getText().toString().trim();
        // Trimmed input, so a comment of only spaces is rejected before any request is made.
        if (content.isEmpty()) {
            showToast("请输入评论内容");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("productId", mProductId);
        params.put("content", content);
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_PRODUCT_DISCUSS_SUBMIT, params,
                ApiMsg.class, new Response.Listener<ApiMsg>() {
            @Override
            public void onResponse(ApiMsg result) {
                showToast("评论成功");
                // Clearing the box stops the same text from being sent twice.
                mDiscussEt.setText("");
                hideIME();
                // Reloads page 1 so the new comment appears in the list.
                loadCommentData();
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showToast("评论失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }
}
