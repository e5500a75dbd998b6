/*
 * Lists the demands the signed-in user has published, inside a pull-to-refresh list. On view
 * creation, init builds an adapter over an empty list, binds views and listeners, and requests the
 * personal demand list through Volley. A successful response is appended to the adapter; both
 * success and error stop the refresh spinner and hide the dialog. Pulling down clears the adapter
 * and repeats the same request. Tapping a row opens that demand's detail fragment, and the title's
 * right-hand text opens the publish form only when checkLogin(true) returns true.
 */
package com.dorlatix.livingtribe.demand;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Demand;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布页
 * Fragment:发布和我相关的需求
 */
public class DemandAboutFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter and mDemandList share one list, because ArrayAdapter was built over it, so
     * addAll and clear on the adapter change mDemandList as well.
     */
    private DemandAboutAdapter mDemandAboutAdapter;
    private List<Demand> mDemandList;
    private View mRootView;//根View
    private ListView mListViewLv;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_demandabout, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的发布");
        mActivity.getRightText().setText("发布");
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin(true)) {
                    mActivity.switchFragment(new DemandPublishFragment(), true);
                }
            }
        });
    }

    /**
     * Order matters: the adapter must exist before setAdapterAndListner attaches it, and the views
     * must be found before listeners are set on them. The request goes out last, so its response
     * always finds a bound adapter to fill.
     */
    public void init() {
        mDemandList = new ArrayList<>();
        mDemandAboutAdapter = new DemandAboutAdapter(getActivity(), mDemandList);
        findView();
        setAdapterAndListner();
        loadDemandData(ApiURL.API_MARKET_DEMAND_PERSONAL);
    }

    public void findView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.demandabout_swiperefresh_layout);
        mListViewLv = (ListView) mRootView.findViewById(R.id.lv_demandabout);
        View emptyView = mRootView.findViewById(R.id.re_barterlist_nonething);
        // The empty view takes the list's place whenever the adapter has no items, both before the
        // first response arrives and after a refresh clears the list.
        mListViewLv.setEmptyView(emptyView);
    }

    public void setAdapterAndListner() {
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        mListViewLv.setAdapter(mDemandAboutAdapter);
        mListViewLv.setOnItemClickListener(new DemandListLinstener());
    }

    @Override
    public void onRefresh() {
        // The adapter is backed by mDemandList, and onResponse appends with addAll. Without this
        // clear, every refresh would duplicate the demands already shown. The adapter's clear
        // tells the list view at once.
        mDemandAboutAdapter.clear();
        loadDemandData(ApiURL.API_MARKET_DEMAND_PERSONAL);
    }


    /**
     * Both callbacks stop the spinner and hide the dialog, so a failed request leaves the list as
     * it was, which is empty after a refresh, rather than leaving the indicator running.
     */
    private void loadDemandData(String demandListUrl) {
        ApiRequest<ArrayList<Demand>> apiRequest = new ApiRequest<>(demandListUrl,
                new TypeToken<ArrayList<Demand>>() {
                }.getType(), new Response.Listener<ArrayList<Demand>>() {
            @Override
            public void onResponse(ArrayList<Demand> demandList) {
                mDemandAboutAdapter.addAll(demandList);
                mDemandAboutAdapter.notifyDataSetChanged();
                hideDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        MyVolley.addRequest(apiRequest);
    }


    public class DemandListLinstener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter directly because the list has no header views. Only
            // the demand's id string is passed on, together with the flag true.
            String ids = mDemandAboutAdapter.getItem(position).getId();
            mActivity.switchFragment(DemandDetailFragment.newInstance(ids, true), true);
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout, so ArrayAdapter's
     * default text-view binding is never used.
     */
    private class DemandAboutAdapter extends ArrayAdapter<Demand> {

        public DemandAboutAdapter(Context context, List<Demand> demandList) {
            super(context, 0, demandList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is inflated once and then reused. The ViewHolder stored in the tag spares
            // the six findViewById lookups on every later bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_demandabout_listview, null);
                viewHolder = new ViewHolder();
                viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_demandabout_listview_name);
                viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_demandabout_listview_price);
                viewHolder.mDescriptionTv = (TextView) convertView.findViewById(R.id.tv_demandabout_listview_description);
                viewHolder.mContactTv = (TextView) convertView.findViewById(R.id.tv_demandabout_listview_contact);
                viewHolder.mFansTv = (TextView) convertView.findViewById(R.id.tv_demandabout_listview_fans);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_demandabout_listview_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Demand demand = getItem(position);
            // Prefixing an empty string turns the value into text, so a null field shows as "null"
            // instead of throwing.
            viewHolder.mNameTv.setText("" + demand.getName());
            // NumberFormat groups digits by the default locale, so a price of 12345.5 shows as
            // ￥12,345.5 in an English locale.
            viewHolder.mPriceTv.setText("￥" + NumberFormat.getInstance().format(demand.getPrice()));
            viewHolder.mDescriptionTv.setText("" + demand.getDescription());
            viewHolder.mContactTv.setText("" + demand.getContacts());
            viewHolder.mFansTv.setText("" + demand.getFans());
            // The demand's time string is parsed to milliseconds and formatted back, so every row
            // shows the same TimeUtils date format whatever the incoming text looked like.
            viewHolder.mTimeTv.setText("" + TimeUtils.longToDate(TimeUtils.datetimeToLong(demand.getTime())));
            return convertView;
        }


        class ViewHolder {
            TextView mNameTv;
            TextView mPriceTv;
            TextView mDescriptionTv;
            TextView mContactTv;
            TextView mFansTv;
            TextView mTimeTv;
        }
    }
}
