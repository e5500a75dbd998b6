/*
 * Lists the user's favorite activities, showing a JSON copy cached in preferences first and then
 * replacing it with the server's list. On every onStart, refreshView builds a fresh adapter over
 * mLohasList, queues the network request, and fills the adapter from the cache. The request's
 * callback redraws and rewrites the cache only when the server's JSON differs from the cached
 * text. An empty cache, a cached "[]", or an empty server list hides the list and shows the notice
 * panel instead. Tapping a row opens the detail fragment for that activity.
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
import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.lohas.LohasListItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: MyFavoriteActivitiesFragment
 */
@SuppressWarnings("FieldCanBeLocal")
public class MyFavoriteActivitiesFragment extends BaseFragment {

    private View mNoticeView;
    private View mRootView;
    private TextView tvNoticeView;
    /**
     * Preferences key whose value is the Gson JSON of the last server list that differed from the
     * cache.
     */
    private static final String LOCAL_FAVORITE_LOHAS_LIST = "local_favorite_lohas_list";
    private ListView myFavoriteActivities;
    private MyFavoriteActivitiesAdapter myFavoriteActivitiesAdapter;
    /**
     * Backing list of the adapter. ArrayAdapter clear and addAll change this list, so the row
     * click handler reads the same entries the rows display.
     */
    private List<Lohas> mLohasList = new ArrayList<Lohas>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_favorite_activities, container, false);
        mNoticeView = mRootView.findViewById(R.id.ll_no_project);
        tvNoticeView = (TextView) mRootView.findViewById(R.id.tv_no_project);
        myFavoriteActivities = (ListView) mRootView.findViewById(R.id.listview_my_favorite_activities);
        myFavoriteActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LohasListItemFragment mLohasListItemFragment = LohasListItemFragment
                        .newInstance(mLohasList.get(position));
                mActivity.switchFragment(mLohasListItemFragment, true);
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setTitle("收藏的活动");

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so returning from a detail screen reloads both the cache and the
        // server list.
        refreshView();

    }

    /**
     * The adapter must exist before fillInLocalData and the response callback use it. Volley
     * delivers responses on the main thread, so the callback runs only after this method returns,
     * and the cached rows always appear first.
     */
    public void refreshView() {
        setAdapterListener();
        loadData();
        fillInLocalData();
    }

    private String getLocalDataJson() {
        return getPref(LOCAL_FAVORITE_LOHAS_LIST);
    }

    private void fillInLocalData() {
        // Both an empty string and "[]" (what Gson writes for an empty list) show the notice. The
        // cached branch leaves visibility as it is, and addAll notifies the list view by itself.
        if (!getLocalDataJson().equals("")) {
            if (!getLocalDataJson().equals("[]")) {
                // getLocalDataJson rereads preferences on each call, up to three times in this
                // method.
                ArrayList<Lohas> localLohasList = new Gson().fromJson(getLocalDataJson(), new TypeToken<List<Lohas>>() {
                }.getType());
                if (localLohasList != null) {
                    myFavoriteActivitiesAdapter.clear();
                    myFavoriteActivitiesAdapter.addAll(localLohasList);
                }
            } else {
                myFavoriteActivities.setVisibility(View.GONE);
                mNoticeView.setVisibility(View.VISIBLE);
                tvNoticeView.setText("您还没有收藏活动哦~");
            }
        } else {
            myFavoriteActivities.setVisibility(View.GONE);
            mNoticeView.setVisibility(View.VISIBLE);
            tvNoticeView.setText("您还没有收藏活动哦~");
        }
    }

    public void setAdapterListener() {
        myFavoriteActivitiesAdapter = new MyFavoriteActivitiesAdapter(getActivity(), mLohasList);
        myFavoriteActivities.setAdapter(myFavoriteActivitiesAdapter);
    }

    private void loadData() {
        String url = ApiURL.API_MY_FAVORITE_ACTIVITIES;

        ApiRequest<ArrayList<Lohas>> myFavoriteActivitiesListRequest = new ApiRequest<>(
                url, new TypeToken<ArrayList<Lohas>>() {
        }.getType(),
                new Response.Listener<ArrayList<Lohas>>() {
                    @Override
                    public void onResponse(ArrayList<Lohas> mLohasList) {
                        String netData = new Gson().toJson(mLohasList);
                        // Comparing serialized text skips all work when nothing changed. For
                        // example, a cached "[]" with an empty server list does nothing and the
                        // notice stays up. A cache of "" with an empty server list saves "[]",
                        // shows the list, and then hides it again through the size check.
                        if (!netData.equals(getLocalDataJson())) {
                            savePref(LOCAL_FAVORITE_LOHAS_LIST, netData);
                            myFavoriteActivities.setVisibility(View.VISIBLE);
                            mNoticeView.setVisibility(View.GONE);
                            myFavoriteActivitiesAdapter.clear();
                            myFavoriteActivitiesAdapter.addAll(mLohasList);
                            myFavoriteActivitiesAdapter.notifyDataSetChanged();
                            if (mLohasList.size() == 0) {
                                myFavoriteActivities.setVisibility(View.GONE);
                                mNoticeView.setVisibility(View.VISIBLE);
                                tvNoticeView.setText("您还没有收藏活动哦~");
                            }
                        }
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The super call keeps ErrorListenerImpl's handling; the cached rows stay on
                // screen after the toast.
                super.onErrorResponse(volleyError);
                showToast("网络连接异常！");
            }
        });
        MyVolley.addRequest(myFavoriteActivitiesListRequest);
    }

    private class MyFavoriteActivitiesAdapter extends ArrayAdapter<Lohas> {

        public MyFavoriteActivitiesAdapter(Context context, List<Lohas> lohasList) {
            // The resource id is 0 because getView inflates item_favorites itself and never uses
            // the default row layout.
            super(context, 0, lohasList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflates and looks up the child views only for a new row; a recycled row gets its
            // ViewHolder back from the tag.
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

            final Lohas mLohas = getItem(position);
            MyVolley.asyncImage(mLohas.getPicUrl(), viewHolder.mImageView);
            viewHolder.mTitle.setText("" + mLohas.getTitle());
            viewHolder.mClassify.setText("" + mLohas.getDescription());
            // Cost is shown after a yuan sign, so a cost of 25 displays as "￥25".
            viewHolder.mPrice.setText("￥" + mLohas.getCost());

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
