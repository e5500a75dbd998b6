/*
 * Shows the details of one activity held in a Lohas object. newInstance stores the Lohas and a
 * comment count as arguments, and onCreate reads them back. onCreateView inflates the layout,
 * fills the text fields and builds a two-group expandable list: four time rows and one location
 * row. Every head and child view is inflated once, kept in lists, and handed out unchanged by the
 * adapter. The list's height is set by hand in getHeight, so each expand or collapse updates
 * mExpandID and recomputes it. Tapping the picture opens it in MyShowImageDialog.
 */
package com.dorlatix.livingtribe.lohas;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key for the Lohas in the arguments Bundle; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_LOHAS = "param1";
    private static final String ARG_COMMENT_NUM = "commentnum";
    private Lohas mLohas;
    private int mCommentNum;//评论数

    private View mRootView;
    /**
     * Group titles; index 0 is the time group and index 1 the location group, and the listeners
     * below test these positions.
     */
    private List<String> mListHead = new ArrayList<>();
    /**
     * One entry per group; each entry is a list whose index 0 holds row labels and, for group 0
     * only, index 1 holds the matching values.
     */
    private List<List> mListChild = new ArrayList<>();
    private ExpandableListView mExpandableList;
    private MyExpandableListAdapter myExpandableListAdapter;
    /**
     * Positions of the currently expanded groups, in the order they were expanded; getHeight reads
     * it to add child heights.
     */
    private List<Integer> mExpandID = new ArrayList<>();
    /**
     * One prebuilt head view per group; its size is the adapter's group count.
     */
    private ArrayList<View> mHeadViewList;
    /**
     * Per group, the prebuilt child views in row order; getHeight measures element 0 of each
     * expanded group.
     */
    private ArrayList<List> mChildViewList = new ArrayList<>();
    /**
     * 创建fragment实例
     */
    public static MoreFragment newInstance(Lohas lohas, int commentNum) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        // putSerializable requires Lohas to be Serializable, and onCreate casts the value back to
        // Lohas.
        args.putSerializable(ARG_LOHAS, lohas);
        args.putInt(ARG_COMMENT_NUM, commentNum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * activity创建完成
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("详细信息");
    }

    /**
     * 初始化数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initview reads mLohas without a null check, so the fragment needs the arguments that
        // newInstance sets.
        if (getArguments() != null) {
            mLohas = (Lohas) getArguments().getSerializable(ARG_LOHAS);
            mCommentNum = getArguments().getInt(ARG_COMMENT_NUM);
        }
    }

    /**
     * 创建fragment的view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not here.
        mRootView = inflater.inflate(R.layout.fragment_more, container, false);
        initview();
        return mRootView;
    }

    private void initview() {
        TextView mTittle1 = (TextView) mRootView.findViewById(R.id.more_fragment_tittle1);
        MyView mTittle = (MyView) mRootView.findViewById(R.id.more_fragment_tittle);
        TextView mType = (TextView) mRootView.findViewById(R.id.more_fragment_type);
        TextView mPublisher = (TextView) mRootView.findViewById(R.id.more_fragment_publisher);
        TextView mCost = (TextView) mRootView.findViewById(R.id.more_fragment_money);
        TextView mComment = (TextView) mRootView.findViewById(R.id.more_fragment_commentnumber);
        TextView mJoinNumber = (TextView) mRootView.findViewById(R.id.more_fragment_joinnumber);
        TextView mDescription = (TextView) mRootView.findViewById(R.id.more_fragment_collect);
        ImageView mImage = (ImageView) mRootView.findViewById(R.id.more_fragment_acticityimage);
        // Titles longer than 20 characters go to the MyView, shorter ones to the plain TextView;
        // the view that is not chosen keeps its layout text.
        if (mLohas.getTitle().length() > 20) {
            mTittle.setText(mLohas.getTitle());
        } else {
            mTittle1.setText(mLohas.getTitle());
        }
        mType.setText(mLohas.getType());
        mPublisher.setText(mLohas.getOriginator());
        // A cost of 0 shows the free-activity text; any other cost shows getCost() with a unit
        // suffix appended.
        if (mLohas.getCost() == 0) {
            mCost.setText("免费活动");
        } else {
            mCost.setText(mLohas.getCost() + "元");
        }
        mComment.setText(mCommentNum + "人评论");
        mJoinNumber.setText(mLohas.getJoinCount() + "人参加");
        mDescription.setText(mLohas.getDescription());
        MyVolley.asyncImage(mLohas.getPicUrl(), mImage);
        // The picture is the only view that uses this fragment as click listener, so onClick needs
        // no view check.
        mImage.setOnClickListener(this);
        initExpandableListView();
    }

    private void initExpandableListView() {
        Log.e("initExpandableListView", "====>");
        // The view can be rebuilt while this instance is kept, so the lists start empty each time.
        mListHead.clear();
        mListChild.clear();
        mChildViewList.clear();
        mExpandID.clear();
        // Group order is fixed here; the head loop, the child loop and both listeners treat
        // position 1 as the location group.
        mListHead.add("活动时间");
        mListHead.add("活动地址");
        ArrayList<String> mListChildItemTittle = new ArrayList<>();
        mListChildItemTittle.add("活动开始时间");
        mListChildItemTittle.add("活动结束时间");
        mListChildItemTittle.add("活动报名截止时间");
        mListChildItemTittle.add("活动创建时间");
        ArrayList<String> mListChildItemTime = new ArrayList<>();
        mListChildItemTime.add(mLohas.getBeginTime());
        mListChildItemTime.add(mLohas.getFinishTime());
        mListChildItemTime.add(mLohas.getJoinDeadline());
        mListChildItemTime.add(mLohas.getCreatTime());
        // Labels and values are parallel lists, so child row i shows label i beside value i, for
        // example the third row pairs the deadline label with getJoinDeadline().
        List<List> mListChildItem = new ArrayList<>();
        mListChildItem.add(mListChildItemTittle);
        mListChildItem.add(mListChildItemTime);
        mListChild.add(mListChildItem);
        ArrayList<String> mListChildItemTittle1 = new ArrayList<>();
        mListChildItemTittle1.add(mLohas.getLocation());
        // The location group has only a label list, which is why the child loop reads no index 1
        // for group 1.
        List<List> mListChildItem1 = new ArrayList<>();
        mListChildItem1.add(mListChildItemTittle1);
        mListChild.add(mListChildItem1);

        //为ExpandableListview准备头视图
        mHeadViewList = new ArrayList<>();
        // Each head keeps a ViewHolder as its tag and starts with the down arrow.
        for (int k = 0; k < mListHead.size(); k++) {
            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.more_fragment_expandable_head, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mHeadLayout = headView.findViewById(R.id.head_layout);
            viewHolder.mHeadTv = (TextView) headView.findViewById(R.id.expandable_head_tv);
            viewHolder.mHeadIv = (ImageView) headView.findViewById(R.id.expandable_head_arrow);
            viewHolder.mHeadIv.setImageResource(R.mipmap.icon_down_arrow);
            headView.setTag(viewHolder);
            viewHolder.mHeadTv.setText(mListHead.get(k));
            // The last head hides its divider while collapsed; the expand listener shows it and
            // the collapse listener hides it again.
            if (k == 1) {
                headView.findViewById(R.id.head_line).setVisibility(View.GONE);
            }
            mHeadViewList.add(headView);
        }

        //为ExpandableListview准备子视图
        for (int groupPosition = 0; groupPosition < mListChild.size(); groupPosition++) {
            ArrayList<View> mChildView = new ArrayList<>();
            // Row count comes from the size of the label list, 4 for group 0 and 1 for group 1,
            // the same expression getChildrenCount uses.
            for (int childPosition = 0; childPosition < ((ArrayList) mListChild.get(groupPosition).get(0)).size(); childPosition++) {
                View childView = LayoutInflater.from(getActivity()).inflate(R.layout.more_fragment_expandable_child, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.firstTv = ((TextView) childView.findViewById(R.id.expandable_child_firsttv));
                viewHolder.secondTv = ((TextView) childView.findViewById(R.id.expandable_child_secondtv));
                childView.setTag(viewHolder);
                // Time rows show a label and a value; the single location row shows the address
                // with an empty second text and no bottom line.
                if (groupPosition == 0) {
                    viewHolder.firstTv.setText(((ArrayList) mListChild.get(groupPosition).get(0)).get(childPosition).toString());
                    viewHolder.secondTv.setText(((ArrayList) mListChild.get(groupPosition).get(1)).get(childPosition).toString());
                } else if (groupPosition == 1) {
                    viewHolder.firstTv.setText(((ArrayList) mListChild.get(groupPosition).get(0)).get(childPosition).toString());
                    viewHolder.secondTv.setText("");
                    childView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }
                mChildView.add(childView);
            }
            mChildViewList.add(mChildView);
        }
        //设置适配器

        mExpandableList = (ExpandableListView) mRootView.findViewById(R.id.more_fragment_expandablelist);
        // The adapter returns views from mHeadViewList and mChildViewList, so it must be set only
        // after both lists are filled.
        myExpandableListAdapter = new MyExpandableListAdapter();
        mExpandableList.setAdapter(myExpandableListAdapter);


        //计算高度并去掉指示器
        getHeight(mExpandableList, myExpandableListAdapter, null);
        // The built-in group indicator is removed because each head shows its own arrow.
        mExpandableList.setGroupIndicator(null);

        mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The position is recorded before initListHeadItem, since that call recomputes the
                // height from mExpandID.
                mExpandID.add(groupPosition);
                View mView = mHeadViewList.get(groupPosition);
                initListHeadItem(mView).setImageResource(R.mipmap.icon_down_arrow);
                if (groupPosition == 1) {
                    mView.findViewById(R.id.head_line).setVisibility(View.VISIBLE);
                }
            }
        });

        mExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Integer unboxes for the comparison, so values are compared by number; break
                // stops after removing one entry, so the index shift after remove does no harm.
                for (int i = 0; i < mExpandID.size(); i++) {
                    if (mExpandID.get(i) == groupPosition) {
                        mExpandID.remove(i);
                        break;
                    }
                }
                View mView = mHeadViewList.get(groupPosition);
                // The group has already been removed from mExpandID, so the height recomputed here
                // leaves its rows out.
                initListHeadItem(mView).setImageResource(R.mipmap.icon_up_arrow);
                if (groupPosition == 1) {
                    mView.findViewById(R.id.head_line).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Recomputes the list height, then runs a 200 ms rotation of the head's arrow from 0 through
     * 90 to 180 degrees, and returns the arrow so the caller can swap its image.
     */
    private ImageView initListHeadItem(View mView) {
        getHeight(mExpandableList, myExpandableListAdapter, mExpandID);
        ImageView mHeadImage = (ImageView) mView.findViewById(R.id.expandable_head_arrow);
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 0f, 90f, 180f);
        ObjectAnimator.ofPropertyValuesHolder(mHeadImage, rotation).setDuration(200).start();
        return mHeadImage;
    }

    @Override
    public void onClick(View v) {
        // The dialog gets a one-element URL array with start index 0, so it shows one page and one
        // highlighted dot.
        MyShowImageDialog dialog = new MyShowImageDialog(getActivity(), R.style.Dialog_Fullscreen);
        // The String[] overload sets the network mode; it must run before show because the
        // dialog's onCreate reads it.
        dialog.setmIvUri(new String[]{mLohas.getPicUrl()}, 0);
        dialog.show();
    }

    //手动计算并设置ExpandableListView的高度
    public void getHeight(final ExpandableListView myExpandableList, BaseExpandableListAdapter mExpandableAdapter, List<Integer> expand) {
        // With a null adapter the layout params are left unchanged.
        if (mExpandableAdapter != null) {
            int headHeight = 0;
            int len = mExpandableAdapter.getGroupCount();
            for (int i = 0; i < len; i++) {
                View listItem = mExpandableAdapter.getGroupView(i, false, null, myExpandableList);
                // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural height.
                listItem.measure(0, 0);
                headHeight += listItem.getMeasuredHeight();

            }
            int childHeight = 0;
            // A null or empty list adds no child height, leaving only the heads.
            if (expand != null && expand.size() > 0) {
                for (int j = 0; j < expand.size(); j++) {
                    View child = (View) mChildViewList.get(expand.get(j)).get(0);
                    int number = mExpandableAdapter.getChildrenCount(expand.get(j));
                    child.measure(0, 0);
                    childHeight += child.getMeasuredHeight() * number;
                }
            }

            ViewGroup.LayoutParams params = myExpandableList.getLayoutParams();
            params.height = headHeight + childHeight + 1;
            myExpandableList.setLayoutParams(params);

        }
    }

    //ExpandableListView每个Group和Child的item类
    class ViewHolder {
        /**
         * Head views use the first three fields and child views the last two.
         */
        View mHeadLayout;
        TextView mHeadTv;
        ImageView mHeadIv;
        TextView firstTv;
        TextView secondTv;
    }

    //Adapter
    class MyExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Group count follows mHeadViewList, so it is 2 once initExpandableListView has run.
            return mHeadViewList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ((ArrayList) mListChild.get(groupPosition).get(0)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mHeadViewList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the whole data list of the group, whatever childPosition is.
            return mListChild.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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
            // convertView is ignored and the same stored head is returned each time, so the arrow
            // and divider set by the listeners persist.
            return mHeadViewList.get(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are likewise served from the prebuilt lists instead of being recycled.
            return (View) mChildViewList.get(groupPosition).get(childPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
