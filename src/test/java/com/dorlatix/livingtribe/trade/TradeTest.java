/*
 * Creates orders and activity joins on the server for one user, then builds the payment, result
 * and detail activities with Robolectric from the intents the app starts. Each step checks the
 * screen texts and the server's flags. The assertions use flag 0 for unpaid (after both payments
 * were cancelled), 1 for paid (after WeChat's OK) and 2 for refunding (after a refund request).
 * The trade tab is reached through a freshly built MainActivity each time, whose instance is
 * passed out through a one-element array so tests can read the intents it starts.
 */
package com.dorlatix.livingtribe.trade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.livingtribe.MainActivity;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.alipay.AliPayEntryActivity;
import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.market.ShopTestBase;
import com.dorlatix.livingtribe.wxapi.WXPayEntryActivity;
import com.dorlatix.livingtribe.wxpay.WXPayActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import static com.dorlatix.livingtribe.Barter.BarterTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Paying by WeChat or Alipay with the result screens, and the trade tab: my orders, my activities. */
public class TradeTest extends ShopTestBase {

    /**
     * setup() takes the activity through create, start and resume so its views exist when it is
     * returned.
     */
    private static <T extends Activity> T build(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** An unpaid order of the logged-in user, made on the server: its id. */
    private static String order(String items) throws Exception {
        // The items JSON is URL-encoded because its brackets, quotes and commas would otherwise
        // break the query.
        return json("/user/order/create?order=" + URLEncoder.encode(items, "UTF-8")).getAsJsonObject().get("orderId").getAsString();
    }

    /** The server's row with that id in the list at path, null when gone. */
    private static JsonObject line(String path, String key, String id) throws Exception {
        // A linear search comparing key as a string, so every row in the list must carry that key.
        for (JsonElement e : json(path).getAsJsonArray()) if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static int orderFlag(String id) throws Exception {
        // Assumes the order is still listed; for a cancelled order line() gives null and this call
        // fails.
        return line("/user/order/getAllOrder", "orderId", id).get("flag").getAsInt();
    }

    /** The main window's trade tab, on my orders or (once they came) my activities. */
    private static ListView trade(Activity[] main, boolean orders) {
        // A new window on every call; main[0] keeps it so callers can read the intents it starts.
        main[0] = build(MainActivity.class, null);
        main[0].findViewById(R.id.main_tab_trade).performClick();
        // Waits until the orders list has an adapter before switching tabs. The my-activities tab
        // is read through the same list id.
        waitFor(() -> v(main[0], R.id.listview_order_list) != null && ((ListView) v(main[0], R.id.listview_order_list)).getAdapter() != null);
        if (!orders) main[0].findViewById(R.id.btn_myActivity_tab).performClick();
        return v(main[0], R.id.listview_order_list);
    }

    /**
     * Builds a fresh adapter view at the position row() gives for text, so callers can read it and
     * tap its buttons without a layout pass.
     */
    private static View item(ListView lv, String text) {
        int i = row(lv, text);
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void payUnpaidByWeChatOrAlipay() throws Exception {
        loginAs("13800000003");
        String id = order("[{\"productId\":10,\"quantity\":1}]");
        WXPayActivity pay = build(WXPayActivity.class, new Intent().putExtra("ORDER_NUMBER", id));
        // Waited for, because the amount is fetched for the order number passed in the intent.
        waitFor(() -> text(pay, R.id.tv_wxpay_amount).equals("￥35"));
        pay.findViewById(R.id.btn_wxpay_wechat).performClick();
        // With no WeChat answer in the started intent, the entry screen shows the cancelled text.
        WXPayEntryActivity wx = build(WXPayEntryActivity.class, started(pay));
        assertEquals("您取消了交易！", text(wx, R.id.tv_pay_result));
        pay.findViewById(R.id.btn_wxpay_alipay).performClick();
        assertEquals("订单被取消！", text(build(AliPayEntryActivity.class, started(pay)), R.id.tv_pay_result));
        // Both cancelled payments leave the order unpaid on the server.
        assertEquals(0, orderFlag(id));
        wx.findViewById(R.id.btn_confirm).performClick();
        // Confirming on the result screen finishes both it and the payment screen.
        assertTrue(wx.isFinishing() && pay.isFinishing());
    }

    @Test
    public void payByWeChatPaidMarksOrderPaid() throws Exception {
        loginAs("13800000003");
        String id = order("[{\"productId\":11,\"quantity\":1}]");
        WXPayActivity pay = build(WXPayActivity.class, new Intent().putExtra("ORDER_NUMBER", id));
        // An intent shaped like WeChat's payment answer: type COMMAND_PAY_BY_WX with ERR_OK,
        // addressed to the entry activity.
        Intent answer = new Intent().setClassName(pay, WXPayEntryActivity.class.getName())
                .putExtra(WXAPIFactory.EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        assertEquals("交易成功！", text(build(WXPayEntryActivity.class, answer), R.id.tv_pay_result));
        // Waited for, because the paid flag reaches the server after the result screen shows
        // success.
        waitFor(() -> orderFlag(id) == 1);
    }

    /** Also: leaving the tab before the orders come breaks nothing. */
    @Test
    public void myOrdersGroupedPayRefundDetail() throws Exception {
        loginAs("13800000003");
        // A two-product order, shown as one row with the products joined by "+" and each followed
        // by its quantity.
        String unpaid = order("[{\"productId\":12,\"quantity\":2},{\"productId\":10,\"quantity\":1}]");
        String paid = order("[{\"productId\":9,\"quantity\":1}]");
        // flag=0 selects orders (1 would select joins), and pay=1 marks the order paid directly on
        // the server.
        json("/user/order/orderFinish?flag=0&pay=1&id=" + paid);
        // the tab is left before the orders come: their answer finds no screen, and the app goes on
        MainActivity left = build(MainActivity.class, null);
        // Pending transactions run after each tap, so the trade fragment is really attached and
        // then really replaced before its orders arrive.
        for (int tab : new int[]{R.id.main_tab_trade, R.id.main_tab_home}) {
            left.findViewById(tab).performClick();
            left.getSupportFragmentManager().executePendingTransactions();
        }
        settle();
        Activity[] main = {null};
        ListView lv = trade(main, true);
        View row = item(lv, "板蓝根扎染方巾x2+手编竹篮x1");
        assertTrue(texts(row).contains("待付款"));
        row.findViewById(R.id.button_goto_pay).performClick();
        // The pay button hands the unpaid order's id to the payment screen as ORDER_NUMBER.
        assertEquals(unpaid, started(main[0]).getStringExtra("ORDER_NUMBER"));
        row = item(lv, "明前龙井 100克x1");
        assertTrue(texts(row).contains("已付款"));
        // The toast text ends with a space. The row switches to 退款中 without a reload, and the
        // server flag becomes 2.
        assertEquals("申请退款成功！ ", clickToast(row.findViewById(R.id.button_apply_refund)));
        assertTrue(texts(row).contains("退款中"));
        assertEquals(2, orderFlag(paid));
        row.findViewById(R.id.btn_order_detail).performClick();
        BaseActivity d = build(BaseActivity.class, started(main[0]));
        // The detail of this paid order, now refunding, shows 交易完成.
        assertEquals("交易完成", text(d, R.id.tv_order_submitorders));
        assertTrue(rows(v(d, R.id.lv_order_goods)).get(0).contains("明前龙井"));
    }

    @Test
    public void orderCancelFromDetail() throws Exception {
        loginAs("13800000003");
        String id = order("[{\"productId\":6,\"quantity\":1}]");
        Activity[] main = {null};
        item(trade(main, true), "古法压榨菜籽油 5升x1").findViewById(R.id.btn_order_detail).performClick();
        BaseActivity d = build(BaseActivity.class, started(main[0]));
        // An unpaid order's detail shows 去支付; the title bar's right text cancels the order.
        assertEquals("去支付", text(d, R.id.tv_order_submitorders));
        assertEquals("订单已取消", clickToast(v(d, R.id.base_right_text)));
        assertEquals("已取消", text(d, R.id.tv_order_submitorders));
        // Cancelling removes the order from the server, not just from the screen.
        assertNull(line("/user/order/getAllOrder", "orderId", id));
    }

    @Test
    public void myActivitiesPayRefundDetail() throws Exception {
        loginAs("13800000003");
        // join returns the join's id; activity 13 stays unpaid, while the join for activity 7 is
        // marked paid through flag=1 below.
        String unpaid = json("/user/activity/join?activityId=13").getAsJsonObject().get("id").getAsString();
        String paid = json("/user/activity/join?activityId=7").getAsJsonObject().get("id").getAsString();
        json("/user/order/orderFinish?flag=1&pay=1&id=" + paid);
        Activity[] main = {null};
        ListView lv = trade(main, false);
        View row = item(lv, "部落茶园采茶体验游");
        assertTrue(texts(row).contains("待支付"));
        row.findViewById(R.id.button_goto_pay).performClick();
        Intent pay = started(main[0]);
        // Activity payments carry activityJoinId instead of ORDER_NUMBER.
        assertEquals(unpaid, pay.getStringExtra("activityJoinId"));
        WXPayActivity p = build(WXPayActivity.class, pay);
        waitFor(() -> text(p, R.id.tv_wxpay_amount).equals("￥90"));
        row = item(lv, "千岛湖渔村一日游");
        assertTrue(texts(row).contains("已支付"));
        assertEquals("申请退款成功！ ", clickToast(row.findViewById(R.id.button_apply_refund)));
        // The join's flag on the server becomes 2, the refunding state.
        assertEquals(2, line("/user/activity/joinList", "id", paid).get("flag").getAsInt());
        row.findViewById(R.id.layout_activity_detail).performClick();
        BaseActivity d = build(BaseActivity.class, started(main[0]));
        // The detail screen receives the activity as a serialized Lohas.
        assertEquals("千岛湖渔村一日游", ((Lohas) d.getIntent().getSerializableExtra("lohas")).getTitle());
        waitFor(() -> texts(d).contains("千岛湖渔村一日游"));
        // a free, an unpaid, a paid and a refunding join, drawn forth and back through one reused row
        http("/user/activity/join?activityId=1", null);
        String paidToo = json("/user/activity/join?activityId=11").getAsJsonObject().get("id").getAsString();
        json("/user/order/orderFinish?flag=1&pay=1&id=" + paidToo);
        ListView all = trade(main, false);
        row(all, "智活部落春季新品发布会");
        int n = all.getCount();
        View reused = null;
        // k runs over 2n steps, and i goes up and then back down; for n = 3 that is 0, 1, 2, 2, 1,
        // 0. Passing reused as the convertView draws each position into a view last bound to
        // another join's state, so any field the adapter fails to reset shows up in payState.
        for (int k = 0; k < 2 * n; k++) {
            int i = k < n ? k : 2 * n - 1 - k;
            reused = all.getAdapter().getView(i, reused, all);
            Lohas l = (Lohas) all.getItemAtPosition(i);
            // The flag arrives as text on Lohas.
            int flag = Integer.valueOf(l.getFlag());
            // A paid join (flag above 0) expects a non-clickable pay button and a refund button
            // reading 申请退款 at flag 1 or 退款中 at flag 2. An unpaid free join expects 免费活动 and no
            // refund button. An unpaid join with a cost expects a clickable 去支付. Colours are
            // written as eight hex digits.
            assertEquals(l.getTitle(), flag > 0 ? "已支付/ff888888 已支付/false " + (flag == 1 ? "申请退款" : "退款中")
                    : l.getCost() == 0 ? "免费活动/ffff0000 无需费用/false -" : "待支付/ffff5722 去支付/true -", payState(reused));
        }
    }

    /** A my-activities row's status (and its colour), pay button (and whether it takes a tap) and refund button. */
    private static String payState(View row) {
        TextView status = row.findViewById(R.id.textview_is_payed);
        Button pay = row.findViewById(R.id.button_goto_pay), refund = row.findViewById(R.id.button_apply_refund);
        // Returns "status/colour pay/clickable refund", or "-" in place of the refund text when
        // that button is not visible. The colour is the ARGB value from Integer.toHexString; for
        // example, 0xff888888 becomes "ff888888".
        return status.getText() + "/" + Integer.toHexString(status.getCurrentTextColor()) + " " + pay.getText() + "/" + pay.isClickable()
                + " " + (refund.getVisibility() == View.VISIBLE ? refund.getText() : "-");
    }
}
