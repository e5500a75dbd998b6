/*
 * Shows one activity passed in as a serialized Lohas: its picture, its details and a comment list.
 * It also offers actions to collect it, join it, post a comment, open a map for its place and open
 * a further page. newInstance stores the Lohas in the arguments, and onCreate reads it back and
 * derives the activity id that every request uses. onCreateView binds the views and starts loading
 * comments. Collect, join and comment first pass checkLogin, and each request goes on the shared
 * Volley queue, where its answer updates the views or shows a toast.
 */
package com.dorlatix.livingtribe.lohas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.CollectRequest;
import com.dorlatix.livingtribe.entity.Comment;
import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiError;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.personal.UserInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情: 收藏, 报名, 评论, 地图, 更多
 */
public class LohasListItemFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the Lohas and onCreate reads it back.
     */
    private static final String ARG_LOHAS = "lohas";
    private Lohas mLohas;
    /**
     * Text form of the activity number sent with every request; for example activityId 37 with id
     * 5 gives "37", and activityId 0 with id 5 gives "5".
     */
    private String mActivityId;
    private View mRootView;
    private Button mCollectBtn;
    private EditText mCommentEt;
    /**
     * The same list backs mCommentAdapter, so the adapter's clear and addAll change it, and item
     * clicks and the count passed to MoreFragment read it directly.
     */
    private ArrayList<Comment> mCommentList = new ArrayList<>();
    private CommentAdapter mCommentAdapter;

    public static LohasListItemFragment newInstance(Lohas lohas) {
        LohasListItemFragment fragment = new LohasListItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LOHAS, lohas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be made through newInstance; without arguments, getArguments
        // returns null here.
        mLohas = (Lohas) getArguments().getSerializable(ARG_LOHAS);
        // 已报名列表里 id 是报名编号, activityId 才是活动编号; 活动列表里只有 id
        mActivityId = "" + (mLohas.getActivityId() != 0 ? mLohas.getActivityId() : mLohas.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_lohas_list_item, container, false);
        findView();
        // Comments are fetched each time the view is created, so returning to this page from the
        // back stack reloads them.
        loadComments();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs each time the view is created, so the title is restored when this page comes
        // back from the back stack.
        mActivity.setTitle("活动详情");
    }

    private void findView() {
        // Fills every detail view from mLohas once. The dates show characters 5 to 9 of the begin
        // and finish time texts, so both texts must be at least 10 characters long. A cost of 0
        // shows the free label, while for example 30 shows 30元.
        MyVolley.asyncImage(mLohas.getPicUrl(), (ImageView) mRootView.findViewById(R.id.lohas_detail_image));
        ((TextView) mRootView.findViewById(R.id.lohas_detail_title)).setText(mLohas.getTitle());
        ((TextView) mRootView.findViewById(R.id.lohas_detail_type)).setText(mLohas.getType());
        ((TextView) mRootView.findViewById(R.id.lohas_detail_time)).setText(getString(R.string.fragment_lohas_list_time,
                mLohas.getBeginTime().substring(5, 10), mLohas.getFinishTime().substring(5, 10)));
        TextView placeTv = (TextView) mRootView.findViewById(R.id.lohas_detail_place);
        placeTv.setText(mLohas.getLocation());
        placeTv.setOnClickListener(this);
        ((TextView) mRootView.findViewById(R.id.lohas_detail_cost)).setText(mLohas.getCost() == 0 ? "免费活动" : mLohas.getCost() + "元");
        ((TextView) mRootView.findViewById(R.id.lohas_detail_joinnum)).setText(mLohas.getJoinCount() + "人参加");
        ((TextView) mRootView.findViewById(R.id.lohas_detail_originator)).setText(mLohas.getOriginator());
        ((TextView) mRootView.findViewById(R.id.lohas_detail_description)).setText(mLohas.getDescription());
        // The collect button's label is changed later by the collect answer.
        mCollectBtn = (Button) mRootView.findViewById(R.id.lohas_detail_collect);
        mCollectBtn.setOnClickListener(this);
        mRootView.findViewById(R.id.lohas_detail_join).setOnClickListener(this);
        mRootView.findViewById(R.id.lohas_detail_more).setOnClickListener(this);
        mRootView.findViewById(R.id.lohas_detail_commit).setOnClickListener(this);
        mCommentEt = (EditText) mRootView.findViewById(R.id.lohas_detail_comment_et);

        ListView commentLv = (ListView) mRootView.findViewById(R.id.lohas_detail_comments);
        mCommentAdapter = new CommentAdapter(getActivity(), mCommentList);
        commentLv.setAdapter(mCommentAdapter);
        commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the commenter's profile by user id, with a back-stack entry so back
                // returns here.
                mActivity.switchFragment(UserInfoFragment.newInstance("" + mCommentList.get(position).getUserId()), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lohas_detail_place:
                showMapDialog();
                break;
            case R.id.lohas_detail_collect:
                // checkLogin(true) opens the login page when the user is logged out, so the
                // request is only sent for a logged-in user.
                if (checkLogin(true)) {
                    collect();
                }
                break;
            case R.id.lohas_detail_join:
                if (checkLogin(true)) {
                    join();
                }
                break;
            case R.id.lohas_detail_more:
                // Passes the number of comments loaded so far; this is 0 before loadComments
                // answers.
                mActivity.switchFragment(MoreFragment.newInstance(mLohas, mCommentList.size()), true);
                break;
            case R.id.lohas_detail_commit:
                // Empty input is rejected before the login check, so an empty comment never opens
                // the login page.
                if (mCommentEt.getText().toString().trim().isEmpty()) {
                    showToast("请输入评论内容");
                } else if (checkLogin(true)) {
                    commitComment();
                }
                break;
        }
    }

    private void collect() {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", mActivityId);
        // The same request is sent whether or not the activity is already collected; the answer's
        // isFavor decides the label.
        ApiRequest<CollectRequest> apiRequest = new ApiRequest<>(ApiURL.API_LOHAS_COLLECT, map, CollectRequest.class,
                new Response.Listener<CollectRequest>() {
                    @Override
                    public void onResponse(CollectRequest response) {
                        // Only the exact text true counts as collected; any other value, including
                        // null, shows the uncollected label.
                        if ("true".equals(response.getIsFavor())) {
                            mCollectBtn.setText("已收藏");
                            showToast("收藏成功");
                        } else {
                            mCollectBtn.setText("收藏");
                            showToast("已取消收藏");
                        }
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                showToast("收藏失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void join() {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", mActivityId);
        // The progress dialog opened here is closed on both the success path and the error path.
        showDialog();
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_LOHAS_JOINNOW, map, ApiMsg.class,
                new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg response) {
                        hideDialog();
                        showToast("报名成功");
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                hideDialog();
                // For an ApiError no generic toast is shown here; when onApiError below is called,
                // it shows the server's errmsg instead.
                if (!(volleyError instanceof ApiError)) {
                    showToast("报名失败");
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
                super.onApiError(apiError);
                showToast(apiError.getErrmsg());
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void loadComments() {
        // Only the first page of comments is requested; mActivityId is the text of a number, so it
        // goes into the query without encoding.
        ApiRequest<ArrayList<Comment>> apiRequest = new ApiRequest<>(
                ApiURL.API_LOHAS_COMMENT_LIST + "?activityId=" + mActivityId + "&pageNumber=1",
                new TypeToken<ArrayList<Comment>>() {
                }.getType(),
                new Response.Listener<ArrayList<Comment>>() {
                    @Override
                    public void onResponse(ArrayList<Comment> comments) {
                        // Clearing and then adding replaces the previous comments, so reloading
                        // after a new comment does not duplicate entries.
                        mCommentAdapter.clear();
                        mCommentAdapter.addAll(comments);
                        ((TextView) mRootView.findViewById(R.id.lohas_detail_comment_count)).setText("评论(" + comments.size() + ")");
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                showToast("评论获取失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    private void commitComment() {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", mActivityId);
        map.put("content", mCommentEt.getText().toString().trim());
        ApiRequest<ApiMsg> apiRequest = new ApiRequest<>(ApiURL.API_LOHAS_COMMITCOMMENT, map, ApiMsg.class,
                new Response.Listener<ApiMsg>() {
                    @Override
                    public void onResponse(ApiMsg response) {
                        // After a successful post, the input is emptied, the keyboard is hidden
                        // and the list is reloaded so the new comment shows.
                        mCommentEt.setText("");
                        hideIME();
                        showToast("评论成功");
                        loadComments();
                    }
                }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                showToast("评论失败");
            }
        });
        MyVolley.addRequest(apiRequest);
    }

    // 1: 装了百度地图, 2: 装了高德地图, 3: 都装了, 0: 都没装
    private void showMapDialog() {
        // Each map app adds its own value, so with both installed mapmsg is 1 + 2 = 3, and with
        // only the second one it is 2.
        int mapmsg = (isInstalled("com.baidu.BaiduMap") ? 1 : 0) + (isInstalled("com.autonavi.minimap") ? 2 : 0);
        new MyDialogMap(getActivity(), true, new MyDialogMap.OnCustomDialogListener() {
            @Override
            public void back(String result) {
                // The place text is URI-encoded because it goes into the query part of the map app
                // URIs.
                String location = Uri.encode(mLohas.getLocation());
                // Result 1 opens the first map app's geocoder and 2 opens the second app's point
                // search. Any other result opens the in-app MapActivity with the raw place text.
                if (result.equals("1")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/geocoder?src=livingtribe&address=" + location)));
                } else if (result.equals("2")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://poi?sourceApplication=livingtribe&keywords=" + location)));
                } else {
                    Intent intent = new Intent(getActivity(), MapActivity.class);
                    intent.putExtra("location", mLohas.getLocation());
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }, mapmsg).show();
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // the only way this returns false.
            getActivity().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 评论列表 (活动详情和商品详情共用)
     */
    public static class CommentAdapter extends ArrayAdapter<Comment> {

        public CommentAdapter(Context context, List<Comment> list) {
            // Resource id 0 is passed because getView inflates each row itself.
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. A recycled row brings
            // its ViewHolder in its tag, so the findViewById lookups happen once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lohas_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.lohas_comment_avatar);
                viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.lohas_comment_nickname);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.lohas_comment_time);
                viewHolder.contentTv = (TextView) convertView.findViewById(R.id.lohas_comment_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Comment comment = getItem(position);
            // Every field is set on each call because a recycled row still shows the previous
            // comment's data.
            MyVolley.asyncImage(comment.getAvatar(), viewHolder.avatarIv);
            viewHolder.nicknameTv.setText(comment.getNickname());
            viewHolder.timeTv.setText(comment.getTime());
            viewHolder.contentTv.setText(comment.getContent());
            return convertView;
        }

        class ViewHolder {
            ImageView avatarIv;
            TextView nicknameTv;
            TextView timeTv;
            TextView contentTv;
        }
    }
}
