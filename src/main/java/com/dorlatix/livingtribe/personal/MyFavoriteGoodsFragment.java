/*
 * Lists the user's favorite products, first from a JSON copy kept in preferences and then from the
 * server. Each onStart calls refreshView, which builds a new adapter over mProductList, queues the
 * request, and loads the cached list. When the server's JSON differs from the cached text, the
 * callback saves it and redraws the list. An empty cache, a cached "[]", or an empty server list
 * shows the notice panel instead of the list. Tapping a row opens ProductFragment with that
 * product's id and picture URL.
 */
package com.dorlatix.livingtribe.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Product;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.market.ProductFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: MyFavoriteGoodsFragment
 */
@SuppressWarnings("FieldCanBeLocal")
public class MyFavoriteGoodsFragment extends BaseFragment {

    private View mNoticeView;
    private View mRootView;
    private TextView tvNoticeView;
    /**
     * Preferences key holding the Gson JSON of the most recent server list that differed from the
     * cache.
     */
    private static final String LOCAL_FAVORITE_GOODS_LIST = "local_favorite_goods_list";
    private ListView myFavoriteGoods;
    private MyFavoriteGoodsAdapter myFavoriteGoodsAdapter;
    /**
     * The adapter keeps this list as its backing store, so clear and addAll on the adapter change
     * it, and the row click handler indexes the same data the rows show.
     */
    private List<Product> mProductList = new ArrayList<Product>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_favorite_goods, container, false);
        mNoticeView = mRootView.findViewById(R.id.ll_no_project);
        tvNoticeView = (TextView) mRootView.findViewById(R.id.tv_no_project);
        myFavoriteGoods = (ListView) mRootView.findViewById(R.id.listview_my_favorite_goods);
        myFavoriteGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid for mProductList because that list backs the adapter that drew
                // the row.
                ProductFragment mProductFragment = ProductFragment.newInstance(mProductList
                        .get(position).getId(), mProductList.get(position).getPicUrl());
                mActivity.switchFragment(mProductFragment, true);
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setTitle("收藏的商品");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every onStart picks up favorites changed on a product screen once the user
        // comes back.
        refreshView();
    }

    /**
     * The adapter is created first because fillInLocalData and the network callback both write to
     * it. Volley posts the response to the main thread, so it is handled only after the cache has
     * filled the list.
     */
    public void refreshView() {
        setAdapterListener();
        loadData();
        fillInLocalData();
    }

    private String getLocalDataJson() {
        return getPref(LOCAL_FAVORITE_GOODS_LIST);
    }

    private void fillInLocalData() {
        // An unset cache ("") and an empty cached list ("[]") both lead to the notice. A non-empty
        // cache only refills the adapter, whose addAll notifies the list view, and leaves
        // visibility untouched.
        if (!getLocalDataJson().equals("")) {
            if (!getLocalDataJson().equals("[]")) {
                // Each getLocalDataJson call goes back to preferences; this parse is the third
                // read in the same pass.
                ArrayList<Product> productArrayList = new Gson()
                        .fromJson(getLocalDataJson(), new TypeToken<List<Product>>() {}.getType());
                if (productArrayList != null) {
                    myFavoriteGoodsAdapter.clear();
                    myFavoriteGoodsAdapter.addAll(productArrayList);
                }
            } else {
                myFavoriteGoods.setVisibility(View.GONE);
                mNoticeView.setVisibility(View.VISIBLE);
                tvNoticeView.setText("您还没有收藏商品哦~");
            }
        } else {
            myFavoriteGoods.setVisibility(View.GONE);
            mNoticeView.setVisibility(View.VISIBLE);
            tvNoticeView.setText("您还没有收藏商品哦~");
        }
    }

    public void setAdapterListener() {
        myFavoriteGoodsAdapter = new MyFavoriteGoodsAdapter(getActivity(), mProductList);
        myFavoriteGoods.setAdapter(myFavoriteGoodsAdapter);
    }

    private void loadData() {
        String url = ApiURL.API_MY_FAVORITE_GOODS;

        ApiRequest<ArrayList<Product>> myFavoriteGoodsListRequest = new ApiRequest<>
                (url, new TypeToken<ArrayList<Product>>() {}.getType(),
                new Response.Listener<ArrayList<Product>>() {
                    @Override
                    public void onResponse(ArrayList<Product> mProductList) {
                        String netData = new Gson().toJson(mProductList);
                        // Identical text means no change, so nothing is saved or redrawn. For
                        // example, a cache of "[]" with an empty server list leaves the notice
                        // shown, while an unset cache with an empty server list stores "[]" and
                        // then shows the notice again.
                        if (!netData.equals(getLocalDataJson())) {
                            savePref(LOCAL_FAVORITE_GOODS_LIST, netData);
                            myFavoriteGoods.setVisibility(View.VISIBLE);
                            mNoticeView.setVisibility(View.GONE);
                            myFavoriteGoodsAdapter.clear();
                            myFavoriteGoodsAdapter.addAll(mProductList);
                            myFavoriteGoodsAdapter.notifyDataSetChanged();
                            if (mProductList.size() == 0) {
                                myFavoriteGoods.setVisibility(View.GONE);
                                mNoticeView.setVisibility(View.VISIBLE);
                                tvNoticeView.setText("您还没有收藏商品哦~");
                            }
                        }
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Keeps ErrorListenerImpl's default handling before the toast; the list shows
                // whatever the cache supplied.
                super.onErrorResponse(volleyError);
                showToast("网络连接异常！");
            }
        });
        MyVolley.addRequest(myFavoriteGoodsListRequest);
    }

    private class MyFavoriteGoodsAdapter extends ArrayAdapter<Product> {

        public MyFavoriteGoodsAdapter(Context context, List<Product> mProductList) {
            // Layout id 0 is never used, because getView inflates item_favorites itself.
            super(context, 0, mProductList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorites, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_item_favorite_image);
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_item_favorite_title);
                viewHolder.mClassify = (TextView) convertView.findViewById(R.id.tv_item_favorite_classify);
                viewHolder.mPrice = (TextView) convertView.findViewById(R.id.tv_item_favorite_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Product mProduct = getItem(position);
            MyVolley.asyncImage(mProduct.getPicUrl(), viewHolder.mImageView);
            viewHolder.mTitle.setText("" + mProduct.getProductName());
            viewHolder.mClassify.setText("" + mProduct.getDescription());
            // The price is prefixed with a yuan sign, so a price of 99 displays as "￥99".
            viewHolder.mPrice.setText("￥" + mProduct.getPrice());

            return convertView;
        }

        class ViewHolder {
            ImageView mImageView;
            TextView mTitle;
            TextView mClassify;
            TextView mPrice;
        }
    }

}
