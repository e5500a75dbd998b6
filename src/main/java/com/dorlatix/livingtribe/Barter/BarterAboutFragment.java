/*
 * Shows the goods returned by API_MARKET_BARTER_PUBLISH_DETAIL and lets the user open one or
 * publish a new one. onCreateView inflates the layout, and init wires a ListView to an
 * ArrayAdapter backed by mGoodsList. onResume then requests the list, and the response replaces
 * the adapter's contents in place. Tapping a row opens BarterDetailFragment in owner mode, and the
 * title bar's right-hand text opens BarterPublishFragment once checkLogin(true) passes. init must
 * run before onResume, because loadData writes into the adapter that init creates.
 */
package com.dorlatix.livingtribe.Barter;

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
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Goods;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的易物：我发布的物品
 */
public class BarterAboutFragment extends BaseFragment {
    private View mRootView;
    private ListView mListViewLv;
    /**
     * Backing list handed to the adapter. ArrayAdapter keeps this same list, so clear and addAll
     * on the adapter change it too.
     */
    private List<Goods> mGoodsList;
    private BarterAboutAdapter mBarterAboutAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_barter_about, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar belongs to the host activity, so this fragment sets its title and
        // right-hand action here, after the activity exists.
        mActivity.setTitle("我的易物");
        mActivity.getRightText().setText("发布");
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing opens only when checkLogin(true) returns true; otherwise this click
                // handler does nothing further.
                if (checkLogin(true)) {
                    mActivity.switchFragment(new BarterPublishFragment(), true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a barter just published shows.
        loadData();
    }

    public void init() {
        mGoodsList = new ArrayList<>();
        mBarterAboutAdapter = new BarterAboutAdapter(getActivity(), mGoodsList);
        mListViewLv = (ListView) mRootView.findViewById(R.id.lv_barterabout);
        // The empty view shows whenever the adapter holds zero items: before the first response
        // arrives, and when the server returns an empty list.
        mListViewLv.setEmptyView(mRootView.findViewById(R.id.re_barterlist_nonething));
        mListViewLv.setAdapter(mBarterAboutAdapter);
        mListViewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so the click position is the adapter
                // index.
                String ids = mBarterAboutAdapter.getItem(position).getId();
                // The true flag marks the item as the user's own, so the detail screen offers 下架
                // instead of 申请交换.
                mActivity.switchFragment(BarterDetailFragment.newInstance(ids, true), true);
            }
        });
    }

    private void loadData() {
        ApiRequest<ArrayList<Goods>> apiRequest = new ApiRequest<>(ApiURL.API_MARKET_BARTER_PUBLISH_DETAIL,
                new TypeToken<ArrayList<Goods>>() {
                }.getType(), new Response.Listener<ArrayList<Goods>>() {
            @Override
            public void onResponse(ArrayList<Goods> goodsList) {
                // Clearing before adding replaces the old rows instead of appending to them, so
                // each resume shows only the latest list.
                mBarterAboutAdapter.clear();
                mBarterAboutAdapter.addAll(goodsList);
                mBarterAboutAdapter.notifyDataSetChanged();
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private class BarterAboutAdapter extends ArrayAdapter<Goods> {

        public BarterAboutAdapter(Context context, List<Goods> goodsList) {
            // Resource id 0 is passed because getView inflates item_barter_about itself and never
            // calls the base getView.
            super(context, 0, goodsList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // child views are cached in a ViewHolder tag. Recycled rows reuse that holder, so
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_barter_about, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_barterabout_picture);
                viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_barterabout_name);
                viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_barterabout_price);
                viewHolder.mStatusTv = (TextView) convertView.findViewById(R.id.tv_barterabout_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Goods goods = getItem(position);
            // Rows are recycled, so the image is reloaded on every bind; otherwise a reused row
            // could keep the previous item's picture.
            MyVolley.asyncImage(goods.getPicUrl(), viewHolder.mImageView);
            // The empty-string prefix turns the value into a String; a null name is shown as the
            // text null.
            viewHolder.mNameTv.setText("" + goods.getName());
            // NumberFormat uses the default locale. Where commas group digits, a price of 1234.5
            // shows as 1,234.5, and 12.0 shows as 12 because a zero fraction is dropped.
            viewHolder.mPriceTv.setText("" + NumberFormat.getInstance().format(goods.getPrice()));
            viewHolder.mStatusTv.setText("" + goods.getStatus());
            return convertView;
        }

        class ViewHolder {
            ImageView mImageView;
            TextView mNameTv;
            TextView mPriceTv;
            TextView mStatusTv;
        }
    }
}
