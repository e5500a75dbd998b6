/*
 * Runs a local customer-service chat screen with no network traffic. Messages live in
 * mMessageList, and MyAdapter renders each one as a question bubble or a service reply. The list
 * starts with a greeting entry. Each submitted question is appended, then answerQuestion appends a
 * fixed reply containing the customer service number, whose number part can be tapped to open the
 * phone dialer. The submit button is enabled only while the input has text.
 */
package com.dorlatix.livingtribe.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends BaseFragment {

    private ListView chatList;
    private ArrayList<MessageInfo> mMessageList;
    private MyAdapter myAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service, container, false);
        final EditText inputQuestion = (EditText) v.findViewById(R.id.input_question);
        final Button submitQuestion = (Button) v.findViewById(R.id.button_submit_question);

        submitQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = inputQuestion.getText().toString();
                // The question is added as the user's own message (isMe true), and the list is
                // refreshed before the reply is appended.
                mMessageList.add(new MessageInfo(true, question));
                myAdapter.notifyDataSetChanged();

                inputQuestion.setText("");//清空
                submitQuestion.setEnabled(false);//重置按钮状态

                answerQuestion(question);
            }
        });

        inputQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only for non-empty input, so empty text cannot be
                // submitted by clicking; whitespace still counts as text.
                submitQuestion.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chatList = (ListView) v.findViewById(R.id.listView_chat);
        mMessageList = new ArrayList<>();
        // Seed entry with answerId 0, rendered as the greeting layout; its text is not displayed.
        mMessageList.add(new MessageInfo(false, "init", 0));
        myAdapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1, mMessageList);
        chatList.setAdapter(myAdapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("服务");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideIME();
    }

    /**
     * Every question gets the same reply whatever its text; answerId 1 selects the reply layout
     * with the tappable number.
     */
    private void answerQuestion(String question) {
        mMessageList.add(new MessageInfo(false,
                "请联系客服" + getString(R.string.customer_service_number) + "。",
                1
        ));
        myAdapter.notifyDataSetChanged();

    }

    /**
     * isMe marks the user's own questions. answerId picks the reply layout for service messages, 0
     * for the greeting and 1 for the phone reply, and stays -1 for user messages built with the
     * two-argument constructor.
     */
    private class MessageInfo {
        public boolean isMe = false;
        public String msgContent = "";
        public int answerId = -1;

        public MessageInfo(boolean isMe_, String msgContent_) {
            isMe = isMe_;
            msgContent = msgContent_;
        }

        public MessageInfo(boolean isMe_, String msgContent_, int id_) {
            isMe = isMe_;
            msgContent = msgContent_;
            answerId = id_;
        }
    }

    private class MyAdapter extends ArrayAdapter<MessageInfo> {

        public MyAdapter(Context context, int textViewResourceId, List<MessageInfo> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageInfo msg = getItem(position);
            String msgContent = msg.msgContent;
            boolean isMe = msg.isMe;
            int answerId = msg.answerId;
            // Each call inflates into a new LinearLayout and ignores convertView, so rows are
            // never recycled.
            LinearLayout chatView = new LinearLayout(getActivity());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!isMe) {
                switch (answerId) {
                    case 0:
                        li.inflate(R.layout.listview_item_service_init_item, chatView, true);
                        break;
                    case 1:
                        li.inflate(R.layout.listview_item_service_answer_1, chatView, true);
                        TextView answer = (TextView) chatView.findViewById(R.id.service_answer_1);
                        SpannableString ss = new SpannableString(msgContent);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + getString(R.string.customer_service_number)));
                                startActivity(intent);
                            }
                        };
                        // Offset 5 skips the five-character prefix that answerQuestion puts before
                        // the number. The clickable range ends at the fixed offset 17, so it
                        // covers the 12 characters after that prefix.
                        ss.setSpan(clickableSpan, 5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        answer.setText(ss);
                        // LinkMovementMethod is needed for the TextView to pass taps to the
                        // ClickableSpan.
                        answer.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    // Service messages with any other answerId render as an empty row.
                    default:
                        break;
                }
            } else {
                li.inflate(R.layout.listview_item_service_out, chatView, true);
                TextView question = (TextView) chatView.findViewById(R.id.textView_question);
                question.setText(msg.msgContent);
            }
            return chatView;
        }
    }
}
