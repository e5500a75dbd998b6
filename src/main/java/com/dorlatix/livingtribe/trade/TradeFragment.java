/*
 * Shows the signed-in user's transactions under two tabs: shop orders and joined paid activities
 * ("lohas"). Each tab button restyles both buttons, records the choice in isOrder and fetches its
 * list through MyVolley. onStart repeats that fetch for the current tab. Order rows arrive one per
 * product and are folded into Order objects before OrderAdapter shows them. Activity rows go
 * straight to LohasListAdapter. Both adapters can open the pay screen, a detail screen, or a
 * refund request through applyRefund, which relabels the tapped button when the server accepts.
 */
package com.dorlatix.livingtribe.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.entity.ShopCart;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.BaseFragment;
import com.dorlatix.livingtribe.frame.network.ApiMsg;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.ErrorListenerImpl;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.lohas.LohasListItemFragment;
import com.dorlatix.livingtribe.market.OrderFragment;
import com.dorlatix.livingtribe.wxpay.WXPayActivity;

import java.util.ArrayList;
import java.util.List;

public class TradeFragment extends BaseFragment {

    /**
     * One list object kept for the whole life of the fragment. Each order load clears and refills
     * it, and OrderAdapter is built over it. Clearing it in the activity-load error path therefore
     * empties the orders shown once notifyDataSetChanged runs.
     */
    private ArrayList<Order> orders = new ArrayList<>();
    /**
     * Stays null until the first successful activity load. It is then replaced by the parsed
     * response list, which LohasListAdapter wraps directly.
     */
    private ArrayList<Lohas> mJoinedlist = null;
    private OrderAdapter orderAdapter;
    private LohasListAdapter activityAdapter;
    private ListView listView;
    private Button btnMyOrder;
    private Button btnMyActivity;

    /**
     * Extra key under which an order's id is passed to WXPayActivity from the order row's pay
     * button.
     */
    public static final String ORDER_NUMBER = "ORDER_NUMBER";
    /**
     * Which tab is active. It lives in the fragment rather than the view, so onStart reloads the
     * tab the user last chose, not always the orders tab.
     */
    private boolean isOrder = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trade, container, false);
        btnMyOrder = (Button) v.findViewById(R.id.btn_myOrder_tab);
        btnMyActivity = (Button) v.findViewById(R.id.btn_myActivity_tab);
        listView = (ListView) v.findViewById(R.id.listview_order_list);
        // Both tab listeners do the same three things in mirror order: dim the other button,
        // highlight this one, then load this tab's list. Only the flag value and the loader
        // differ.
        btnMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOrder = true;

                btnMyActivity.setBackgroundColor(Color.TRANSPARENT);
                btnMyActivity.setTextColor(Color.parseColor("#999999"));
                btnMyOrder.setTextColor(getResources().getColor(R.color.service_link_textColor));
                btnMyOrder.setBackgroundResource(R.drawable.bottom_line_blue);
                loadOrderData();
            }
        });
        btnMyActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOrder = false;

                btnMyOrder.setBackgroundColor(Color.TRANSPARENT);
                btnMyOrder.setTextColor(Color.parseColor("#999999"));
                btnMyActivity.setTextColor(getResources().getColor(R.color.service_link_textColor));
                btnMyActivity.setBackgroundResource(R.drawable.bottom_line_blue);
                loadActivityData();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the pay or detail screens. The active tab's
        // list is therefore fetched again and reflects any payment or refund made meanwhile.
        if(isOrder) {
            btnMyActivity.setBackgroundColor(Color.TRANSPARENT);
            btnMyActivity.setTextColor(Color.parseColor("#999999"));
            btnMyOrder.setTextColor(getResources().getColor(R.color.service_link_textColor));
            btnMyOrder.setBackgroundResource(R.drawable.bottom_line_blue);
            loadOrderData();
        }else{
            btnMyOrder.setBackgroundColor(Color.TRANSPARENT);
            btnMyOrder.setTextColor(Color.parseColor("#999999"));
            btnMyActivity.setTextColor(getResources().getColor(R.color.service_link_textColor));
            btnMyActivity.setBackgroundResource(R.drawable.bottom_line_blue);
            loadActivityData();
        }
    }


    private void loadOrderData() {
        Log.i("to loadData", "---------------->14");
        // Without a login neither the progress dialog nor the request is started, so the list
        // keeps whatever it showed before.
        if (!checkLogin(false)) {
            showToast("请您先登录!");
            return;
        }
        showDialog();
        ApiRequest<ArrayList<OrderData>> apiRequest =
                new ApiRequest<>(
                        ApiURL.API_GET_ALL_ORDER,
                        new TypeToken<ArrayList<OrderData>>() {}.getType(),
                        new Response.Listener<ArrayList<OrderData>>() {
                            @Override
                            public void onResponse(ArrayList<OrderData> ordersList) {

                                // The server sends one OrderData per ordered product, so an order
                                // with several products arrives as several rows sharing one
                                // orderId.
                                orders.clear();
                                List<Product> products = new ArrayList<>();
                                // Every row becomes a Product. A new Order is added only when the
                                // row's orderId differs from the last Order added.
                                for (OrderData data : ordersList) {
                                    Product product = new Product(data.productId,
                                            data.productName, data.picUrl,
                                            data.points, data.quantity, data.price, data.orderId);
                                    products.add(product);
                                    // Only the last Order is compared, so rows of one order merge
                                    // only when they arrive next to each other. For example, rows
                                    // A,A,B give orders A and B, while A,B,A give three entries.
                                    if (orders.size() != 0) {
                                        if (orders.get(orders.size() - 1).id.equals(data.orderId)){
                                            continue;
                                        }
                                    }

                                    // The flag string is parsed as the payment state used by
                                    // OrderAdapter: 0 unpaid, 1 paid, 2 refund in progress. A
                                    // non-numeric flag makes Integer.valueOf throw. The name
                                    // starts empty and the product list starts empty; the pass
                                    // below fills both.
                                    Order order = new Order(data.orderId, "", Integer.valueOf(data.flag),
                                            data.totalPrice, data.createTime, new ArrayList<Product>());
                                    orders.add(order);
                                }

                                // Second pass: each Order collects every Product with its id and
                                // builds its display name as nameXquantity joined by "+". Every
                                // Order holds at least the product of the row that created it, so
                                // the name is never empty here.
                                for (int i = 0; i < orders.size(); i++) {
                                    String orderName = "";
                                    for (int j = 0; j < products.size(); j++) {
                                        if (products.get(j).orderId.equals(orders.get(i).id)) {
                                            orders.get(i).products.add(products.get(j));
                                            orderName += (products.get(j).name+ "x"+ products.get(j).quantity + "+");
                                        }
                                    }

                                    // Drops the trailing "+". For example, rows (apple, 2) and
                                    // (pear, 1) build "applex2+pearx1+", which becomes
                                    // "applex2+pearx1".
                                    orders.get(i).name = orderName.substring(0, orderName.length() -1);
                                }
                                hideDialog();
                                if (getActivity() == null) return; // the screen was left before the answer
                                // A fresh adapter replaces any previous one, so switching tabs
                                // swaps the ListView between the two adapters rather than mixing
                                // rows.
                                orderAdapter = new OrderAdapter(getActivity(),android.R.layout.simple_list_item_1, orders);
                                listView.setAdapter(orderAdapter);
                            }
                        },
                        new ErrorListenerImpl() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                hideDialog();
                                showToast("数据获取失败");
                                // On a failed order load, the activity list is cleared if it was
                                // ever loaded, so that adapter shows no stale rows.
                                if (null != mJoinedlist && null != activityAdapter) {
                                    mJoinedlist.clear();
                                    activityAdapter.notifyDataSetChanged();
                                }
                            }
                        });
        MyVolley.addRequest(apiRequest);
    }


    private void loadActivityData() {
        Log.i("to loadData", "---------------->15");
        if (!checkLogin(false)) {
            showToast("请您先登录!");
            return;
        }
        showDialog();
        ApiRequest<ArrayList<Lohas>> apiRequest =
                new ApiRequest<>(
                        ApiURL.API_LOHAS_JOINED,
                        new TypeToken<ArrayList<Lohas>>() {}.getType(),
                        new Response.Listener<ArrayList<Lohas>>() {
                            @Override
                            public void onResponse(ArrayList<Lohas> lohasList) {
                                // The response list itself is kept, so later clearing mJoinedlist
                                // also empties the adapter built from it.
                                mJoinedlist = lohasList;
                                hideDialog();
                                if (getActivity() == null) return; // the screen was left before the answer
                                activityAdapter = new LohasListAdapter(getActivity(), mJoinedlist);
                                listView.setAdapter(activityAdapter);
                            }
                        },
                        new ErrorListenerImpl() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                hideDialog();
                                showToast("数据获取失败");
                                // Mirror of the order-load error path: a failed activity load
                                // empties the orders list and its adapter if one exists.
                                if (null != orders && null != orderAdapter) {
                                    orders.clear();
                                    orderAdapter.notifyDataSetChanged();
                                }
                            }
                        });
        MyVolley.addRequest(apiRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host activity's title once the fragment is attached. mActivity is the base
        // class's field.
        mActivity.setTitle("交易");
    }
    /**
     * Sends a refund request for one order or activity entry. isJoin goes out as the flag query
     * value: OrderAdapter passes 0 with an order id, and LohasListAdapter passes 1 with a join id.
     * The request always carries refund=2. The response body is not inspected; any successful
     * reply counts as accepted.
     */
    private void applyRefund(int isJoin, String id, Button btn) {
        ApiRequest<ApiMsg> apiRequest =
                new ApiRequest<>(
                        ApiURL.API_UPDATE_PAY_RESULT + "?flag="+ isJoin + "&id=" + id +"&refund=2",
                        ApiMsg.class,
                        new Response.Listener<ApiMsg>() {
                            @Override
                            public void onResponse(ApiMsg result) {
                                showToast("申请退款成功！ ");
                                // Only the tapped button changes, not the Order or Lohas behind
                                // it. The row shows the refund-in-progress state until the next
                                // reload redraws it from the server flag.
                                btn.setText("退款中");
                                btn.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        showToast("正在为您办理退款！");
                                    }
                                });

                            }
                        },
                        new ErrorListenerImpl() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                showToast("数据获取失败");

                            }
                        });
        MyVolley.addRequest(apiRequest);
    }
    /**
     * One order as displayed: the shared order fields from its first row plus every product row
     * with the same id. The name is filled in after grouping.
     */
    private class Order {
        public String id;
        public ArrayList<Product> products;
        public int payFlag;
        public String totalPrice;
        public String date;
        public String name;
        public Order() {
        }
        public Order(String id, String name, int payFlag, String totalPrice, String date, ArrayList<Product> products) {
            this.id = id;
            this.name = name;
            this.payFlag = payFlag;
            this.totalPrice = totalPrice;
            this.date = date;
            this.products = products;
        }

    }

    //getAllOrder请求返回的订单列表数据
    private class OrderData {
        /**
         * Shape of one element of the getAllOrder response, read by Gson through the TypeToken in
         * loadOrderData. Fields are matched to JSON keys by name. Order-level fields (totalPrice,
         * createTime, flag) repeat on each product row of the same order.
         */
        public String productId;
        public String productName;
        public String picUrl;
        public String points;
        public float price;
        public int quantity;
        public String totalPrice;
        public String orderId;
        public String createTime;
        public String flag;
        public String phone;

        public OrderData(String productId, String productName, String picUrl,
                         String points, float price, int quantity, String orderId,
                         String createTime, String totalPrice, String flag, String phone)
        {
            this.productId = productId;
            this.productName = productName;
            this.picUrl = picUrl;
            this.points = points;
            this.price = price;
            this.quantity = quantity;
            this.orderId = orderId;
            this.createTime = createTime;
            this.totalPrice = totalPrice;
            this.flag = flag;
            this.phone = phone;
        }

    }

    /**
     * One product line of an order. orderId is kept so the grouping pass can attach the product to
     * its Order. id and points must be numeric strings when the detail screen converts them.
     */
    private class Product {
        public String id;
        public String name;
        public String picUrl;
        public String points;
        public int quantity;
        public float price;
        public String orderId;
        public Product(){

        }
        public Product(String id, String name,
                       String picUrl, String points, int quantity, float price, String orderId) {
            this.id = id;
            this.name = name;
            this.picUrl = picUrl;
            this.points = points;
            this.quantity = quantity;
            this.price = price;
            this.orderId = orderId;
        }

    }
    /**
     * Builds each order row from order_listview_item. Its pay, detail and refund buttons all act
     * on the row's Order.
     */
    private class OrderAdapter extends ArrayAdapter<Order> {

        public OrderAdapter(Context context, int resource, List<Order> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Order order = getItem(position);

            // A new row is inflated on every call and convertView is ignored. No state from a
            // previously shown order can leak into this row.
            LinearLayout orderItemView = new LinearLayout(getActivity());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.order_listview_item, orderItemView, true);

            final TextView textViewIsPayed = (TextView) orderItemView.findViewById(R.id.textview_is_payed);
            final Button btnGotoPay = (Button) orderItemView.findViewById(R.id.button_goto_pay);

            btnGotoPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WXPayActivity.class);
                    intent.putExtra(ORDER_NUMBER, order.id);
                    startActivity(intent);
                }
            });
            final TextView tvOrderName = (TextView) orderItemView.findViewById(R.id.tv_order_name_value);
            tvOrderName.setText(order.name);
            final TextView tvTotalPrice = (TextView) orderItemView.findViewById(R.id.textView_total_price_value);
            // The server's total string goes through Float, so "12" is shown as "12.0". A
            // non-numeric total throws here.
            tvTotalPrice.setText(""+Float.valueOf(order.totalPrice));
            final Button btnRefund = (Button) orderItemView.findViewById(R.id.button_apply_refund);
            // Any positive payFlag marks the order as paid and disables the pay button. Flag 1
            // additionally gets a working refund button, and flag 2 gets a refund-in-progress
            // label whose tap only shows a toast. Flag 0 leaves the layout's default buttons.
            if (order.payFlag > 0) {
                btnRefund.setVisibility(View.VISIBLE);
                if (order.payFlag == 1) {
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 0 tells applyRefund this is a shop order rather than an activity
                        // join.
                        applyRefund(0, order.id, btnRefund);
                    }
                });
                } else if (order.payFlag == 2) {
                    btnRefund.setText("退款中");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("正在为您办理退款！");
                        }
                    });

                }
                textViewIsPayed.setText("已付款");
                textViewIsPayed.setTextColor(Color.GRAY);
                btnGotoPay.setClickable(false);
                btnGotoPay.setText("已支付");
                btnGotoPay.setTextColor(Color.GRAY);
                btnGotoPay.setBackgroundResource(R.drawable.customise_border_gray);
            }

            View btnOrderDetail = orderItemView.findViewById(R.id.btn_order_detail);
            btnOrderDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts the order's products into ShopCart items so OrderFragment can show
                    // them like a cart. Each product id and points string is parsed as an integer.
                    ArrayList<ShopCart> shopCartList = new ArrayList<ShopCart>();
                    for (int i = 0; i < order.products.size(); i++) {
                        shopCartList.add(
                                new ShopCart(
                                        0, 0,
                                        Integer.valueOf(order.products.get(i).id),
                                        order.products.get(i).name,
                                        order.products.get(i).picUrl,
                                        order.products.get(i).price,
                                        order.products.get(i).quantity,
                                        Integer.valueOf(order.products.get(i).points),
                                        ""));
                    }
                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                    intent.putExtra("fragment_name", OrderFragment.class.getName());
                    intent.putExtra("param1", shopCartList);
                    // OrderFragment receives either a completed marker, for a paid or refunding
                    // order, or the order id for an unpaid one.
                    if (order.payFlag != 0) {
                        intent.putExtra("param2", "trade_completed");
                    } else {
                        intent.putExtra("param2", order.id);
                    }
                    startActivity(intent);
                }
            });

            ImageView orderImage = (ImageView) orderItemView.findViewById(R.id.imageview_order_image);
            // Index 0 always exists, because every Order holds the product of the row that created
            // it.
            MyVolley.asyncImage(order.products.get(0).picUrl, orderImage);
            return orderItemView;
        }
    }

    /**
     * Unlike OrderAdapter, reuses recycled rows through a ViewHolder stored in the row's tag.
     * Every view property must therefore be set on each call.
     */
    class LohasListAdapter extends ArrayAdapter<Lohas> {

        public LohasListAdapter(Context context, ArrayList<Lohas> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated only when there is nothing to recycle. Its child views are
            // looked up once and cached in the ViewHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslist_title);
                viewHolder.publisherTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_publisher);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_time);
                viewHolder.numberTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_joinnum);
                viewHolder.addressTv = (TextView) convertView.findViewById(R.id.listview_item_lohaslisttext_address);
                viewHolder.activityIV = (ImageView) convertView.findViewById(R.id.listview_item_lohaslist_image);
                viewHolder.tvIsPayed = (TextView) convertView.findViewById(R.id.textview_is_payed);
                viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.textView_total_price_value);
                viewHolder.btnGotoPay = (Button) convertView.findViewById(R.id.button_goto_pay);
                viewHolder.layoutDetail = convertView.findViewById(R.id.layout_activity_detail);
                viewHolder.btnRefund = (Button) convertView.findViewById(R.id.button_apply_refund);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Lohas lohas = getItem(position);
            Log.e("getActivityId ", lohas.getActivityId()+"");
            MyVolley.asyncImage(lohas.getPicUrl(), viewHolder.activityIV);
            viewHolder.titleTv.setText("" + lohas.getTitle());
            viewHolder.publisherTv.setText("" + lohas.getOriginator());
            // Characters 5–6 and 8–9 of the time strings are read as month and day. This requires
            // a year-month-day layout with a four-digit year and fixed-width fields.
            int beginmonths=Integer.valueOf(lohas.getBeginTime().substring(5, 7));
            int begindates=Integer.valueOf(lohas.getBeginTime().substring(8, 10));
            int finishmonths=Integer.valueOf(lohas.getFinishTime().substring(5, 7));
            int finishdates=Integer.valueOf(lohas.getFinishTime().substring(8, 10));

            // The year is not compared. An activity starting and ending on the same month and day
            // shows one MM-dd value; otherwise the two are joined by the separator.
            if(beginmonths==finishmonths&&begindates==finishdates){
                viewHolder.timeTv.setText(lohas.getBeginTime().substring(5, 10));
            }else
                viewHolder.timeTv.setText(lohas.getBeginTime().substring(5, 10) + "至" + lohas.getFinishTime().substring(5, 10));
            viewHolder.numberTv.setText("" + lohas.getJoinCount());
            viewHolder.addressTv.setText("" + lohas.getLocation());
            // A reused row keeps the views' states of the row it showed before: each is set here
            viewHolder.tvIsPayed.setText(Integer.valueOf(lohas.getFlag())>0?"已支付":"待支付");
            viewHolder.tvIsPayed.setTextColor(getResources().getColor(R.color.primary_deep_orange));
            viewHolder.btnGotoPay.setText("去支付");
            viewHolder.btnGotoPay.setTextColor(Color.WHITE);
            viewHolder.btnRefund.setVisibility(View.GONE);
            viewHolder.btnRefund.setText("申请退款");
            // Dividing by 1.0 turns the cost into a double, so a cost of 50 is shown as "50.0".
            viewHolder.totalPrice.setText(String.valueOf(lohas.getCost()/1.0));
            viewHolder.btnGotoPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WXPayActivity.class);
                    intent.putExtra("activityId", ""+lohas.getActivityId());
                    intent.putExtra("activityJoinId", ""+lohas.getId());
                    startActivity(intent);
                }
            });
            // A zero-cost activity relabels the status and pay button as free and disables the
            // button. A flag of 1 or 2 checked below still overrides the button text.
            if (lohas.getCost() == 0) {
                viewHolder.tvIsPayed.setText("免费活动");
                viewHolder.tvIsPayed.setTextColor(Color.RED);
                viewHolder.btnGotoPay.setText("无需费用");
                viewHolder.btnGotoPay.setTextColor(Color.GRAY);
                viewHolder.btnGotoPay.setClickable(false);
            }
            // Flag 1 means paid. The refund button is shown and sends a refund request with flag 1
            // and this join's id.
            if (Integer.valueOf(lohas.getFlag()) == 1) {
                    viewHolder.btnRefund.setVisibility(View.VISIBLE);
                // A final copy of the holder lets the listener pass this row's refund button to
                // applyRefund.
                final ViewHolder holder = viewHolder;
                    viewHolder.btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyRefund(1, ""+lohas.getId(), holder.btnRefund);
                    }
                });

                viewHolder.tvIsPayed.setTextColor(Color.GRAY);
                viewHolder.btnGotoPay.setText("已支付");
                viewHolder.btnGotoPay.setTextColor(Color.GRAY);
                viewHolder.btnGotoPay.setClickable(false);
            }
            // Flag 2 means a refund is under way. A tap only shows a toast, and the pay button
            // stays disabled as for a paid entry.
            if (Integer.valueOf(lohas.getFlag()) == 2) {
                viewHolder.btnRefund.setVisibility(View.VISIBLE);
                viewHolder.btnRefund.setText("退款中");
                viewHolder.btnRefund.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showToast("正在为您办理退款！");
                    }
                });

                viewHolder.tvIsPayed.setTextColor(Color.GRAY);
                viewHolder.btnGotoPay.setText("已支付");
                viewHolder.btnGotoPay.setTextColor(Color.GRAY);
                viewHolder.btnGotoPay.setClickable(false);
            }

            // The detail tap opens LohasListItemFragment through BaseActivity and passes the whole
            // Lohas object as an extra.
            viewHolder.layoutDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("lohas=", lohas.ShowToString());
                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                    intent.putExtra("fragment_name", LohasListItemFragment.class.getName());
                    intent.putExtra("lohas", lohas);

                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches one activity row's child views so a recycled row skips repeated findViewById
         * lookups.
         */
        class ViewHolder {
            TextView titleTv;
            TextView publisherTv;
            TextView timeTv;
            TextView numberTv;
            TextView addressTv;
            ImageView activityIV;
            TextView tvIsPayed;
            TextView totalPrice;
            Button btnGotoPay;
            Button btnRefund;
            View layoutDetail;
        }
    }

}
