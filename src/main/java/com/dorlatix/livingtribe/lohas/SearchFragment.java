/*
 * Searches activities by the typed text and lists the results page by page. The search button
 * encodes the text, resets to page 1 and calls loadData. onScroll calls loadData for the next page
 * once three things hold: the list end is visible, the previous answer has arrived and pages
 * remain. The first page's answer clears the list and sets the page total, later pages are
 * appended, and tapping a row opens its detail page.
 */
package com.dorlatix.livingtribe.lohas;

import android.content.Context;
import android.os.Bundle;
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
import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索活动
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Number of results per page, used only to turn the total count into a page count.
     */
    private static final int pagesize = 10;
    private EditText mSearchEt;
    private String mSearchFor;
    /**
     * Page last requested, restarting at 1 for each new search.
     */
    private int pageNumber;
    /**
     * Total pages for the current search, 0 until a first page arrives.
     */
    private int mPageSize;
    /**
     * False while a request is pending, and set to true when a page arrives.
     */
    private boolean finish = false;
    /**
     * This list backs mAdapter, so the adapter's clear and addAll change it and onItemClick
     * indexes into it.
     */
    private ArrayList<Lohas> mListLohas = new ArrayList<>();
    private SearchAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mSearchEt = (EditText) rootView.findViewById(R.id.search_et);
        rootView.findViewById(R.id.search_btn).setOnClickListener(this);
        ListView listView = (ListView) rootView.findViewById(R.id.search_listview);
        mAdapter = new SearchAdapter(getActivity(), mListLohas);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // 滚动到底部时加载下一页
        listView.setOnScrollListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("搜索活动");
    }

    @Override
    public void onClick(View v) {
        // Only the search button has this listener, so no view id check is needed.
        String searchFor = mSearchEt.getText().toString().trim();
        if (searchFor.isEmpty()) {
            showToast("请输入搜索内容");
            return;
        }
        hideIME();
        try {
            // The text is encoded because it is placed straight into the query of the request URL.
            mSearchFor = URLEncoder.encode(searchFor, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new search always restarts at page 1, which makes its answer replace the old list.
        pageNumber = 1;
        loadData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * An empty list makes first plus visible equal total (0 + 0 = 0). Before any search, though,
     * mPageSize is 0 and the page check fails, so nothing loads. With 3 pages, loading stops once
     * pageNumber reaches 3.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // finish is set after each answer, so one page request runs at a time
        if (finish && pageNumber < mPageSize && firstVisibleItem + visibleItemCount == totalItemCount) {
            pageNumber += 1;
            loadData();
        }
    }

    private void loadData() {
        // The flag is cleared first, so onScroll's check fails until this request's answer
        // arrives.
        finish = false;
        showDialog();
        ApiRequest<ArrayList<Lohas>> apiRequest = new ApiRequest<>(
                ApiURL.API_SEARCH + "?searchFor=" + mSearchFor + "&pageNumber=" + pageNumber,
                new TypeToken<ArrayList<Lohas>>() {
                }.getType(),
                new Response.Listener<ArrayList<Lohas>>() {
                    @Override
                    public void onResponse(ArrayList<Lohas> lohasList) {
                        hideDialog();
                        // Worked example of the round-up: a remark of 23 gives (23 + 9) / 10 = 3
                        // pages and 20 gives 29 / 10 = 2; an empty first page gives 0 pages.
                        if (pageNumber == 1) {
                            mAdapter.clear();
                            // 总数在第一页第一项的 remark 里，总页数向上取整
                            mPageSize = lohasList.isEmpty() ? 0 : (lohasList.get(0).getRemark() + pagesize - 1) / pagesize;
                        }
                        // Later pages are appended after the earlier ones.
                        mAdapter.addAll(lohasList);
                        finish = true;
                        if (lohasList.isEmpty()) {
                            showToast("没有找到相关活动");
                        }
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideDialog();
                showToast("链接服务器失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail page with a back-stack entry, so back returns to these results.
        mActivity.switchFragment(LohasListItemFragment.newInstance(mListLohas.get(position)), true);
    }

    /**
     * This is an inner class so that getView can use the fragment's getActivity and getString.
     */
    class SearchAdapter extends ArrayAdapter<Lohas> {

        public SearchAdapter(Context context, ArrayList<Lohas> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_lohaslist, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslist_title);
                viewHolder.publisherTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_publisher);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_time);
                viewHolder.numberTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_joinnum);
                viewHolder.addressTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_address);
                viewHolder.activityIv = (ImageView) convertView.findViewById(R.id.listview_item_lohaslist_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Lohas lohas = getItem(position);
            // Row thumbnails are loaded at most 150 by 100 pixels.
            MyVolley.asyncImage(lohas.getPicUrl(), viewHolder.activityIv, 150, 100);
            viewHolder.titleTv.setText(lohas.getTitle());
            viewHolder.publisherTv.setText(lohas.getOriginator());
            // Each row shows characters 5 to 9 of the begin and finish time texts.
            viewHolder.timeTv.setText(getString(R.string.fragment_lohas_list_time, lohas.getBeginTime().substring(5, 10), lohas.getFinishTime().substring(5, 10)));
            viewHolder.numberTv.setText("" + lohas.getJoinCount());
            viewHolder.addressTv.setText(lohas.getLocation());
            return convertView;
        }

        class ViewHolder {
            TextView titleTv;
            TextView publisherTv;
            TextView timeTv;
            TextView numberTv;
            TextView addressTv;
            ImageView activityIv;
        }
    }
}
