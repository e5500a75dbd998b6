/*
 * Shows a paged, searchable list of demands from the market demand API and lets the user open one
 * or go on to publish one. init builds the adapter over mDemandList, wires the views and asks for
 * page 1, and loadDemandData appends each page it receives to the adapter. A search tap or a swipe
 * refresh clears the adapter, sets mIsFirst back to 1 and reloads page 1, so the first nonempty
 * response after a reset sets maxPage. The scroll listener asks for the next page once the last
 * row shows, and loadFinish keeps it from starting another load until a response or error comes
 * back.
 */
package com.dorlatix.livingtribe.demand;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DemandListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View mRootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText mSearchEd;
    private TextView mSearchTv;
    private ListView mListViewLv;
    private List<Demand> mDemandList;
    private DemandListAdapter mDemandListAdapter;
    /**
     * Total number of demands for the current search, read from the first row's remark on the
     * first nonempty page after a reset.
     */
    private int mTotalCount = 0;
    /**
     * Rows per page; both the next-page and the maxPage arithmetic assume every full page holds
     * this many rows.
     */
    private int mPageCount = 10;
    /**
     * Highest page number to request; it starts at 1, so scrolling requests nothing until a first
     * response sets it.
     */
    private int maxPage = 1;
    /**
     * False while a scroll-started load is out; onScroll fires over and over while the last row is
     * visible, and this stops it from sending the same page again.
     */
    private boolean loadFinish = true;
    /**
     * 1 means the next nonempty response is the first after a reset and must set mTotalCount and
     * maxPage; it is bumped to 2 after that.
     */
    private int mIsFirst = 1;
    private Handler handler;
    /**
     * The request last sent, kept so that the next load can cancel it.
     */
    private ApiRequest<ArrayList<Demand>> mLoading;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DemandListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_demandlist, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("服务");
        mActivity.getRightText().setText("发布");
        // The right-hand title text opens the publish screen, but only when checkLogin(true)
        // returns true.
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin(true)) {
                    mActivity.switchFragment(new DemandAboutFragment(), true);
                }
            }
        });

    }

    public void init() {
        mDemandList = new ArrayList<Demand>();
        mDemandListAdapter = new DemandListAdapter(getActivity(), mDemandList);
        findView();
        setListner();
        setAdapterAndListner();
        // The adapter and the views must exist before this call, because the response adds rows to
        // the adapter and stops the refresh spinner.
        loadDemandData(ApiURL.API_MARKET_DEMAND_LIST, 1);
    }

    public void findView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refreshll_demandlist_refresh_root);
        mSearchEd = (EditText) mRootView.findViewById(R.id.ed_demandlist_search);
        mSearchTv = (TextView) mRootView.findViewById(R.id.tv_demandlist_search);
        mListViewLv = (ListView) mRootView.findViewById(R.id.lv_demandlist);
        View emptyView = mRootView.findViewById(R.id.re_barterlist_nonething);
        // The list shows this view in its place whenever the adapter has no rows, including while
        // the first page is still loading.
        mListViewLv.setEmptyView(emptyView);

    }

    public void setListner() {
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        mSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before the reload makes the new search replace the old rows rather than
                // append to them, and resetting mIsFirst lets its first response set a fresh
                // maxPage.
                mDemandListAdapter.clear();
                mIsFirst = 1;
                loadDemandData(ApiURL.API_MARKET_DEMAND_LIST, 1);
            }
        });
    }

    public void setAdapterAndListner() {
        mListViewLv.setAdapter(mDemandListAdapter);
        mListViewLv.setOnItemClickListener(new DemandListLinstener());
        mListViewLv.setOnScrollListener(new DemandListScrollListener());
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // This is the same reset as the search button, so a pull reloads from page 1 with the
        // current search text.
        mDemandListAdapter.clear();
        mIsFirst = 1;
        loadDemandData(ApiURL.API_MARKET_DEMAND_LIST, 1);
    }

    /**
     * 需求列表的adapter
     */
    private class DemandListAdapter extends ArrayAdapter<Demand> {
        public DemandListAdapter(Context context, List<Demand> demandList) {
            super(context, 0, demandList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                // A row is inflated only when no recycled view is given; the holder kept in the
                // tag saves redoing the findViewById lookups for reused rows.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_demandlist_listview, null);
                viewHolder = new ViewHolder();
                viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_demandlist_listview_name);
                viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_demandlist_listview_price);
                viewHolder.mDescriptionTv = (TextView) convertView.findViewById(R.id.tv_demandlist_listview_description);
                viewHolder.mContactTv = (TextView) convertView.findViewById(R.id.tv_demandlist_listview_contact);
                viewHolder.mFansTv = (TextView) convertView.findViewById(R.id.tv_demandlist_listview_fans);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_demandlist_listview_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Demand demand = getItem(position);

            // Concatenating with an empty string turns each field into text for setText, whatever
            // its type.
            viewHolder.mNameTv.setText("" + demand.getName());
            // The price is formatted with the default locale's number format and prefixed with ￥.
            viewHolder.mPriceTv.setText("￥" + NumberFormat.getInstance().format(demand.getPrice()));
            viewHolder.mDescriptionTv.setText("" + demand.getDescription());
            viewHolder.mContactTv.setText("" + demand.getContacts());
            viewHolder.mFansTv.setText("" + demand.getFans());
            // The time string is turned into a long by TimeUtils.datetimeToLong and then back into
            // display text by TimeUtils.longToDate.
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

    public class DemandListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastItemid = mListViewLv.getLastVisiblePosition();
            // This acts only when the last row is on screen; the totalItemCount > 0 check stops an
            // empty list, where -1 + 1 == 0, from starting a load.
            if (lastItemid + 1 == totalItemCount && totalItemCount > 0) {
                // Pages already loaded, rounded up, plus one: 20 rows give 20/10 + 1 = 3, and 25
                // rows give 2 + 1 + 1 = 4.
                int nextpage = (totalItemCount % mPageCount == 0 ?
                        totalItemCount / mPageCount : totalItemCount / mPageCount + 1) + 1;
                if (nextpage <= maxPage && loadFinish) {
                    // Cleared before sending so that the onScroll calls arriving while the request
                    // is out don't send it again.
                    loadFinish = false;
                    loadDemandData(ApiURL.API_MARKET_DEMAND_LIST, nextpage);
                }
            }
        }
    }

    /**
     * item的点击事件
     */
    public class DemandListLinstener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter directly because no header views are added to the list.
            String ids = mDemandListAdapter.getItem(position).getId();
            mActivity.switchFragment(DemandDetailFragment.newInstance(ids, false), true);
        }
    }

    /**
     * Loads one page of demands matching the current search text.
     */
    private void loadDemandData(String demandListUrl, int pageNumber) {
        // The dialog opens on every load, including scroll loads, and both callbacks close it.
        showDialog("拼命加载中...");
        String key = null;
        try {
            // The trimmed search text is URL-encoded so that spaces and non-ASCII characters
            // survive in the query string; every Java platform must support UTF-8, so the catch is
            // not expected to run.
            key = URLEncoder.encode(mSearchEd.getText().toString().trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiRequest<ArrayList<Demand>> apiRequest = new ApiRequest<>(demandListUrl + "?searchFor=" + key + "&pageNumber=" + pageNumber,
                new TypeToken<ArrayList<Demand>>() {
                }.getType(), new Response.Listener<ArrayList<Demand>>() {
            @Override
            public void onResponse(ArrayList<Demand> demandList) {
                // With a remark of 25 and mPageCount 10, maxPage = 25/10 + 1 = 3; with 20 it is
                // 20/10 = 2. Once pages 1 to 3 are in, a computed nextpage of 4 exceeds 3 and
                // nothing more is requested.
                if (demandList.size() != 0 && mIsFirst == 1) {
                    mTotalCount = demandList.get(0).getRemark();
                    maxPage = mTotalCount % mPageCount == 0 ? mTotalCount / mPageCount : mTotalCount / mPageCount + 1;
                    mIsFirst += 1;
                }
                mDemandListAdapter.addAll(demandList);
                mDemandListAdapter.notifyDataSetChanged();
                // Reset in both callbacks so that scrolling can load again after either a success
                // or a failure.
                loadFinish = true;
                hideDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error nothing is added; the flag and the spinner are reset so the user can
                // retry by scrolling or refreshing.
                loadFinish = true;
                hideDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // A search or refresh replaces a load still on its way, whose rows would land in the new
        // list.
        if (mLoading != null) mLoading.cancel();
        mLoading = apiRequest;
        MyVolley.addRequest(apiRequest);
    }
}
