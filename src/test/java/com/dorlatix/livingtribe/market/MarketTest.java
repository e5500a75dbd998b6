/*
 * Checks the market screen against the server's seeded catalogue. Picking a category narrows the
 * goods list to fixed product ids, and each sort button reorders them and shows its cursor. A
 * product row opens a detail screen whose cart, collect and comment actions are exercised. Tests
 * start from market() or product() and compare adapter ids or row texts, not view positions.
 */
package com.dorlatix.livingtribe.market;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Product;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.personal.LoginFragment;
import com.dorlatix.livingtribe.personal.MyFavoriteGoodsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The market (categories, sorts) and a product (detail, cart, collect, comments). */
public class MarketTest extends ShopTestBase {

    /**
     * Product ids in adapter order, so a wait can compare the whole order at once.
     */
    private static List<Integer> ids(ListView goods) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < goods.getCount(); i++) out.add(((Product) goods.getItemAtPosition(i)).getId());
        return out;
    }

    @Test
    public void categoriesFilterProducts() {
        BaseActivity a = market();
        ListView cats = v(a, R.id.lv_market_product), goods = v(a, R.id.lv_market_goods);
        // Only the position found by row() is passed; no view is given.
        cats.performItemClick(null, row(cats, "粮油干货"), 0);
        // The seeded category holds ids 5 to 8, in this order.
        waitFor(() -> ids(goods).equals(Arrays.asList(5, 6, 7, 8)));
        assertEquals("粮油干货", text(a, R.id.btn_market_category));
        // After a pick, the category panel is hidden and the category button carries the picked
        // name; clicking the button shows the panel again.
        assertEquals(View.GONE, v(a, R.id.lv_market_product_ll).getVisibility());
        v(a, R.id.btn_market_category).performClick();
        assertEquals(View.VISIBLE, v(a, R.id.lv_market_product_ll).getVisibility());
        cats.performItemClick(null, row(cats, "手工特产"), 0);
        waitFor(() -> ids(goods).equals(Arrays.asList(9, 10, 11, 12)));
    }

    @Test
    public void sortButtonsReorderProducts() {
        BaseActivity a = market();
        ListView cats = v(a, R.id.lv_market_product), goods = v(a, R.id.lv_market_goods);
        cats.performItemClick(null, row(cats, "生鲜果蔬"), 0);
        waitFor(() -> ids(goods).equals(Arrays.asList(1, 2, 3, 4)));
        int[][] steps = {   // button, its cursor, then the ids in order
                {R.id.btn_market_saledown, R.id.tv_market_cursor_1, 3, 1, 2, 4},
                {R.id.btn_market_commentdown, R.id.tv_market_cursor_3, 1, 2, 3, 4},
                {R.id.btn_market_shelvesdown, R.id.tv_market_cursor_4, 4, 2, 1, 3},
                {R.id.btn_market_priceup, R.id.tv_market_cursor_2, 4, 3, 1, 2},
                {R.id.btn_market_pricedown, R.id.tv_market_cursor_2, 2, 1, 3, 4}};
        // Each step clicks a sort button, waits for its id order, then checks that the button's
        // cursor is shown.
        for (int[] s : steps) {
            v(a, s[0]).performClick();
            waitFor(() -> ids(goods).equals(Arrays.asList(s[2], s[3], s[4], s[5])));
            assertEquals(View.VISIBLE, v(a, s[1]).getVisibility());
        }
        // After price-down, the price-up button is shown again and price-down is hidden.
        assertEquals(View.VISIBLE, v(a, R.id.btn_market_priceup).getVisibility());
        assertEquals(View.INVISIBLE, v(a, R.id.btn_market_pricedown).getVisibility());
    }

    @Test
    public void productDetailFromRow() {
        BaseActivity a = product("粮油干货", "山泉水稻米 10斤");
        assertEquals("￥68", text(a, R.id.tv_product_price));
        assertEquals("赠送7积分", text(a, R.id.tv_product_points));
        assertTrue(text(a, R.id.tv_product_salecount).endsWith("人购买"));
        assertEquals("梯田山泉水灌溉的稻米。", text(a, R.id.tv_product_description));
        // Adding to the cart while logged out opens the login screen instead of adding.
        v(a, R.id.btn_product_addcart).performClick();   // logged out: the login screen instead
        waitFor(() -> top(a) instanceof LoginFragment);
    }

    @Test
    public void addToCartThenInShopCart() {
        loginAs("13800000002");
        BaseActivity a = product("手工特产", "板蓝根扎染方巾");
        // Logged in, the same button adds the product and confirms with a toast.
        assertEquals("已加入购物车", clickToast(v(a, R.id.btn_product_addcart)));
        a.goBack();
        // Going back returns to the market, whose right text is the cart label once it is redrawn.
        waitFor(() -> text(a, R.id.base_right_text).equals("购物车"));
        v(a, R.id.base_right_text).performClick();
        waitFor(() -> top(a) instanceof ShopCartFragment);
        row(v(a, R.id.lv_shopcart_product), "板蓝根扎染方巾");
    }

    @Test
    public void collectThenInFavoriteGoods() {
        loginAs("13800000002");
        BaseActivity a = product("粮油干货", "高山笋干 500克");
        Button collect = v(a, R.id.btn_product_collect);
        // The button toggles: if the first click does not report a collect, a second click must,
        // so the test passes whatever state the server held.
        if (!clickToast(collect).equals("收藏成功")) assertEquals("收藏成功", clickToast(collect));
        assertEquals("已收藏", collect.getText().toString());
        BaseActivity f = open(MyFavoriteGoodsFragment.class, null);
        row(v(f, R.id.listview_my_favorite_goods), "高山笋干 500克");
    }

    @Test
    public void commentsListAndWriteWhenAllowed() {
        loginAs("13800000001");
        BaseActivity a = product("粮油干货", "山泉水稻米 10斤");
        ListView comments = v(a, R.id.lv_product_comment);
        row(comments, "米饭很香。");
        // The comment form appears only for this logged-in user.
        waitFor(() -> v(a, R.id.ll_product_discuss).getVisibility() == View.VISIBLE);
        // An empty comment is rejected with a toast.
        assertEquals("请输入评论内容", clickToast(v(a, R.id.btn_product_discuss_submit)));
        // nanoTime keeps each run's comment unique, so row() finds this run's comment and not an
        // earlier one.
        String mine = "好米" + System.nanoTime();
        type(a, R.id.et_product_discuss, mine);
        assertEquals("评论成功", clickToast(v(a, R.id.btn_product_discuss_submit)));
        row(comments, mine);
    }
}
