/*
 * Robolectric tests of the barter screens, opened through BaseActivity against the stub server
 * that AppTestBase starts. Each test makes its data straight on the server with publish, drives
 * the UI, then checks the screen and often reads the server back over http to confirm the effect.
 * Names carry a nanosecond suffix, so rows from other tests or runs never match. The static
 * helpers for list lookup, search, paging, pull-to-refresh with a drag, row clicks, form filling,
 * date picking, forced layout and letting the looper settle are shared with DemandTest.
 */
package com.dorlatix.livingtribe.Barter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.demand.DemandPublishFragment;
import com.dorlatix.livingtribe.demand.DemandTest;
import com.dorlatix.livingtribe.entity.Goods;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.personal.LoginFragment;
import com.google.gson.JsonParser;
import com.marshalchen.common.uimodule.cropimage.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.function.Function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Barter: list, search, detail, mine, publish; the list's paging, and the checks of both publish forms. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarterTest extends AppTestBase {
    /**
     * Same order as the values given to fill (name, description, price, address, contacts, phone,
     * out time); refuses blanks each of these in turn.
     */
    static final int[] FORM = {R.id.ed_barterpublish_name, R.id.ed_barterpublish_description, R.id.ed_barterpublish_price,
            R.id.ed_barterpublish_address, R.id.ed_barterpublish_contacts, R.id.ed_barterpublish_phone, R.id.ed_barterpublish_outtime};

    @Test
    public void searchShowsOnlyMatches() {
        BaseActivity a = open(BarterListFragment.class, null);
        // Relies on the server's seeded data holding exactly one goods that matches.
        search(a, "电饭煲");
        assertEquals(1, list(a).getCount());
        assertEquals("九成新电饭煲", goods(list(a), 0).getName());
    }

    @Test
    public void detailShowsDataAsksToTradeAndShowsWhyAskingTwiceIsRefused() throws Exception {
        // Created by user 3 and viewed by user 2, so the action button asks to trade instead of
        // taking the item off.
        String name = "detail" + System.nanoTime(), id = create("3", name);
        loginAs("13800000002");
        BaseActivity a = open(BarterListFragment.class, null);
        search(a, name);
        clickRow(list(a), name);
        waitFor(() -> text(a, R.id.tv_barterdetail_name).equals(name));
        // Texts of five views joined by spaces; price and phone come from the fixed fields in
        // publish.
        assertEquals("价值：5 地址：前溪村 联系人：老陈 电话：13800000003 上架中", text(a, R.id.tv_barterdetail_price, R.id.tv_barterdetail_address,
                R.id.tv_barterdetail_contacts, R.id.tv_barterdetail_phone, R.id.tv_barterdetail_status));
        a.findViewById(R.id.tv_barterdetail_action).performClick();
        waitFor(() -> "交换申请已发送".equals(toast()));
        // Confirms on the server that one trade request was recorded.
        assertTrue(http("/market/barter/detail?id=" + id, null).contains("\"fans\":1"));
        a.findViewById(R.id.tv_barterdetail_action).performClick();
        // The second request is refused with a message.
        waitFor(() -> "您已申请过交换".equals(toast()));
    }

    @Test
    public void mineListsMyBartersAndTakesOneOff() throws Exception {
        String name = "mine" + System.nanoTime();
        // Created and viewed by the same user, so the action button takes the item off.
        create("1", name);
        loginAs("13800000001");
        BaseActivity a = open(BarterListFragment.class, null);
        a.getRightText().performClick();
        ListView l = (ListView) waitView(a, R.id.lv_barterabout);
        waitFor(() -> texts(l).contains(name));
        // A seeded item of another user must not appear in this user's list.
        assertFalse(texts(l).contains("自家腌的咸鸭蛋"));
        clickRow(l, name);
        waitFor(() -> text(a, R.id.tv_barterdetail_name).equals(name));
        a.findViewById(R.id.tv_barterdetail_action).performClick();
        waitFor(() -> text(a, R.id.tv_barterdetail_status).equals("已下架"));
        a.goBack();
        ListView back = (ListView) waitView(a, R.id.lv_barterabout);
        // texts puts each row's name, price and status on their own lines.
        waitFor(() -> texts(back).contains(name + "\n5\n已下架"));
    }

    @Test
    public void publishWithPictureShowsInMineAndList() throws Exception {
        String name = "pub" + System.nanoTime();
        loginAs("13800000002");
        BaseActivity a = open(BarterListFragment.class, null);
        // The right text opens the user's own list, and on that screen it opens the publish form.
        a.getRightText().performClick();
        waitView(a, R.id.lv_barterabout);
        a.getRightText().performClick();
        waitView(a, R.id.ed_barterpublish_name);
        fill(a, FORM, name, "一把好椅子", "30", "龙井村五组", "小芳", "13800000002");
        // The date field is set only through the dialog, so fill covers the other six fields.
        pickDate(a, R.id.ed_barterpublish_outtime);
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.iv_barterpulish_add).performClick();
        // The add button starts a picker for a result; it is answered with a real PNG file URI.
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        File png = new File(a.getCacheDir(), "pick.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // That answer makes the screen start the crop activity, which is run for real and whose
        // result is fed back.
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        sa.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        a.getRightText().performClick();
        waitFor(() -> "上传成功".equals(toast()));
        a.goBack();
        ListView mine = (ListView) waitView(a, R.id.lv_barterabout);
        waitFor(() -> texts(mine).contains(name + "\n30\n上架中"));
        a.goBack();
        waitView(a, R.id.lv_barderlist);
        search(a, name);
        // The stored picture URL must point to the upload path.
        assertTrue(goods(list(a), 0).getPicUrl().contains("/image/upload"));
        // A forced layout creates the rows, so the wait can see the picture load into the first
        // row.
        layout(list(a));
        waitFor(() -> ((ImageView) list(a).getChildAt(0).findViewById(R.id.iv_barterlist_listview_picture)).getDrawable() != null);
    }

    /** The list shows page 1; 10k+1 items (k = its pages) are added: a pull to refresh (with a drag before
     *  its answer) and then a search of them load each page of the new total at the bottom once, then stop. */
    @Test
    public void listPagesUpToTheFirstRemarkOfEachSearch() throws Exception {
        BaseActivity a = open(BarterListFragment.class, null);
        // Page size is 10.
        waitFor(() -> list(a).getCount() == 10);
        assertTrue(texts(list(a)).contains(goods(list(a), 0).getName()));
        // The first goods' remark is taken as the total count, rounded up to whole pages plus one:
        // remark 23 gives (23 + 9) / 10 * 10 + 1 = 31.
        int n = (goods(list(a), 0).getRemark() + 9) / 10 * 10 + 1;
        String token = "pg" + System.nanoTime();
        for (int i = 0; i < n; i++) create("3", token + "-" + i);
        // The top fragment is the list's refresh listener.
        refresh((SwipeRefreshLayout.OnRefreshListener) top(a), list(a));
        // After the refresh the first remark gives the new total to page through.
        pageAll(list(a), goods(list(a), 0).getRemark(), o -> ((Goods) o).getId());
        search(a, token);
        // The search must page through exactly the n rows made above.
        pageAll(list(a), n, o -> ((Goods) o).getId());
    }

    /** Both publish forms: logged out they open login; an empty, blank or undated form is refused and nothing is sent. */
    @Test
    public void publishFormsRefuseIncompleteInput() throws Exception {
        // Both forms are opened before login, so the publish click must lead to LoginFragment.
        BaseActivity[] out = {open(BarterPublishFragment.class, null), open(DemandPublishFragment.class, null)};
        for (BaseActivity o : out) {
            o.getRightText().performClick();
            waitFor(() -> top(o) instanceof LoginFragment);
        }
        loginAs("13800000002");
        refuses(open(BarterPublishFragment.class, null), FORM, "/market/barter/publish/details");
        refuses(open(DemandPublishFragment.class, null), DemandTest.FORM, "/market/demand/personal");
    }

    private static void refuses(BaseActivity a, int[] fields, String mine) throws Exception {
        // User 2's own list on the server, as a baseline that must not change.
        String before = http(mine + "?userInfoId=2", null);
        // blank = -1 leaves every field empty; otherwise field blank holds a single space and the
        // rest hold "1", so each field's blank check is hit on its own.
        for (int blank = -1; blank < fields.length; blank++) {
            // Cleared each round so the previous round's toast cannot pass the check.
            ShadowToast.reset();
            for (int i = 0; i < fields.length; i++) ((TextView) a.findViewById(fields[i])).setText(blank < 0 ? "" : i == blank ? " " : "1");
            a.getRightText().performClick();
            assertEquals("您填写的信息不完整！", toast());
        }
        // Lets any request that was sent reach the server before the list is compared again.
        settle();
        assertEquals(before, http(mine + "?userInfoId=2", null));
    }

    // ---- helpers, also used by DemandTest

    static ListView list(BaseActivity a) {
        return (ListView) a.findViewById(R.id.lv_barderlist);
    }

    static Goods goods(ListView l, int i) {
        return (Goods) l.getItemAtPosition(i);
    }

    static void search(BaseActivity a, String key) {
        // Waits for the first page before typing the key.
        waitFor(() -> list(a).getCount() > 0);
        type(a, R.id.ed_barterlist_search, key);
        a.findViewById(R.id.tv_barterlist_search).performClick();
        waitFor(() -> list(a).getCount() > 0);
    }

    static String create(String user, String name) throws Exception {
        // Returns the new goods' id.
        return publish("/market/barter/publish/request", user, name);
    }

    /** Scrolls to the bottom (twice at once) until no more loads; then the list holds n distinct rows. */
    public static void pageAll(ListView l, int n, Function<Object, String> id) throws Exception {
        // Paging starts from exactly one page.
        assertEquals(10, l.getCount());
        // n / 10 + 2 rounds, e.g. 5 for n = 31; two scrolls at once check that a second trigger
        // before the answer does not load a page twice, and settle lets the answer arrive.
        for (int i = 0; i < n / 10 + 2; i++) {
            bottom(l);
            bottom(l);
            settle();
        }
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < l.getCount(); i++) ids.add(id.apply(l.getItemAtPosition(i)));
        assertEquals(n, l.getCount());
        // n rows with n distinct ids means no row was loaded twice.
        assertEquals(n, ids.size());
    }

    /** Pulls the list to refresh, and a finger drags the list up before the answer comes; then it shows page 1. */
    public static void refresh(SwipeRefreshLayout.OnRefreshListener fragment, ListView l) throws InterruptedException {
        // onRefresh is called directly, then six events start one pixel above the bottom and move
        // up by an eighth of the height each: DOWN, four MOVEs, then UP, 10 ms apart; with height
        // 800 the y values go 799, 699 … 299.
        fragment.onRefresh();
        long t = SystemClock.uptimeMillis();
        float x = l.getWidth() / 2f, y = l.getHeight() - 1;
        for (int i = 0; i < 6; i++) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, x, y - i * l.getHeight() / 8f, 0));
        }
        // Waits for the refreshed list, then lets late answers settle.
        waitFor(() -> l.getCount() > 0);
        settle();
    }

    public static View waitView(BaseActivity a, int id) {
        waitFor(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    public static void clickRow(ListView l, String name) {
        // A forced layout makes the rows exist as children; the item position is the first visible
        // position plus the child index.
        layout(l);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (texts(l.getChildAt(i)).contains(name)) {
                l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static void fill(Activity a, int[] ids, String... values) {
        // Only as many fields as there are values are filled, in the order of ids.
        for (int i = 0; i < values.length; i++) type(a, ids[i], values[i]);
    }

    /** Picks 2027-03-09 in the date dialog the field opens. */
    public static void pickDate(Activity a, int id) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at 0, so 2 is March, which the field shows as "2027年3月9日".
        d.updateDate(2027, 2, 9);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(a, id).equals("2027年3月9日"));
    }

    public static void layout(View v) {
        // Measures at the view's current size and lays it out in place, which runs ListView's
        // layout and scroll callbacks without a real frame.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** Shows the last row, as scrolling to the bottom does; the list's scroll listener runs in the layout. */
    public static void bottom(ListView l) {
        // Selecting the last row brings it into view; the layout after it runs the scroll
        // listener.
        l.setSelection(l.getCount() - 1);
        layout(l);
    }

    public static void settle() throws InterruptedException {
        // Eight rounds of idling the main looper with 40 ms sleeps between them, giving network
        // threads about 320 ms to post their answers.
        for (int i = 0; i < 8; i++, Thread.sleep(40)) waitFor(() -> true);
    }

    /** Publishes straight into the server replacement as the user; returns the new id. */
    public static String publish(String path, String user, String name) throws Exception {
        // The name is URL-encoded as UTF-8; the other fields are fixed (price 5, description d,
        // URL-encoded address and contacts, phone, out time).
        String form = "userInfoId=" + user + "&name=" + URLEncoder.encode(name, "utf-8") + "&price=5&description=d"
                + "&address=%E5%89%8D%E6%BA%AA%E6%9D%91&contacts=%E8%80%81%E9%99%88&phone=13800000003&outTime=2027-01-01";
        // The new id is read from the "id" field of the JSON answer as a string.
        return JsonParser.parseString(http(path, form)).getAsJsonObject().get("id").getAsString();
    }
}
