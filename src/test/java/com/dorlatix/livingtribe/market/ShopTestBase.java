package com.dorlatix.livingtribe.market;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the market, cart, order, pay and trade tests. */
public abstract class ShopTestBase extends AppTestBase {

    @SuppressWarnings("unchecked")
    public static <T extends View> T v(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    /** Each row's texts, as the list's adapter draws it. */
    public static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getCount(); i++) out.add(texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    /** Waits for a row holding the text; its position. */
    public static int row(ListView lv, String text) {
        int[] at = {-1};
        waitFor(() -> {
            List<String> r = rows(lv);
            for (int i = 0; i < r.size(); i++) if (r.get(i).contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        return at[0];
    }

    /** Clicks and waits for the toast it brings; its text. */
    public static String clickToast(View v) {
        int n = ShadowToast.shownToastCount();
        v.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        return toast();
    }

    public static Intent started(Activity a) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The market, as the home screen opens it, once its first lists have arrived. */
    public static BaseActivity market() {
        BaseActivity a = open(MarketFragment.class, null);
        waitFor(() -> ((ListView) v(a, R.id.lv_market_product)).getCount() > 0
                && ((ListView) v(a, R.id.lv_market_goods)).getCount() > 0);
        return a;
    }

    /** Picks the category in the market, then opens the product's row: its detail screen. */
    public static BaseActivity product(String category, String name) {
        BaseActivity a = market();
        ListView cats = v(a, R.id.lv_market_product), goods = v(a, R.id.lv_market_goods);
        cats.performItemClick(null, row(cats, category), 0);
        goods.performItemClick(null, row(goods, name), 0);
        waitFor(() -> v(a, R.id.tv_product_name) != null && text(a, R.id.tv_product_name).equals(name));
        return a;
    }
}
