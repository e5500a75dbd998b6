/*
 * Drives the cart and order screens against the server's JSON API reached through json(). The
 * tests check that only ticked rows count toward the total, that the plus and minus buttons change
 * quantities without going below one, and that a delete removes a row both on screen and on the
 * server. They also check which discount each order choice applies. Each test logs in as a test
 * user, seeds the cart with cartAdd calls, then opens the cart through cart(). Expected money
 * strings are built with fmt so they match the app's formatting in the default locale.
 */
package com.dorlatix.livingtribe.market;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.ShopCart;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.wxpay.WXPayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart and the order; the cart's total and quantity rules; the order's discounts. */
public class CartOrderTest extends ShopTestBase {

    /**
     * Formats like NumberFormat in the current default locale, so expected totals follow the
     * Locale switch in the comma-locale test; 35 * 2 gives "70", and in the French locale 39.9f *
     * 30 gives "1 197".
     */
    private static String fmt(float money) {
        return NumberFormat.getInstance().format(money);
    }

    /** The cart, opened from the market's right text, once it shows the products. */
    private static BaseActivity cart(String... names) {
        // market() returns only once both market lists hold rows; the right title text is then the
        // way into the cart.
        BaseActivity a = market();
        v(a, R.id.base_right_text).performClick();
        // Reading the cart list before the cart fragment is on top would find no such list.
        waitFor(() -> top(a) instanceof ShopCartFragment);
        // row() blocks until each named product is drawn, so callers can rely on those rows; the
        // positions it returns are dropped here.
        for (String name : names) row(v(a, R.id.lv_shopcart_product), name);
        return a;
    }

    /** The row's view as laid out in the list, scrolled to. */
    private static View child(ListView lv, int i) {
        // The name is read first so the wait below can tell that the right row is laid out,
        // because a ListView reuses child views as it scrolls.
        String name = ((ShopCart) lv.getItemAtPosition(i)).getProductName();
        View[] c = {null};
        lv.setSelection(i);
        // Children are indexed from the first visible position, not from the adapter: position 5
        // with first visible 3 is child 2.
        waitFor(() -> (c[0] = lv.getChildAt(i - lv.getFirstVisiblePosition())) != null && texts(c[0]).contains(name));
        return c[0];
    }

    /**
     * Clicks a button inside row i and returns the quantity text that row shows afterwards.
     */
    private static String press(ListView lv, int i, int button) {
        child(lv, i).findViewById(button).performClick();
        // The condition holds at once, so only waitFor's own pass runs between the click and the
        // read.
        waitFor(() -> true);
        // The row is fetched again through child() because the list may have redrawn and replaced
        // the view the click went to.
        return ((TextView) child(lv, i).findViewById(R.id.tv_shorcart_product_buycount)).getText().toString();
    }

    /**
     * Reads the quantity from the adapter's item, not from the row's text.
     */
    private static int quantity(ListView lv, int i) {
        return ((ShopCart) lv.getItemAtPosition(i)).getQuantity();
    }

    @Test
    public void cartSelectQuantityDeleteTotalCheckout() throws Exception {
        loginAs("13800000002");
        // The quantity is read back from the list below rather than assumed to be 1, so the
        // expectations hold whatever the server's cart already held.
        json("/user/market/product/cartAdd?productId=10&quantity=1");
        json("/user/market/product/cartAdd?productId=11&quantity=1");
        BaseActivity a = cart("手编竹篮", "土法酿米酒");
        ListView lv = v(a, R.id.lv_shopcart_product);
        int i = row(lv, "手编竹篮"), q = quantity(lv, i);
        // Clicking the row ticks it, and the total becomes unit price 35 times q, e.g. "70" for q
        // = 2.
        lv.performItemClick(child(lv, i), i, 0);
        assertEquals(fmt(35 * q), text(a, R.id.tv_shopcart_moneycount));
        assertEquals("" + (q + 1), press(lv, i, R.id.btn_shorcart_product_add));
        assertEquals(fmt(35 * (q + 1)), text(a, R.id.tv_shopcart_moneycount));
        // Deletes the row that was never ticked; the toast confirms the removal.
        assertEquals("移除成功", clickToast(child(lv, row(lv, "土法酿米酒")).findViewById(R.id.btn_shopcart_product_delete)));
        assertFalse(rows(lv).toString().contains("土法酿米酒"));
        // The cart list on the server must lose the row too, not just the screen.
        assertFalse(json("/user/market/product/cartList").toString().contains("土法酿米酒"));
        // Deleting an unticked row leaves the total as it was.
        assertEquals(fmt(35 * (q + 1)), text(a, R.id.tv_shopcart_moneycount));
        v(a, R.id.btn_shopcart_tobuy).performClick();
        waitFor(() -> top(a) instanceof OrderFragment);
        ListView goods = v(a, R.id.lv_order_goods);
        assertEquals(1, goods.getCount());
        // The single order row must show the product and its raised count as "× n".
        assertTrue(rows(goods).get(0).contains("手编竹篮") && rows(goods).get(0).contains("× " + (q + 1)));
        assertEquals(fmt(35 * (q + 1)), text(a, R.id.tv_order_totalamount));
    }

    @Test
    public void cartTotalAndQuantityNeverBelowOne() throws Exception {
        loginAs("13800000003");
        json("/user/market/product/cartAdd?productId=3&quantity=2");
        json("/user/market/product/cartAdd?productId=4&quantity=1");
        BaseActivity a = cart("散养土鸡蛋", "红心猕猴桃");
        ListView lv = v(a, R.id.lv_shopcart_product);
        // With nothing ticked, checkout shows a warning toast instead of opening the order.
        assertEquals("请选择至少一件商品进行结算！", clickToast(v(a, R.id.btn_shopcart_tobuy)));
        int i = row(lv, "散养土鸡蛋"), j = row(lv, "红心猕猴桃");
        lv.performItemClick(child(lv, i), i, 0);
        // Presses minus until the count reaches one, whatever quantity the server held.
        for (int k = quantity(lv, i); k > 1; k--) press(lv, i, R.id.btn_shorcart_product_reducce);
        // One more press at one must leave the count at "1".
        assertEquals("1", press(lv, i, R.id.btn_shorcart_product_reducce));
        // The ticked row at quantity one gives the total "45".
        assertEquals("45", text(a, R.id.tv_shopcart_moneycount));
        press(lv, j, R.id.btn_shorcart_product_add);   // a row not chosen: the total stays
        assertEquals("45", text(a, R.id.tv_shopcart_moneycount));
        ((CheckBox) v(a, R.id.cb_shopcart_selectall)).setChecked(true);
        float all = 0;
        // With every row ticked, the expected total is the sum of price × quantity over all
        // adapter items.
        for (int k = 0; k < lv.getCount(); k++) all += ((ShopCart) lv.getItemAtPosition(k)).getPrice() * quantity(lv, k);
        assertEquals(fmt(all), text(a, R.id.tv_shopcart_moneycount));
    }

    /** Unticking one row of a fully chosen cart keeps the others; prices are read back in a comma locale. */
    @Test
    public void cartUntickKeepsOtherRowsAndReadsLocalPrices() throws Exception {
        Locale before = Locale.getDefault();
        // Quantity 30 below pushes 39.9 × 30 = 1197 past a thousand, so both the decimal comma and
        // the group separator are exercised.
        Locale.setDefault(Locale.FRANCE);   // decimal comma, space groups: "39,9", "1 197"
        try {
            loginAs("13800000001");
            json("/user/market/product/cartAdd?productId=1&quantity=30");
            json("/user/market/product/cartAdd?productId=2&quantity=1");
            BaseActivity a = cart("高山冬笋", "有机小青菜");
            ListView lv = v(a, R.id.lv_shopcart_product);
            int i = row(lv, "高山冬笋"), j = row(lv, "有机小青菜"), q = quantity(lv, i);
            ((CheckBox) v(a, R.id.cb_shopcart_selectall)).setChecked(true);
            // Unticking one row of a fully ticked cart must clear the select-all box while keeping
            // the other row ticked, leaving 39.9 × q.
            lv.performItemClick(child(lv, j), j, 0);
            assertFalse(((CheckBox) v(a, R.id.cb_shopcart_selectall)).isChecked());
            assertEquals(fmt(39.9f * q), text(a, R.id.tv_shopcart_moneycount));
            press(lv, i, R.id.btn_shorcart_product_add);
            assertEquals(fmt(39.9f * (q + 1)), text(a, R.id.tv_shopcart_moneycount));
            // Clicking the row again unticks it before the next press.
            lv.performItemClick(child(lv, i), i, 0);
            press(lv, i, R.id.btn_shorcart_product_add);   // a row not chosen: its subtotal from the price text
            // With q = 30 this expects the formatted 39.9 × 32, i.e. "1 276,8".
            assertEquals(fmt(39.9f * (q + 2)), ((TextView) child(lv, i).findViewById(R.id.tv_shorcart_product_count)).getText().toString());
        } finally {
            // Restoring the locale keeps later tests in the same JVM from formatting with a comma.
            Locale.setDefault(before);
        }
    }

    @Test
    public void orderAddressDiscountSubmit() throws Exception {
        loginAs("13800000002");
        json("/user/market/product/cartAdd?productId=8&quantity=1");
        BaseActivity a = cart("手工红薯粉丝");
        ListView lv = v(a, R.id.lv_shopcart_product);
        int i = row(lv, "手工红薯粉丝"), q = quantity(lv, i);
        lv.performItemClick(child(lv, i), i, 0);
        v(a, R.id.btn_shopcart_tobuy).performClick();
        waitFor(() -> top(a) instanceof OrderFragment);
        // The default address is read from the server so the expectations do not depend on seeded
        // text.
        JsonObject address = json("/user/address/getDefault").getAsJsonObject();
        waitFor(() -> text(a, R.id.tv_order_address).equals(address.get("detailAddress").getAsString()));
        assertEquals(address.get("contactPhone").getAsString(), text(a, R.id.tv_order_phone));
        // The VIP choice scales the total by 0.9, rounded to cents: at q = 1, 22 × 0.9 = 19.8.
        v(a, R.id.rbtn_order_vip).performClick();
        assertEquals(fmt(Math.round(22 * q * 0.9 * 100) / 100.0f), text(a, R.id.tv_order_totalamount));
        v(a, R.id.tv_order_submitorders).performClick();
        // Submitting must start the pay screen; its order number extra is matched against the
        // server's order list below.
        Intent pay = started(a);
        assertEquals(WXPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(json("/user/order/getAllOrder").toString().contains("\"orderId\":\"" + pay.getStringExtra("ORDER_NUMBER") + "\""));
        // After submitting, the ordered product must be gone from the server's cart.
        assertFalse(json("/user/market/product/cartList").toString().contains("手工红薯粉丝"));
    }

    @Test
    public void orderDiscounts() {
        loginAs("13800000003");
        // Two items are built directly and handed over as the "param1" extra, skipping the cart
        // screen; the total is 39.9 × 2 + 68 = 147.8.
        ArrayList<ShopCart> items = new ArrayList<>();
        items.add(new ShopCart(0, 0, 1, "高山冬笋 2斤装", "", 39.9f, 2, 4, ""));
        items.add(new ShopCart(0, 0, 5, "山泉水稻米 10斤", "", 68f, 1, 7, ""));
        BaseActivity a = open(OrderFragment.class, new Intent().putExtra("param1", items));
        assertEquals("147.8", text(a, R.id.tv_order_totalamount));
        assertEquals("本次购买将获得11积分", text(a, R.id.tv_order_get_points));
        int[] choice = {R.id.rbtn_order_voucher, R.id.rbtn_order_vip, R.id.rbtn_order_points, R.id.rbtn_order_none};
        // Voucher takes 10 off, VIP is 147.8 × 0.9 = 133.02, points take 5 off, and none restores
        // 147.8; each click replaces the previous choice.
        String[] total = {"137.8", "133.02", "142.8", "147.8"};
        for (int k = 0; k < choice.length; k++) {
            v(a, choice[k]).performClick();
            assertEquals(total[k], text(a, R.id.tv_order_totalamount));
        }
    }
}
