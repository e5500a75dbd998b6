/*
 * Shows the signed-in user's favourite services as a list that can be opened into a detail page.
 * Each time the fragment starts, refreshView builds a fresh adapter over mDemandList. It queues a
 * server request for the favourites and then at once fills the list from the JSON cached in
 * preferences. When the response arrives, it replaces the list and the cache only if its JSON
 * differs from what is cached. The empty states, no cache and a cached or returned empty array,
 * hide the list and show a notice view instead.
 */
package com.dorlatix.livingtribe.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.demand.DemandDetailFragment;
import com.dorlatix.livingtribe.entity.Demand;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteServicesFragment extends BaseFragment{

    /**
     * Preference key that holds the last server list as Gson JSON; a new response is compared with
     * this string to decide whether to redraw.
     */
    private static final String LOCAL_FAVORITE_SERVICES_LIST = "local_favorite_services_list";

    private View mRootView;
    private View mNoticeView;
    private MyFavoriteServicesFragmentAdapter myFavoriteServicesFragmentAdapter;
    private ListView mFavoriteServices;

    /**
     * Backing list passed to every adapter this fragment creates; item clicks index into it, so it
     * must stay the list the adapter is showing.
     */
    private List<Demand> mDemandList = new ArrayList<>();

    private TextView tvNoticeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_favorite_services, container, false);
        mNoticeView = mRootView.findViewById(R.id.ll_no_project);
        tvNoticeView = (TextView) mRootView.findViewById(R.id.tv_no_project);
        mFavoriteServices = (ListView) mRootView.findViewById(R.id.lv_my_favorite_services);
        mFavoriteServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes mDemandList, which backs the adapter, so it gets the
                // id of the shown item; the detail fragment opens with false as its second
                // argument and true is passed to switchFragment.
                mActivity.switchFragment(DemandDetailFragment.newInstance(mDemandList.get(position).getId(), false), true);
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("收藏的服务");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreateView, so the list is rebuilt each time the fragment
        // becomes visible again, for example after returning from the detail page.
        refreshView();
    }

    private void loadData() {
        //加载收藏项目列表数据
        ApiRequest<ArrayList<Demand>> apiRequest = new ApiRequest<ArrayList<Demand>>(
                ApiURL.API_MY_FAVORITE_DEMAND, new TypeToken<ArrayList<Demand>>() {}.getType(),
                new Response.Listener<ArrayList<Demand>>() {
                    @Override
                    public void onResponse(ArrayList<Demand> mDemandList) {
                        // Serialised with the same Gson form that is saved, so plain string
                        // equality tells whether anything changed; if it did not, the cached copy
                        // already shown by fillInLocalData stays as is.
                        String netData = new Gson().toJson(mDemandList);
                        if (!netData.equals(getLocalDataJson())) {
                            savePref(LOCAL_FAVORITE_SERVICES_LIST, netData);
                            // Visibility is reset first because an earlier empty state may have
                            // hidden the list.
                            mFavoriteServices.setVisibility(View.VISIBLE);
                            mNoticeView.setVisibility(View.GONE);
                            // clear and addAll replace the contents of the adapter's backing list
                            // rather than swapping the list object.
                            myFavoriteServicesFragmentAdapter.clear();
                            myFavoriteServicesFragmentAdapter.addAll(mDemandList);
                            myFavoriteServicesFragmentAdapter.notifyDataSetChanged();
                            // An empty response serialises to "[]"; if the cache held "" it counts
                            // as changed, is saved, and the notice replaces the list.
                            if (mDemandList.size() == 0) {
                                mFavoriteServices.setVisibility(View.GONE);
                                mNoticeView.setVisibility(View.VISIBLE);
                                tvNoticeView.setText("您还没有收藏服务哦~");
                            }
                        }

                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The shared error handling runs before the toast; the cached list shown earlier
                // stays on screen.
                super.onErrorResponse(volleyError);
               showToast("网络连接异常！");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    public void refreshView () {
        // The adapter must exist before both calls below use it; loadData only queues the request,
        // so the cached data is drawn first and the network result later.
        setAdapterListener();
        loadData();
        fillInLocalData();
    }

    private String getLocalDataJson () {
        return getPref(LOCAL_FAVORITE_SERVICES_LIST);
    }

    /**
     * An empty string means nothing was ever saved, and "[]" means the last server answer was
     * empty; both show the notice, and any other string is parsed into the list.
     */
    private void fillInLocalData () {
        if (!getLocalDataJson().equals("")) {
            if (!getLocalDataJson().equals("[]")) {
                ArrayList<Demand> demandArrayList = new Gson().fromJson(getLocalDataJson(), new TypeToken<List<Demand>>() {
                }.getType());
                // Gson can return null for a blank input, so the adapter is only filled when
                // parsing produced a list.
                if (demandArrayList != null) {
                    myFavoriteServicesFragmentAdapter.clear();
                    myFavoriteServicesFragmentAdapter.addAll(demandArrayList);
                }
            }else {
                mFavoriteServices.setVisibility(View.GONE);
                mNoticeView.setVisibility(View.VISIBLE);
                tvNoticeView.setText("您还没有收藏服务哦~");
            }

        } else {
            mFavoriteServices.setVisibility(View.GONE);
            mNoticeView.setVisibility(View.VISIBLE);
            tvNoticeView.setText("您还没有收藏服务哦~");
        }
    }

    private void setAdapterListener() {
        // A new adapter is made on every refresh, but it always wraps the same mDemandList.
        myFavoriteServicesFragmentAdapter = new MyFavoriteServicesFragmentAdapter(getActivity(), mDemandList);
        mFavoriteServices.setAdapter(myFavoriteServicesFragmentAdapter);
    }

    public class MyFavoriteServicesFragmentAdapter extends ArrayAdapter<Demand> {

        public MyFavoriteServicesFragmentAdapter(Context context, List<Demand> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_favorites_services, null);
                viewHolder = new ViewHolder();
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_item_favorite_services_title);
                viewHolder.mStatus = (TextView) convertView.findViewById(R.id.tv_item_favorite_services_status);
                viewHolder.mDescription = (TextView) convertView.findViewById(R.id.tv_item_favorite_services_description);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_item_favorite_services_time);
                viewHolder.mPrice = (TextView) convertView.findViewById(R.id.tv_item_favorite_services_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Demand mDemand = getItem(position);
            // Every field is set on each call, so a recycled row never keeps text from its
            // previous item; appending "" turns non-string values into text.
            viewHolder.mTitle.setText(mDemand.getName() + "");
            viewHolder.mStatus.setText(mDemand.getStatus() + "");
            viewHolder.mDescription.setText(mDemand.getDescription() + "");
            viewHolder.mTime.setText(mDemand.getTime() + "");
            // The price is shown with a yen sign in front, e.g. a price of 50 shows as "￥50".
            viewHolder.mPrice.setText("￥" + mDemand.getPrice() + "");

            return convertView;
        }

        class ViewHolder {
            TextView mTitle, mStatus, mDescription, mTime, mPrice;
        }
    }
}
