/*
 * Shows frequently asked questions fetched from the server as an expandable list, with one group
 * per question and its answer as the single child. Each time the fragment starts, getCommonProblem
 * sends a request whose JSON is parsed into a list of CommonProblem. The success callback wraps
 * that list in a new MyExpandableAdapter and sets it on the list view. The adapter draws each
 * question row with an arrow that follows the expanded state, and the answer row beneath it.
 */
package com.dorlatix.livingtribe.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.ArrayList;

/**
 * 常见问题
 */
public class CommonProblemFragment extends BaseFragment {

    private ExpandableListView mExpandableListView;
    private MyExpandableAdapter myExpandableAdapter;

    /**
     * Target type for parsing one question from the response; the adapter reads it through the
     * getters.
     */
    class CommonProblem {
        String question;
        String answer;
        int id;

        public CommonProblem(int id, String question, String answer) {
            this.id = id;
            this.question = question;
            this.answer = answer;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    /**
     * Shared holder for both row types: group rows set mQustion and mArrow, child rows set only
     * mAnswer, and each holder is cached in its row's tag.
     */
    class ViewHolder {
        TextView mQustion;
        TextView mAnswer;
        ImageView mArrow;

    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_common_problem, container, false);
        mExpandableListView = (ExpandableListView) mRootView.findViewById(R.id.fragment_commonproblem_list);
        // The default group indicator is removed because each group row draws its own up or down
        // arrow.
        mExpandableListView.setGroupIndicator(null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("常见问题");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart means the list is requested again every time the fragment starts,
        // and each response replaces the adapter.
        getCommonProblem();
    }

    public void getCommonProblem() {
        ApiRequest<ArrayList<CommonProblem>> apiRequest = new ApiRequest<>(
                ApiURL.API_APP_COMMON,
                new TypeToken<ArrayList<CommonProblem>>() {
                }.getType(), new Response.Listener<ArrayList<CommonProblem>>() {
            @Override
            public void onResponse(ArrayList<CommonProblem> responselist) {
                // A fresh adapter is built around the returned list each time rather than updating
                // the old one.
                myExpandableAdapter = new MyExpandableAdapter(responselist);
                mExpandableListView.setAdapter(myExpandableAdapter);
            }
        }, new ErrorListenerImpl() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showToast("获取问题列表失败");
            }

        });
        MyVolley.addRequest(apiRequest);
    }

    public class MyExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<CommonProblem> questionlist;

        public MyExpandableAdapter(ArrayList<CommonProblem> qustionlist_) {
            this.questionlist = qustionlist_;
        }

        @Override
        public int getGroupCount() {
            return questionlist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every question has exactly one child, its answer, so a list of 4 questions has 4
            // groups with one child each.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return questionlist.get(groupPosition).getQuestion();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return questionlist.get(groupPosition).getAnswer();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs are just positions, and hasStableIds below returns false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder qustion;
            // A recycled row already holds its ViewHolder in its tag, so inflation and view lookup
            // happen only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.more_fragment_expandable_head, null);
                qustion = new ViewHolder();
                qustion.mQustion = (TextView) convertView.findViewById(R.id.expandable_head_tv);
                qustion.mArrow = (ImageView) convertView.findViewById(R.id.expandable_head_arrow);
                convertView.setTag(qustion);
            } else {
                qustion = (ViewHolder) convertView.getTag();
            }

            qustion.mQustion.setText(questionlist.get(groupPosition).getQuestion());
            // The arrow points up while the question is expanded and down while it is collapsed.
            if (isExpanded) {
                qustion.mArrow.setImageResource(R.mipmap.icon_up_arrow);
            } else {
                qustion.mArrow.setImageResource(R.mipmap.icon_down_arrow);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder answerTv;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.common_answer, null);
                answerTv = new ViewHolder();
                answerTv.mAnswer = (TextView) convertView.findViewById(R.id.answer);
                convertView.setTag(answerTv);
            } else {
                answerTv = (ViewHolder) convertView.getTag();
            }
            answerTv.mAnswer.setText(questionlist.get(groupPosition).getAnswer());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Answer rows cannot be selected; only the question rows respond, by expanding and
            // collapsing.
            return false;
        }

    }
}
