/*
 * Lists the user's messages and marks an unread message as read when it is tapped. On each start,
 * refreshView creates an adapter over mMessageList and queues a request for all messages. It then
 * draws whatever JSON list is cached in preferences. The response replaces the list and the cache
 * only when its JSON differs from the cached string. Tapping an item whose isRead is 0 sends its
 * id to the mark-read endpoint. After a successful reply it sets the flag to 1 locally, so the
 * unread marker disappears without reloading the list.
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
import com.dorlatix.livingtribe.entity.Message;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageFragment extends BaseFragment {

    /**
     * Preference key holding the last server message list as Gson JSON, used both to draw the list
     * at once and to detect changes in later responses.
     */
    private static final String LOCAL_MY_MESSAGES_LIST = "local_my_message_list";

    private View mRootView;
    private View mNoticeView;
    private MyMessagesAdapter myMessagesAdapter;
    private ListView lvMyMessages;

    /**
     * Backing list of the adapter; click handling reads and updates items through it by position.
     */
    private List<Message> mMessageList = new ArrayList<>();
    private TextView tvNoticeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_message, container, false);
        // Must run before the click listener is set, since it assigns lvMyMessages.
        initView(mRootView);
        lvMyMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Only unread messages, whose isRead is 0, trigger a request; tapping a message
                // already read does nothing.
                if (mMessageList.get(position).getIsRead() == 0) {
                    //未读状态
                    Map<String,Object> map = new HashMap<>();
                    // The server identifies the message by its id, sent under the key messageId.
                    map.put("messageId",mMessageList.get(position).getId());
                    ApiRequest<ApiMsg> apiRequest = new ApiRequest<ApiMsg>(ApiURL.API_MARK_MESSAGE_READ,map , ApiMsg.class, new Response.Listener<ApiMsg>() {
                        @Override
                        public void onResponse(ApiMsg apimsg) {
                            // The flag flips only after a successful reply; on failure the message
                            // stays unread and another tap sends the request again.
                            mMessageList.get(position).setIsRead(1);
                            // Redraws the rows so getView hides the unread marker for this item.
                            myMessagesAdapter.notifyDataSetChanged();
                        }
                    }, new ErrorListenerImpl() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                        }
                    });
                    MyVolley.addRequest(apiRequest);

                }
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的消息");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called from onStart so the list refreshes each time the fragment becomes visible.
        refreshView();
    }

    public void initView(View rootView) {
        // Looks up the list and the empty-state views that fillInLocalData and loadData toggle.
        lvMyMessages = (ListView) rootView.findViewById(R.id.listview_my_message);
        mNoticeView = rootView.findViewById(R.id.ll_no_project);
        tvNoticeView = (TextView) rootView.findViewById(R.id.tv_no_project);
    }

    private String getLocalDataJson() {
        return getPref(LOCAL_MY_MESSAGES_LIST);
    }

    /**
     * An empty string means no list was ever cached and "[]" means the last list was empty; both
     * show the notice, and anything else is parsed into the adapter.
     */
    private void fillInLocalData() {
        if (!getLocalDataJson().equals("")) {
            if (!getLocalDataJson().equals("[]")) {
                ArrayList<Message> messageArrayList = new Gson().fromJson(getLocalDataJson(), new TypeToken<List<Message>>() {
                }.getType());
                // Gson may return null for blank input, so the adapter is filled only from a
                // parsed list.
                if (messageArrayList != null) {
                    myMessagesAdapter.clear();
                    myMessagesAdapter.addAll(messageArrayList);
                }
            } else {
                lvMyMessages.setVisibility(View.GONE);
                mNoticeView.setVisibility(View.VISIBLE);
                tvNoticeView.setText("您还没有收到消息哦~");
            }
        } else {
            lvMyMessages.setVisibility(View.GONE);
            mNoticeView.setVisibility(View.VISIBLE);
            tvNoticeView.setText("您还没有收到消息哦~");
        }
    }

    public void loadData() {
        //加载消息列表数据
        ApiRequest<ArrayList<Message>> apiMyMessagesRequest = new ApiRequest<>(ApiURL.API_ALL_MESSAGE_LIST,
                new TypeToken<ArrayList<Message>>() {
                }.getType(), new Response.Listener<ArrayList<Message>>() {
            @Override
            public void onResponse(ArrayList<Message> myMessageList) {
                // Serialised in the same Gson form that is cached, so an unchanged server list
                // leaves the locally drawn data alone.
                String netData = new Gson().toJson(myMessageList);
                if (!netData.equals(getLocalDataJson())) {
                    savePref(LOCAL_MY_MESSAGES_LIST, netData);
                    // Visibility is reset because a previous empty state may have hidden the list.
                    lvMyMessages.setVisibility(View.VISIBLE);
                    mNoticeView.setVisibility(View.GONE);
                    myMessagesAdapter.clear();
                    myMessagesAdapter.addAll(myMessageList);
                    // An empty response is still saved as "[]", so the next start shows the notice
                    // from the cache as well.
                    if (myMessageList.size() == 0) {
                        lvMyMessages.setVisibility(View.GONE);
                        mNoticeView.setVisibility(View.VISIBLE);
                        tvNoticeView.setText("您还没有收到任何消息哦~");
                    }
                }
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // Shows a network-error toast after the shared handler; the cached list stays
                // visible.
                showToast("网络连接异常！");
            }
        });
        MyVolley.addRequest(apiMyMessagesRequest);
    }

    public void setAdapterListener() {
        // A new adapter is created on every refresh, always over the same mMessageList.
        myMessagesAdapter = new MyMessagesAdapter(getActivity(), mMessageList);
        lvMyMessages.setAdapter(myMessagesAdapter);
    }

    public void refreshView() {
        // The adapter must be set before loadData and fillInLocalData use it; the cache fills the
        // list at once and the queued request arrives later.
        setAdapterListener();
        loadData();
        fillInLocalData();
    }

    private class MyMessagesAdapter extends ArrayAdapter<Message> {
        public MyMessagesAdapter(Context context, List<Message> messages) {
            super(context, 0, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder kept in the view tag; new rows are inflated and
            // have their child views looked up once.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message_my_message, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_my_message_title);
                viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_my_message_type);
                viewHolder.tvIsRead = (TextView) convertView.findViewById(R.id.tv_my_message_is_read);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_my_message_time);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.message_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Message message = getItem(position);
            viewHolder.tvTitle.setText(message.getTitle() + "");
            // The type is wrapped in square brackets, e.g. type "system" shows as "[system]".
            viewHolder.tvType.setText("[" + message.getType() + "]");
            // The stored time is prefixed with "20" before TimeUtils.showTime formats it.
            String timeStr = TimeUtils.showTime("20" + message.getTime());
            viewHolder.tvTime.setText(timeStr + "");
            viewHolder.tvContent.setText(message.getContent() + "");
            // Both branches are needed because rows are recycled; setting only one would leave a
            // stale marker on a reused row. INVISIBLE rather than GONE keeps the layout the same
            // for read and unread rows.
            if (message.getIsRead() == 0) {
                viewHolder.tvIsRead.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvIsRead.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvType;
            TextView tvIsRead;
            TextView tvTime;
            TextView tvContent;
        }
    }

}
