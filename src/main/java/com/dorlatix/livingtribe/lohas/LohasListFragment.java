/*
 * Shows a paged list of activities fetched from the server, filtered by a type taken from the
 * hosting activity's intent extras. onCreate reads the type and requests the first page. loadData
 * builds the URL from mType and pageNumber and, on a response, sets the page count from the first
 * item's remark, fills the adapter and adds a footer once the last page is in. MyScrollListener
 * raises pageNumber and calls loadData when the user reaches the end of the list, pull-to-refresh
 * reloads page one, and taps open a detail fragment. mListLohas is the list given to the
 * ArrayAdapter, so the adapter's addAll and clear change it and onItemClick can index it directly.
 */
package com.dorlatix.livingtribe.lohas;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

// 列表项 LOHAS图 | 活动名 | 发布人, 时间段 | 参加人数, 地点
public class LohasListFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, View.OnClickListener {

    /**
     * Stays -1 when the intent has no extras; 0 selects the general title and type "0", and 1 to 4
     * each pick a type string.
     */
    private int mAccessNumber = -1;
    private String mType;
    private ListView mLohasListView;
    private View mFoot;
    /**
     * Backing list of the adapter, so it mirrors the rows shown below the header.
     */
    private ArrayList<Lohas> mListLohas = new ArrayList<Lohas>();
    private LohasListAdapter mListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View mEmpty;
    private TextView mEmptyTv;
    /**
     * Total number of activities, read from the first item's remark when page one arrives.
     */
    private int mListSize;
    /**
     * Page count rounded up from mListSize; it is 0 until page one has arrived, which keeps
     * onScroll from paging.
     */
    private int mMaxPage;
    /**
     * 1-based page that loadData requests; only onScroll increases it, and access and a pull
     * refresh reset it to 1.
     */
    private int pageNumber;
    private static final int pagesize = 10;
    /**
     * Set after a non-empty page is shown and cleared when onScroll starts the next request, so
     * scroll callbacks fired while that page is loading do not request it twice.
     */
    private boolean finish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // access must run first because loadData encodes mType into the URL.
        access();
        // The first page is requested here, before the view is built, in mode 1 with the progress
        // dialog.
        loadData(1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mViewLohasActivity = inflater.inflate(R.layout.fragment_lohas_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) mViewLohasActivity.findViewById(R.id.id_swipe_ly);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        mLohasListView = (ListView) mViewLohasActivity.findViewById(R.id.fragment_lohas_listview);
        mEmpty =  mViewLohasActivity.findViewById(R.id.empty_fragment_lohaslist);
        mEmptyTv = (TextView) mViewLohasActivity.findViewById(R.id.lohaslist_empty_tv);

        // 设置搜索头布局
        View mHead = getLayoutInflater(savedInstanceState).inflate(R.layout.lohas_search, null);
        mHead.findViewById(R.id.lohas_search_head).setOnClickListener(this);
        mFoot =  LayoutInflater.from(getActivity()).inflate(R.layout.commentlistfoot, null);
        MyScrollListener myListener = new MyScrollListener();
        mListAdapter = new LohasListAdapter(getActivity(), mListLohas);
        // The header takes list position 0, which onItemClick and onScroll allow for.
        mLohasListView.addHeaderView(mHead);
        // mMaxPage is 0 on first creation, so the footer is added here only when the view is
        // rebuilt after the final page has loaded.
        if(mMaxPage==pageNumber){
            mLohasListView.addFooterView(mFoot);

        }
        mLohasListView.setAdapter(mListAdapter);
        // 滚动监听, 分页加载
        mLohasListView.setOnScrollListener(myListener);
        mLohasListView.setOnItemClickListener(this);



        return mViewLohasActivity;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.getRightText().setText(getString(R.string.fragment_lohas_list_publish));
        mActivity.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发布活动
                mActivity.switchFragment(new LohasPublishFragment(), true);
            }
        });
        // Access 0 shows the general list title; any other value shows the type string itself as
        // the title.
        if (mAccessNumber == 0) {
            mActivity.setTitle(getString(R.string.fragment_lohas_list_headtitle));
        } else {
            mActivity.setTitle(mType);
        }
    }

    @Override
    public void onStart(){
        super.onStart();



    }

    // 根据获取到的参数设置活动类型
    private void access() {
        // Reads extras from the hosting activity's intent, not from fragment arguments;
        // Bundle.getInt returns 0 when extras exist but lack "access".
        Bundle access = getActivity().getIntent().getExtras();
        if(access!=null){
            mAccessNumber = access.getInt("access");
            Log.i("mAccessNumber=",mAccessNumber+"");

        }
        switch (mAccessNumber) {
            case 0:
                // Type 0 is sent literally as "0" in the query.
                mType = "0";
                break;
            case 1:
                mType = mActivity.getString(R.string.lohaslist_mType1);
                break;
            case 2:
                mType = mActivity.getString(R.string.lohaslist_mType2);
                break;
            case 3:
                mType = mActivity.getString(R.string.lohaslist_mType3);
                break;
            case 4:
                mType = mActivity.getString(R.string.lohaslist_mType4);
                break;
            default:
                break;
        }
        pageNumber = 1;
    }

    // 上拉加载
    class MyScrollListener implements AbsListView.OnScrollListener {


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Paging applies only while pages remain; because mMaxPage is 0 until page one
            // arrives, nothing happens before then.
            if(pageNumber<mMaxPage){
                // Fires when the last row is visible and the first visible row is past position 2.
                if (firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem>2) {

                    // Subtracting 2 and rounding up gives the pages already loaded. With 20 items
                    // plus the header, totalItemCount is 21, 19/10 is 1 with remainder 9, so
                    // nowPage is 2.
                    int nowPage =(totalItemCount-2)/pagesize;
                    if((totalItemCount-2)%pagesize>0){
                        nowPage +=1;
                    }
                    if (nowPage<mMaxPage) {
                        if (finish) {
                            finish =false;
                            if(pageNumber<mMaxPage){
                                pageNumber +=1;
                            }

                            // Mode 1 shows the dialog, and since pageNumber is now above 1 the
                            // response appends instead of replacing.
                            loadData(1);
                            showToast("加载中...");
                        }
                    }

                }

            }

        }
    }

    private void loadData(final int isRefresh) {

        // Mode 1 is a first or next-page load with a progress dialog. Mode 2 is a pull refresh
        // that restarts from page one and stops the spinner when done.
        if (isRefresh==1){
            showDialog();
        }else if (isRefresh==2){
            pageNumber = 1;
        }
        String type = null;
        try {
            // Encoding lets a non-ASCII type string travel in the query; UTF-8 is always
            // supported, so the catch is not expected to run.
            type = URLEncoder.encode(mType, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiRequest<ArrayList<Lohas>> apiRequest = new ApiRequest<ArrayList<Lohas>>(
                ApiURL.API_LOHAS_LIST + "?type=" + type + "&pageNumber=" + pageNumber,
                new TypeToken<ArrayList<Lohas>>() {
                }.getType(),
                //Gson必须给实现自己定义的泛型对象
                new Response.Listener<ArrayList<Lohas>>() {

                    @Override
                    public void onResponse(ArrayList<Lohas> lohasList) {
                        // An empty page swaps the list for the empty view; finish is not set, so
                        // scrolling requests nothing more.
                        if (lohasList.isEmpty()) {
                            mLohasListView.setVisibility(View.GONE);
                            mEmpty.setVisibility(View.VISIBLE);
                            mEmptyTv.setText(getResources().getString(R.string.nolohas));
                            hideDialog();
                            if(isRefresh==2){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            showToast("暂无活动发布");
                        } else {
                            // 设置列表总长度/总页数
                            if(pageNumber==1 ){
                                // Only page one carries the total. A remark of 23 gives 23/10 = 2,
                                // plus 1 for the remainder, so mMaxPage is 3.
                                mListSize =lohasList.get(0).getRemark();
                                //总页数
                                mMaxPage = mListSize/pagesize;
                                if (mListSize%pagesize!=0){
                                    mMaxPage += 1;
                                }
                                // A reload of page one replaces the rows instead of appending, and
                                // drops the footer so it is added back only when the last page is
                                // in.
                                if((!mListAdapter.isEmpty())){
                                    //清空
                                    mLohasListView.removeFooterView(mFoot);
                                    mListAdapter.clear();
                                }
                                mLohasListView.setVisibility(View.VISIBLE);
                                mEmpty.setVisibility(View.GONE);
                            }

                            // 最后一页加脚
                            if(mMaxPage==pageNumber && mLohasListView.getFooterViewsCount()==0){
                                mLohasListView.addFooterView(mFoot);

                            }
                            // addAll appends to mListLohas through the adapter, so later pages
                            // extend earlier ones.
                            mListAdapter.addAll(lohasList);
                            mListAdapter.notifyDataSetChanged();

                            finish =true;
                            if(isRefresh==1){
                                hideDialog();
                            }else if(isRefresh==2){
                                swipeRefreshLayout.setRefreshing(false);
                                showToast("刷新成功");
                            }

                        }
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A mode 1 failure closes the dialog, and any other mode stops the refresh
                // spinner; either way the list is replaced by the error view.
                if(isRefresh==1){
                    hideDialog();
                    showToast("链接服务器失败");
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                    showToast("刷新失败");
                }
                mLohasListView.setVisibility(View.GONE);
                mEmpty.setVisibility(View.VISIBLE);
                mEmptyTv.setText(getResources().getString(R.string.lohaslist_erroe));
            }
        });

        // Queues the request; the listeners above run when it completes.
        MyVolley.addRequest(apiRequest);
    }


    class LohasListAdapter extends ArrayAdapter<Lohas> {

        public LohasListAdapter(Context context, ArrayList<Lohas> list) {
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
            // 活动封面图片
            MyVolley.asyncImage(lohas.getPicUrl(), viewHolder.activityIv, 150, 100);

            // Prefixing "" turns any value, null included, into a String, so a number is never
            // taken by setText as a resource id.
            viewHolder.titleTv.setText("" + lohas.getTitle());
            viewHolder.publisherTv.setText("" + lohas.getOriginator());
            // 开始时间 - 结束时间
            viewHolder.timeTv.setText(getString(R.string.fragment_lohas_list_time, lohas.getBeginTime().substring(5, 10), lohas.getFinishTime().substring(5, 10)));
            viewHolder.numberTv.setText("" + lohas.getJoinCount());
            viewHolder.addressTv.setText("" + lohas.getLocation());

            // Every row sends its touches to the fragment's onTouch for the press animation.
            convertView.setOnTouchListener(LohasListFragment.this);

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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转到活动详情Fragment 传入的是从服务器端获取到的相应数据
        if(position>0 &&position<parent.getCount()-1 ){
            mActivity.switchFragment(LohasListItemFragment.newInstance(mListLohas.get(position - 1) ), true);
        }else if(position==parent.getCount()-1 && !mFoot.isShown()){
            mActivity.switchFragment(LohasListItemFragment.newInstance(mListLohas.get(mListLohas.size() - 1) ), true);
        }

    }

    @Override
    // 跳转搜索
    public void onClick(View v) {
        // Swaps R.id.container for a new SearchFragment and adds the transaction to the back
        // stack, so Back returns to this list.
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SearchFragment searchFragment = new SearchFragment();
        ft.replace(R.id.container, searchFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onRefresh() {
        // 设置刷新
        loadData(2);

    }

    /**
     * Runs for each touch event and restarts a 200 ms shrink to 92% and back. Returning false
     * leaves the event to the list's click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 动画设置
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
        return false;
    }



}
