/*
 * Shows a paged, searchable list of barter goods from the server and opens a goods' detail screen
 * or the publish screen. init builds the adapter over mGoodsList, wires the views and listeners,
 * then asks for page 1; a search click and pull-to-refresh both clear the adapter and ask for page
 * 1 again with the current search text. Each response appends its rows to the adapter, and the
 * first non-empty response after a reset reads the total count from its first item and derives
 * maxPage. The scroll listener asks for the next page once the last row is visible, gated by
 * loadfinish and maxPage, while mLoading holds the latest request so the next load can cancel it.
 */
package com.dorlatix.livingtribe.Barter;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Goods;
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

public class BarterListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private View mRootView;
    private BarterListAdapter mBarterListAdapter;
    private List<Goods> mGoodsList;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListViewLv;
    private EditText mSearchEd;
    private TextView mSearchTv;

    /**
     * Overwritten by the first non-empty response after a reset; mPageCount must match the
     * server's page size, because both maxPage and the next page number are derived from it.
     */
    private int mTotalCount = 1;// 总条目数
    private int mPageCount = 10;// 每页数量
    private int maxPage = 1;// 最大页码
    private boolean loadfinish = true;
    /**
     * 1 means the next non-empty response is the first after a reset and must set the total; the
     * response handler raises it to 2 so later pages leave the total alone.
     */
    private int mIsFirst = 1;
    private Handler handler;
    /**
     * The most recent list request, kept only so the next load can cancel it.
     */
    private ApiRequest<ArrayList<Goods>> mLoading;

    public BarterListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_barterlist, container,
                false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("物物交换");
        mActivity.getRightText().setText("发布");
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs a logged-in user; only when checkLogin(true) returns true does
                // the screen switch to BarterAboutFragment.
                if (checkLogin(true)) {
                    mActivity.switchFragment(new BarterAboutFragment(), true);
                }
            }
        });
    }

    public void init() {
        //初始化数据
        mGoodsList = new ArrayList<>();
        // The adapter is built over mGoodsList itself, so clear and addAll on the adapter change
        // this list too.
        mBarterListAdapter = new BarterListAdapter(getActivity(), mGoodsList);
        findView();
        setListner();
        setAdapterAndListner();
        // findView and the listeners must come before the first load, which reads the search box
        // and stops the refresh layout's spinner.
        loadBarterData(ApiURL.API_MARKET_BARTER_LIST, 1);
    }

    /**
     * 加载视图
     */
    public void findView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refreshll_barterlist_refresh_root);
        mSearchEd = (EditText) mRootView.findViewById(R.id.ed_barterlist_search);
        mSearchTv = (TextView) mRootView.findViewById(R.id.tv_barterlist_search);
        mListViewLv = (ListView) mRootView.findViewById(R.id.lv_barderlist);
        View emptyView = mRootView.findViewById(R.id.re_barterlist_nonething);
        // With no rows the list shows the nothing-found layout instead, for example before the
        // first answer or when a search matches nothing.
        mListViewLv.setEmptyView(emptyView);
    }

    /**
     * 加载监听器
     */
    public void setListner() {
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        mSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search starts over: clearing the rows and resetting the paging state makes the
                // first answer recompute the total and maxPage for the new search text.
                mBarterListAdapter.clear();
                mTotalCount = 1;// 总条目数
                maxPage = 1;// 最大页码
                loadfinish = true;
                mIsFirst = 1;
                loadBarterData(ApiURL.API_MARKET_BARTER_LIST, 1);
            }
        });
    }

    public void setAdapterAndListner() {
        mListViewLv.setAdapter(mBarterListAdapter);
        mListViewLv.setOnItemClickListener(new BarterListLinstener());
        mListViewLv.setOnScrollListener(new BarterListScrollListener());
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Clearing through the adapter empties the list view at once. As after a search, the
        // first response sets the total and maxPage again.
        mBarterListAdapter.clear();
        mIsFirst = 1;
        loadBarterData(ApiURL.API_MARKET_BARTER_LIST, 1);
    }

    /**
     * 服务器请求数据
     */
    private void loadBarterData(String goodsListUrl, int pageNumber) {
        String key = null;
        try {
            // The search text is URL-encoded so spaces and non-ASCII characters survive the query
            // string.
            key = URLEncoder.encode(mSearchEd.getText().toString().trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = goodsListUrl + "?searchFor=" + key + "&pageNumber="
                + pageNumber;
        ApiRequest<ArrayList<Goods>> apiRequest = new ApiRequest<ArrayList<Goods>>(url, new TypeToken<ArrayList<Goods>>() {
        }.getType(), new Response.Listener<ArrayList<Goods>>() {
            @Override
            public void onResponse(ArrayList<Goods> goodsList) {
                // An empty page adds nothing and leaves the total as it was; otherwise the remark
                // of the first item carries the total count of matches.
                if (goodsList.size() != 0) {
                    if (mIsFirst == 1) {
                        mTotalCount = goodsList.get(0).getRemark();
                        // Ceiling division: a total of 25 at 10 per page gives 25 / 10 + 1 = 3
                        // pages, while a total of 30 gives exactly 3.
                        maxPage = mTotalCount % mPageCount == 0 ? mTotalCount
                                / mPageCount : mTotalCount / mPageCount + 1;
                        mIsFirst++;
                    }
                }
                mBarterListAdapter.addAll(goodsList);
                mBarterListAdapter.notifyDataSetChanged();
                // The success and error paths both release loadfinish, hide the dialog and stop
                // the refresh spinner, so scrolling can ask for more later.
                loadfinish = true;
                hideDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadfinish = true;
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

    /**
     * listview加载监听器
     */

    public class BarterListScrollListener implements
            AbsListView.OnScrollListener {

        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            int lastItemid = mListViewLv.getLastVisiblePosition(); // 获取当前屏幕最后Item的ID
            if (lastItemid + 1 == totalItemCount) { // 总条目数（即适配器的总Count）==
                // 最后一个可视Item的ID + 1，说明滚动条已经处于最底端了
                if (totalItemCount > 0) {
                    // The next page is derived from the rows already loaded: 20 rows count as 2
                    // pages, so page 3 is asked for; with a total of 25, 25 rows round up to 3
                    // pages, giving page 4, which maxPage (3) blocks.
                    int nextpage = totalItemCount % mPageCount == 0 ? totalItemCount
                            / mPageCount
                            : totalItemCount / mPageCount + 1;
                    nextpage += 1;
                    // loadfinish blocks a second request while one is running, because onScroll
                    // keeps firing at the bottom. It is set back to true when the answer or error
                    // comes, or by a new search.
                    if (nextpage <= maxPage && loadfinish) {// 下一页页码小于最大页码，执行加载。
                        loadfinish = false;
                        loadBarterData(ApiURL.API_MARKET_BARTER_LIST, nextpage);
                    }
                }
            }
        }
    }

    /**
     * listview 点击监听器
     */

    public class BarterListLinstener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            // position indexes the adapter's rows, and that goods' id opens its detail screen.
            String ids = mBarterListAdapter.getItem(position).getId();
            mActivity.switchFragment(BarterDetailFragment.newInstance(ids, false), true);
        }

    }

    private class BarterListAdapter extends ArrayAdapter<Goods> {

        public BarterListAdapter(Context context, List<Goods> goodsList) {
            // Resource id 0 is never used, because getView inflates its own row layout.
            super(context, 0, goodsList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows bring their ViewHolder back through the tag, so the findViewById
            // lookups run once per row view, not once per bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_barterlist_listview, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_barterlist_listview_picture);
                viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_barterlist_listview_name);
                viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_barterlist_listview_price);
                viewHolder.mStatusTv = (TextView) convertView.findViewById(R.id.tv_barterlist_listview_status);
                viewHolder.mAddressTv = (TextView) convertView.findViewById(R.id.tv_barterlist_listview_address);
                viewHolder.mFansTv = (TextView) convertView.findViewById(R.id.tv_barterlist_listview_fans);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_barterlist_listview_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Goods goods = getItem(position);

            MyVolley.asyncImage(goods.getPicUrl(), viewHolder.mImageView);
            viewHolder.mNameTv.setText("" + goods.getName());
            viewHolder.mPriceTv.setText("" + NumberFormat.getInstance().format(goods.getPrice()));
            // A status equal to 上架中 gets the barter status colour; any other status shows in deep
            // orange.
            if (goods.getStatus().equals("上架中")) {
                viewHolder.mStatusTv.setTextColor(getResources().getColor(R.color.barter_detial_status_01));
            } else {
                viewHolder.mStatusTv.setTextColor(getResources().getColor(R.color.primary_deep_orange));
            }
            viewHolder.mStatusTv.setText("" + goods.getStatus());
            viewHolder.mAddressTv.setText("" + goods.getAddress());
            viewHolder.mFansTv.setText("" + goods.getFans());
            // createTime is parsed to milliseconds and formatted back into a date by TimeUtils for
            // display.
            viewHolder.mTimeTv.setText("" + TimeUtils.longToDate(TimeUtils.datetimeToLong(goods.getCreateTime())));
            return convertView;
        }

        class ViewHolder {
            ImageView mImageView;
            TextView mNameTv;
            TextView mPriceTv;
            TextView mStatusTv;
            TextView mAddressTv;
            TextView mFansTv;
            TextView mTimeTv;
        }
    }



}
