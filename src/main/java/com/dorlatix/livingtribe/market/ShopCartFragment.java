/*
 * Shows the signed-in user's shopping cart. A load from the server fills a list whose rows each
 * have a select box, plus and minus buttons for the quantity and a delete button. Tapping a row or
 * the select-all box changes which items count toward the shown total. The shared state is the
 * fragment's item list, which is also the adapter's backing list, and a static map from row
 * position to selected flag. Every load and removal keeps the map's keys at exactly 0 to size
 * minus one, because calculate, the buy button and getView unbox the flag for each position. The
 * buy button copies the chosen items into a second list and opens the order screen with it.
 */
package com.dorlatix.livingtribe.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.ShopCart;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiError;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopCartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShopCartListAdapter mShopCartListAdapter;
    /**
     * Items shown in the cart; the adapter is built over this same list object, so changes here
     * are what the rows display after a redraw.
     */
    private ArrayList<ShopCart> mShopcartList;
    /**
     * Scratch list of the items chosen at checkout, cleared and refilled on each press of the buy
     * button.
     */
    private ArrayList<ShopCart> shopCartList;
    private View mRootView;
    private ListView mScrollListView;
    private CheckBox mSelectAllCb;
    private TextView mMoneyCountTv;
    private Button mToBuyBtn;
    /**
     * Selected flag per row position, static so every instance of this fragment shares it; init
     * replaces it with an empty map.
     */
    private static HashMap<Integer, Boolean> mIsSelected;
    /**
     * Quantity read from a row during a plus or minus press; it is only a scratch value between
     * the read and the write-back.
     */
    private static int mBuyCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must exist before init, which looks up every widget inside this root view.
        mRootView = inflater.inflate(R.layout.fragment_shopcart, container, false);
        init();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title again once the activity exists, in addition to the call in init.
        mActivity.setTitle("购物车");
    }

    /**
     * 初始化
     */
    public void init() {
        mActivity.setTitle("购物车");

        // Both lists and the map are new on each view creation, so a recreated view starts with no
        // items and no selections until the load returns.
        mShopcartList = new ArrayList<>();
        shopCartList = new ArrayList<>();

        mIsSelected = new HashMap<>();
        // ArrayAdapter keeps a reference to the list it is given, so later edits to mShopcartList
        // reach the rows after notifyDataSetChanged.
        mShopCartListAdapter = new ShopCartListAdapter(getActivity(), mShopcartList);

        findView();
        // The load is only started here; the rows fill in when its response arrives.
        loadShopCartData();
        setAdapter();
        setListener();
    }

    public void findView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.shopcart_swiperefresh_layout);

        mScrollListView = (ListView) mRootView.findViewById(R.id.lv_shopcart_product);
        mSelectAllCb = (CheckBox) mRootView.findViewById(R.id.cb_shopcart_selectall);
        mMoneyCountTv = (TextView) mRootView.findViewById(R.id.tv_shopcart_moneycount);
        mToBuyBtn = (Button) mRootView.findViewById(R.id.btn_shopcart_tobuy);

        //当列表为空时,显示的视图
        View emptyView = mRootView.findViewById(R.id.re_shopcart_nonething);
        // With no items the list view hides itself and this layout shows instead, both before the
        // first load returns and after the last item is deleted.
        mScrollListView.setEmptyView(emptyView);
    }

    public void setAdapter() {
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // A pull on the list calls onRefresh, which reloads the whole cart.
        swipeRefreshLayout.setOnRefreshListener(this);

        mScrollListView.setAdapter(mShopCartListAdapter);
        mScrollListView.setOnItemClickListener(new ListViewListener());
    }

    public void setListener() {
        mSelectAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every current position is marked, then the list redraws so each row's checkbox
                // follows the map. Unticking clears the rows only when all were chosen, so the box
                // unticked by isSelectAll for one row leaves the other rows chosen.
                if (isChecked) {
                    for (int i = 0; i < mShopcartList.size(); i++) {
                        mIsSelected.put(i, true);
                    }

                    calculate();
                    mShopCartListAdapter.notifyDataSetChanged();
                } else if (!mIsSelected.containsValue(false)) {
                    for (int i = 0; i < mShopcartList.size(); i++) {
                        mIsSelected.put(i, false);
                    }

                    calculate();
                    mShopCartListAdapter.notifyDataSetChanged();
                }
            }
        });

        mToBuyBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                checkLogin(true);

                int selectItemCount = 0;
                shopCartList.clear();
                // Keys run from 0 to n minus one, so the loop visits each row once and keeps the
                // chosen items in list order; flags {0:true, 1:false, 2:true} pick the first and
                // third items.
                for (int i = 0; i < mIsSelected.size(); i++) {
                    if (mIsSelected.get(i)) {
                        //需要结算的项
                        selectItemCount++;
                        shopCartList.add(mShopcartList.get(i));
                    }
                }

                if (selectItemCount == 0) {
                    showToast("请选择至少一件商品进行结算！");
                } else {
                    mActivity.switchFragment(OrderFragment.newInstance(shopCartList, null), true);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadShopCartData();
    }

    public void loadShopCartData() {
        // The load runs only when checkLogin returns true; the dialog shown here is hidden by both
        // the success and the error callbacks.
        if (checkLogin(true)) {
            showDialog("正在加载...");
            ApiRequest<ArrayList<ShopCart>> mRequest = new ApiRequest<>(
                    ApiURL.API_MARKET_PRODUCT_SHOPCART, new TypeToken<ArrayList<ShopCart>>() {
            }.getType(), new Response.Listener<ArrayList<ShopCart>>() {

                @Override
                public void onResponse(ArrayList<ShopCart> response) {
                    // Every load resets all rows to unselected before the adapter redraws, so
                    // getView finds a key for each position. A pull-to-refresh therefore clears
                    // the user's selections, and the total and select-all box follow.
                    mIsSelected.clear();
                    for (int i = 0; i < response.size(); i++) {
                        mIsSelected.put(i, false);
                    }

                    // Because the adapter wraps mShopcartList, these calls and the two after them
                    // act on the same list; the final clear and addAll leave it holding the
                    // response items once, in server order.
                    mShopCartListAdapter.clear();
                    mShopCartListAdapter.addAll(response);
                    mShopCartListAdapter.notifyDataSetChanged();

                    mShopcartList.clear();
                    mShopcartList.addAll(response);
                    calculate();
                    // Setting the box to false runs the select-all listener only if the box was
                    // ticked; with every flag now false, that listener leaves the map as it is.
                    mSelectAllCb.setChecked(false);

                    hideDialog();
                    // Stops the pull-to-refresh spinner whether the load began from a pull or from
                    // init.
                    swipeRefreshLayout.setRefreshing(false);
                }

            }, new ErrorListenerImpl() {

                @Override
                public void onApiError(ApiError apiError) {
                    // On failure the previous items and selections stay in place; only the dialog
                    // and the spinner are cleared.
                    hideDialog();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            MyVolley.addRequest(mRequest);
        }
    }

    /**
     * 计算需要结算的商品总价
     */
    public void calculate() {
        // Sums price times quantity over the rows whose flag is true: price 12.5 with quantity 2
        // plus price 3 with quantity 1, both selected, gives 28.
        float allMoeny = 0;

        for (int i = 0; i < mShopcartList.size(); i++) {
            // Each position below the list size must have a key here, or unboxing the missing flag
            // throws.
            if (mIsSelected.get(i)) {
                float money = (mShopcartList.get(i).getPrice() * mShopcartList.get(i)
                        .getQuantity());

                allMoeny += money;
            }
        }

        // The default-locale NumberFormat groups thousands and keeps at most three decimals, so
        // 1234.5 shows as 1,234.5 in an English locale.
        mMoneyCountTv.setText("" + NumberFormat.getInstance().format(allMoeny));
    }

    /**
     * 判断是否全选,并同步全选checkbox
     */
    public void isSelectAll() {
        // An empty map has no false value, so an empty cart checks the box. setChecked runs the
        // select-all listener only when the state changes. Checking ticks every row, and the
        // unchecking here finds a false row, so the listener leaves the rows as they are.
        if (mIsSelected.containsValue(false)) {
            mSelectAllCb.setChecked(false);
        } else {
            mSelectAllCb.setChecked(true);
        }
    }

    public class ShopCartListAdapter extends ArrayAdapter<ShopCart> {
        /**
         * Same list object as the fragment's mShopcartList, which the fragment passes in;
         * ButtonClickListener reads and removes items through this field.
         */
        private ArrayList<ShopCart> mShopcartList;
        /**
         * Holder of the row bound most recently. ButtonClickListener compares a clicked view's id
         * against its buttons, and the ids match for any row, since every row inflates the same
         * layout.
         */
        private ViewHolder viewHolder;

        public ShopCartListAdapter(Context context, ArrayList<ShopCart> list) {
            super(context, 0, list);
            this.mShopcartList = list;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder in its tag, so the view lookups run only
            // when a new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_shopcart_listview, null);

                viewHolder = new ViewHolder();
                viewHolder.mCheckBox = (CheckBox) convertView
                        .findViewById(R.id.cb_shopcart_product_select);
                viewHolder.mPhotoView = (ImageView) convertView
                        .findViewById(R.id.iv_shopcart_product_picture);
                viewHolder.mNameTv = (TextView) convertView
                        .findViewById(R.id.tv_shopcart_product_name);
                viewHolder.mPriceTv = (TextView) convertView
                        .findViewById(R.id.tv_shopcart_product_price);
                viewHolder.mDeleteBtn = (Button) convertView
                        .findViewById(R.id.btn_shopcart_product_delete);

                viewHolder.mBuyCount = (TextView) convertView
                        .findViewById(R.id.tv_shorcart_product_buycount);
                viewHolder.mCount = (TextView) convertView
                        .findViewById(R.id.tv_shorcart_product_count);
                viewHolder.mAddBtn = (Button) convertView
                        .findViewById(R.id.btn_shorcart_product_add);
                viewHolder.mReduceBtn = (Button) convertView
                        .findViewById(R.id.btn_shorcart_product_reducce);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ShopCart mShopcart = getItem(position);
            // Before the first load the map is empty and the box keeps whatever state the row view
            // had; after a load, every position has a key.
            if (mIsSelected.size() != 0) {
                viewHolder.mCheckBox.setChecked(mIsSelected.get(position));
            }

            //设置数据
            MyVolley.asyncImage(mShopcart.getPicUrl(), viewHolder.mPhotoView);
            viewHolder.mNameTv.setText("" + mShopcart.getProductName());
            viewHolder.mPriceTv.setText("" + NumberFormat.getInstance().format(mShopcart.getPrice()));
            viewHolder.mBuyCount.setText("" + mShopcart.getQuantity());
            viewHolder.mCount.setText("" + NumberFormat.getInstance().format(
                    mShopcart.getPrice() * mShopcart.getQuantity()));

            viewHolder.mDeleteBtn.setTag(Integer.valueOf(position));
            viewHolder.mBuyCount.setTag(Integer.valueOf(position));
            // New listeners are made on each bind, so a recycled row's buttons act on the position
            // and row view that the row now shows.
            viewHolder.mAddBtn
                    .setOnClickListener(new ButtonClickListener(position, convertView));
            viewHolder.mReduceBtn
                    .setOnClickListener(new ButtonClickListener(position, convertView));
            viewHolder.mDeleteBtn
                    .setOnClickListener(new ButtonClickListener(position, convertView));

            return convertView;
        }

        class ButtonClickListener implements View.OnClickListener {
            /**
             * Position and row view as of the bind that created this listener.
             */
            private int position;
            private View convertView;

            ButtonClickListener(int pos, View con) {
                position = pos;
                convertView = con;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                // Each branch finds its widgets in the row view this listener was given, not in
                // viewHolder's views.
                if (vId == viewHolder.mAddBtn.getId()) {
                    TextView buyCountTv = (TextView) convertView
                            .findViewById(R.id.tv_shorcart_product_buycount);
                    TextView mPriceTv = (TextView) convertView
                            .findViewById(R.id.tv_shopcart_product_price);
                    TextView mCount = (TextView) convertView
                            .findViewById(R.id.tv_shorcart_product_count);
                    CheckBox mCheckBox = (CheckBox) convertView
                            .findViewById(R.id.cb_shopcart_product_select);

                    // The texts are read back with the NumberFormat that wrote them, so "1,234.5" and,
                    // in a comma locale, "1.234,5" both parse as 1234.5. The subtotal is unit price
                    // times the new count: 12.5 going from count 2 to 3 shows 37.5.
                    float mPrice = NumberFormat.getInstance().parse(mPriceTv.getText().toString(),
                            new ParsePosition(0)).floatValue();
                    // The count is read from the row's text rather than from the item.
                    mBuyCount = Integer.valueOf(buyCountTv.getText().toString());

                    mBuyCount++;
                    // From here mPrice holds the row subtotal, not the unit price.
                    mPrice *= mBuyCount;

                    buyCountTv.setText("" + mBuyCount);
                    mCount.setText("" + NumberFormat.getInstance().format(mPrice));

                    // The item's quantity changes here, so calculate and later binds use it; the
                    // total is redone only for a selected row, since calculate skips unselected
                    // ones.
                    mShopcartList.get(position).setQuantity(mBuyCount);
                    if (mCheckBox.isChecked()) {
                        mShopCartListAdapter.notifyDataSetChanged();
                        calculate();
                    }
                }

                if (vId == viewHolder.mReduceBtn.getId()) {
                    TextView buyCountTv = (TextView) convertView
                            .findViewById(R.id.tv_shorcart_product_buycount);
                    TextView mPriceTv = (TextView) convertView
                            .findViewById(R.id.tv_shopcart_product_price);
                    TextView mCount = (TextView) convertView
                            .findViewById(R.id.tv_shorcart_product_count);
                    CheckBox mCheckBox = (CheckBox) convertView
                            .findViewById(R.id.cb_shopcart_product_select);

                    float mPrice = NumberFormat.getInstance().parse(mPriceTv.getText().toString(),
                            new ParsePosition(0)).floatValue();
                    mBuyCount = Integer.valueOf(buyCountTv.getText().toString());

                    mBuyCount--;
                    // The count stays at least 1: pressing minus at 1 yields 0, which is raised
                    // back to 1, and the subtotal stays equal to the unit price.
                    if (mBuyCount <= 1) {
                        mBuyCount = 1;
                    }
                    mPrice *= mBuyCount;

                    buyCountTv.setText("" + mBuyCount);
                    mCount.setText("" + NumberFormat.getInstance().format(mPrice));

                    mShopcartList.get(position).setQuantity(mBuyCount);
                    if (mCheckBox.isChecked()) {
                        calculate();
                        mShopCartListAdapter.notifyDataSetChanged();
                    }
                }

                if (vId == viewHolder.mDeleteBtn.getId()) {
                    CheckBox mCheckBox = (CheckBox) convertView
                            .findViewById(R.id.cb_shopcart_product_select);

                    if (mCheckBox.isChecked()) {
                        calculate();
                        mShopCartListAdapter.notifyDataSetChanged();
                    }
                }

                //从购物车删除
                if (vId == viewHolder.mDeleteBtn.getId()) {
                    // Deleting sends the item's id to the server; the local list is left as it is
                    // until the success callback runs.
                    checkLogin(true);

                    Map<String, Object> removeParams = new HashMap<>();
                    final ShopCart removed = mShopCartListAdapter.getItem(position);
                    removeParams.put("productId", removed.getId());

                    ApiRequest<ApiMsg> removeRequest = new ApiRequest<>(ApiURL.API_MARKET_PRODUCT_SHOPCART_REMOVE, removeParams, ApiMsg.class, new Response.Listener<ApiMsg>() {

                        @Override
                        public void onResponse(ApiMsg apiMsg) {
                            showToast("移除成功");
                            // The item and its selection leave the list only after the server
                            // confirms removal, at its position now, since an earlier removal may
                            // have moved it.
                            int position = mShopcartList.indexOf(removed);
                            if (position < 0) {
                                return;
                            }
                            mShopcartList.remove(position);
                            // 选中状态随列表一起前移
                            int size = mShopcartList.size();
                            // Each flag moves down one place from the removed position: with three
                            // rows and the first removed, size is 2, key 0 takes the old key 1
                            // flag and key 1 takes the old key 2 flag.
                            for (int i = position; i < size; i++) {
                                mIsSelected.put(i, mIsSelected.get(i + 1));
                            }
                            // The last key, equal to the new size, no longer has a row; removing
                            // it keeps the keys at 0 to size minus one.
                            mIsSelected.remove(size);
                            calculate();
                            mShopCartListAdapter.notifyDataSetChanged();
                        }

                    }, new ErrorListenerImpl() {

                        @Override
                        public void onApiError(ApiError apiError) {
                            // Errors go only to the base listener, so the item stays in the cart
                            // and keeps its selection.
                            super.onApiError(apiError);
                        }
                    });

                    MyVolley.addRequest(removeRequest);
                }
            }

        }
    }

    /**
     * Per-row views, stored in the row's tag so that recycled rows skip the findViewById calls;
     * ListViewListener also reads them.
     */
    public static class ViewHolder {
        ImageView mPhotoView;
        CheckBox mCheckBox;
        TextView mNameTv, mPriceTv, mBuyCount, mCount;
        Button mAddBtn, mReduceBtn, mDeleteBtn;
    }

    public class ListViewListener implements AdapterView.OnItemClickListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
            // The tapped row's tag holds the ViewHolder that getView set.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mCheckBox.toggle();
            // The row's new checkbox state becomes the flag for its position, which is what
            // calculate and later binds read.
            mIsSelected.put(position, holder.mCheckBox.isChecked());

            calculate();
            mShopCartListAdapter.notifyDataSetChanged();
            // Runs last so the select-all box reflects the updated map.
            isSelectAll();
        }
    }
}
