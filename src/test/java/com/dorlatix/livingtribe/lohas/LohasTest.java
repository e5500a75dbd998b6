/*
 * Robolectric tests of the activity (lohas) screens: list paging and refresh, search, the detail's
 * collect, join, comment, map, "more" and picture actions, and the publish form with its checks.
 * Seed activities are posted straight to the server by post, with fixed cost and times. Helpers
 * drive each screen: pick sets the latest date or time dialog, kind picks a type in the latest
 * popup window, refresh calls onRefresh and waits for its toast, and titles gathers the titles of
 * Lohas rows only, skipping headers and footers. Several helpers step the paused main looper by
 * 100 ms so that scrolls and layout take effect before the checks.
 */
package com.dorlatix.livingtribe.lohas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.Barter.BarterTest;
import com.dorlatix.livingtribe.MainActivity;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.personal.MyFavoriteActivitiesFragment;
import com.marshalchen.common.uimodule.cropimage.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Activities: list, search, detail, publish; the list's page count; the publish form's checks. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is shown through ImageDecoder
public class LohasTest extends AppTestBase {

    /**
     * A page holds 10 rows; scrolling to the foot loads more with a loading toast; after a new
     * post, a refresh shows it first and drops back to a single page of 10.
     */
    @Test
    public void listPagesOnScrollAndRefreshReloads() throws Exception {
        BaseActivity a = list(0);
        ListView lv = lv(a);
        assertEquals(10, titles(lv).size());
        scrollToFoot(lv);
        waitFor(() -> titles(lv).size() > 10);
        assertEquals("加载中...", toast());
        loginAs("13800000003");
        String title = "刷新" + System.nanoTime();
        post(title, "旅行", "石桥寨");
        refresh(a);
        assertEquals(title, titles(lv).get(0));
        assertEquals(10, titles(lv).size());
    }

    /**
     * The total sits in the first row's remark; meetings are posted until it is a multiple of ten,
     * for example 37 needs three posts to reach 40, giving 4 pages, and one more post gives 41
     * rows on 5 pages.
     */
    @Test
    public void pageCountIsTotalInFirstRemarkOverTenRoundedUp() throws Exception {
        loginAs("13800000001");
        BaseActivity a = list(4);
        ListView lv = lv(a);
        // Position 1 holds the first activity row of this list, and its remark carries the total
        // count.
        int total = ((Lohas) lv.getItemAtPosition(1)).getRemark();
        for (; total % 10 != 0; total++) post("会" + System.nanoTime(), "会议", "云雾岭");
        refresh(a);
        assertEquals(total / 10, pagesUntilFoot(lv));
        assertEquals(total, titles(lv).size());
        post("会" + System.nanoTime(), "会议", "云雾岭");
        refresh(a);
        assertEquals(total / 10 + 1, pagesUntilFoot(lv));
        assertEquals(total + 1, titles(lv).size());
        // With every page loaded the list shows exactly one footer.
        assertEquals(1, lv.getFooterViewsCount());
    }

    /** A search with more than ten matches reaches them all at the list's foot; a new search starts at page 1. */
    @Test
    public void searchPagesThroughAllMatchesThenOpensDetail() throws Exception {
        BaseActivity a = list(0);
        click(a, R.id.lohas_search_head);
        waitFor(() -> top(a) instanceof SearchFragment);
        ListView lv = lv(a, R.id.search_listview);
        type(a, R.id.search_et, "部落");
        click(a, R.id.search_btn);
        waitFor(() -> lv.getCount() > 0);
        // In the search list position 0 is already an activity row, and its remark gives the
        // number of matches.
        int total = ((Lohas) lv.getItemAtPosition(0)).getRemark();
        assertTrue(total > 10);
        BarterTest.pageAll(lv, total, o -> ((Lohas) o).getId() + "");
        // A second search must start again at page 1 and show exactly one match.
        type(a, R.id.search_et, "竹林徒步");
        click(a, R.id.search_btn);
        waitFor(() -> lv.getCount() == 1);
        assertEquals("[莫干山竹林徒步两日游]", titles(lv).toString());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        waitFor(() -> top(a) instanceof LohasListItemFragment);
        assertEquals("莫干山竹林徒步两日游", text(a, R.id.lohas_detail_title));
    }

    /**
     * Collecting shows the activity in my favorite activities; joining twice gives a success toast
     * and then an already-joined toast; the trade tab's "my activity" list then shows it.
     */
    @Test
    public void detailCollectAndJoinShowInMyLists() throws Exception {
        loginAs("13800000001");
        String title = "详情" + System.nanoTime();
        BaseActivity a = detailOf(title);
        click(a, R.id.lohas_detail_collect);
        waitFor(() -> "已收藏".equals(text(a, R.id.lohas_detail_collect)));
        // The favorites screen opens in its own activity, so the detail in a stays usable for the
        // join below.
        ListView fav = lv(open(MyFavoriteActivitiesFragment.class, null), R.id.listview_my_favorite_activities);
        waitFor(() -> titles(fav).contains(title));
        click(a, R.id.lohas_detail_join);
        waitFor(() -> "报名成功".equals(toast()));
        click(a, R.id.lohas_detail_join);
        waitFor(() -> "您已报名该活动".equals(toast()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_trade);
        // The "my activity" button only exists once the trade tab's fragment is built, so the test
        // waits for it.
        waitFor(() -> main.findViewById(R.id.btn_myActivity_tab) != null);
        click(main, R.id.btn_myActivity_tab);
        waitFor(() -> titles(lv(main, R.id.listview_order_list)).contains(title));
    }

    @Test
    public void detailCommentMapMoreAndPicture() throws Exception {
        loginAs("13800000002");
        String title = "评论" + System.nanoTime(), content = "好活动" + System.nanoTime();
        BaseActivity a = detailOf(title);
        type(a, R.id.lohas_detail_comment_et, content);
        click(a, R.id.lohas_detail_commit);
        ListView comments = lv(a, R.id.lohas_detail_comments);
        // A posted comment appears with the commenter's nickname, and the counter reads one
        // comment.
        waitFor(() -> texts(comments).contains(content));
        String nick = MainApplication.getApp().getUserInfo().getNickname();
        assertTrue(texts(comments).contains(nick));
        assertEquals("评论(1)", text(a, R.id.lohas_detail_comment_count));
        // Clicking a comment opens the commenter's profile, titled with the nickname; going back
        // must rebuild the detail, so both the fragment and its place view are awaited.
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        waitFor(() -> (nick + "的信息").equals(text(a, R.id.base_title)));
        a.goBack();
        waitFor(() -> top(a) instanceof LohasListItemFragment && a.findViewById(R.id.lohas_detail_place) != null);

        click(a, R.id.lohas_detail_place);
        // The place dialog's map choice starts MapActivity with the place name in the "location"
        // extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.mymap_choicemap).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals("青溪村文化礼堂", map.getStringExtra("location"));
        MapActivity found = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        // A place the geocoder finds adds one overlay; an unknown place shows a failure toast and
        // adds none.
        waitFor(() -> overlays(found) == 1);
        MapActivity lost = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("location", "无名之地")).setup().get();
        waitFor(() -> "位置获取失败，请退出重试！".equals(toast()));
        assertEquals(0, overlays(lost));
        // Only create() runs, and the activity is destroyed before the geocoder answers, so no
        // overlay may appear once pending work has run.
        ActivityController<MapActivity> closed = Robolectric.buildActivity(MapActivity.class, map).create();
        assertEquals(0, overlays(closed.get()));
        closed.destroy();   // closed before the geocoder answers: the map stays untouched
        waitFor(() -> true);
        assertEquals(0, overlays(closed.get()));

        click(a, R.id.lohas_detail_more);
        // The "more" screen shows the title and a count of one comment.
        waitFor(() -> top(a) instanceof MoreFragment);
        assertEquals(title, text(a, R.id.more_fragment_tittle1));
        assertEquals("1人评论", text(a, R.id.more_fragment_commentnumber));
        a.switchFragment(new Fragment(), true);   // back again: the kept fragment builds its view anew
        waitFor(() -> !(top(a) instanceof MoreFragment));
        a.goBack();
        waitFor(() -> a.findViewById(R.id.more_fragment_expandablelist) != null);
        // The rebuilt expandable list holds two groups.
        assertEquals(2, ((ExpandableListView) a.findViewById(R.id.more_fragment_expandablelist)).getExpandableListAdapter().getGroupCount());
        // The activity picture opens MyShowImageDialog with one indicator point for its single
        // picture.
        click(a, R.id.more_fragment_acticityimage);
        Dialog pictures = ShadowDialog.getLatestDialog();
        assertTrue(pictures instanceof MyShowImageDialog && pictures.isShowing());
        assertEquals(1, ((ViewGroup) pictures.findViewById(R.id.point_group)).getChildCount());
        // Given a local mipmap id instead of pictures from the server, the dialog's bar is
        // expected to be hidden.
        MyShowImageDialog local = new MyShowImageDialog(a, R.style.Dialog_Fullscreen);
        local.setmIvUri(new int[]{R.mipmap.huibj}, 0);
        local.show();
        waitFor(() -> true);
        assertEquals(View.GONE, local.findViewById(R.id.myshowimagedialog_bar).getVisibility());
    }

    @Test
    public void publishWithPictureShowsInList() throws Exception {
        loginAs("13800000003");
        BaseActivity a = list(0);
        click(a, R.id.base_right_text);
        waitFor(() -> top(a) instanceof LohasPublishFragment);
        String title = "发布" + System.nanoTime();
        type(a, R.id.et_title_fragment_publish, title);
        type(a, R.id.et_address_fragment_publish, "茶园坪");
        type(a, R.id.et_minmoney_fragment_publish, "15");
        // popuwindow_type_3 is the type the final assertion expects on the published row.
        kind(a, R.id.popuwindow_type_3);
        // Begin is 5 days ahead, finish 6 and the join deadline 4, so the deadline falls before
        // the begin and the finish after it, as the form's checks require.
        pick(a, R.id.fragment_publish_tv_begintimedate, LocalDate.now().plusDays(5));
        pick(a, R.id.fragment_publish_tv_begintimehour, null);
        pick(a, R.id.fragment_publish_tv_finishtimedate, LocalDate.now().plusDays(6));
        pick(a, R.id.fragment_publish_tv_finishtimehour, null);
        pick(a, R.id.fragment_publish_tv_finishjoindate, LocalDate.now().plusDays(4));
        pick(a, R.id.fragment_publish_tv_finishjoinhour, null);
        type(a, R.id.et_abstract_fragment_publish, "一起来");
        // Choosing a picture asks for GET_CONTENT; the answer is a 90x90 PNG file, after which the
        // fragment starts a crop whose CropImageActivity result is fed back.
        click(a, R.id.iv_choice_fragment_publish);
        Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        File png = new File(a.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(a, R.id.base_right_text);
        assertFalse(a.findViewById(R.id.base_right_text).isEnabled());   // no second publish while this one is on its way
        // The upload toast comes first, and the screen then returns to the list.
        waitFor(() -> "图片上传成功".equals(toast()));
        waitFor(() -> top(a) instanceof LohasListFragment);
        refresh(a);
        // The newest activity sits at position 1, just after the row that is not an activity.
        Lohas mine = (Lohas) lv(a).getItemAtPosition(1);
        assertEquals(title + " 主题沙龙 " + MainApplication.getApp().getUserInfo().getNickname() + " 15",
                mine.getTitle() + " " + mine.getType() + " " + mine.getOriginator() + " " + mine.getCost());
        assertTrue(mine.getPicUrl().contains("/image/upload"));
    }

    /**
     * Each submit shows the first check that fails, so the toasts follow the order in which the
     * form checks its fields.
     */
    @Test
    public void publishFormChecks() {
        loginAs("13800000003");
        BaseActivity a = open(LohasPublishFragment.class, null);
        LocalDate today = LocalDate.now();
        submit(a, "请填写活动标题！");
        type(a, R.id.et_title_fragment_publish, "检查");
        submit(a, "请填写活动地址！");
        type(a, R.id.et_address_fragment_publish, "部落广场");
        submit(a, "请填写活动金额！");
        type(a, R.id.et_minmoney_fragment_publish, "0");
        submit(a, "请选择活动类型！");
        kind(a, R.id.popuwindow_type_1);
        submit(a, "请填写活动开始时间！");
        // A past start date is rejected with a toast when picked; with an hour also set,
        // submitting reports the start time as wrong until a valid date is picked.
        pick(a, R.id.fragment_publish_tv_begintimedate, today.minusDays(1));
        assertEquals("活动开始时间不能小于当日", toast());
        pick(a, R.id.fragment_publish_tv_begintimehour, null);
        submit(a, "活动开始时间填写有误，请重新填写！");
        pick(a, R.id.fragment_publish_tv_begintimedate, today);
        submit(a, "请填写活动结束时间！");
        pick(a, R.id.fragment_publish_tv_finishtimedate, today.minusDays(1));
        assertEquals("活动结束时间不能小于当日", toast());
        pick(a, R.id.fragment_publish_tv_finishtimehour, null);
        submit(a, "活动结束时间填写有误，请重新填写！");
        // Start 3 days ahead and finish 2 days ahead: the finish comes before the start and is
        // rejected.
        pick(a, R.id.fragment_publish_tv_begintimedate, today.plusDays(3));
        pick(a, R.id.fragment_publish_tv_finishtimedate, today.plusDays(2));
        assertEquals("活动结束时间不能小于活动开始时间", toast());
        pick(a, R.id.fragment_publish_tv_finishtimehour, null);
        submit(a, "活动结束时间填写有误，请重新填写！");
        pick(a, R.id.fragment_publish_tv_finishtimedate, today.plusDays(3));
        submit(a, "请填写活动截止时间！");
        // A deadline of day 4 is after the start on day 3 and is rejected, while day 3, the start
        // day itself, passes.
        pick(a, R.id.fragment_publish_tv_finishjoindate, today.plusDays(4));
        assertEquals("报名截止时间不能大于活动开始时间", toast());
        pick(a, R.id.fragment_publish_tv_finishjoinhour, null);
        submit(a, "报名截止时间填写有误，请重新填写！");
        pick(a, R.id.fragment_publish_tv_finishjoindate, today.plusDays(3));
        submit(a, "请填写活动简介！");
        type(a, R.id.et_abstract_fragment_publish, "简介");
        submit(a, "请选择活动图片！");
        // After checks fail, the publish button stays enabled, unlike while a publish is on its
        // way.
        assertTrue(a.findViewById(R.id.base_right_text).isEnabled());
    }

    /** The screen is left while an address the map can't find is still being checked: no check or prompt comes after. */
    @Test
    public void addressCheckStopsWhenThePublishScreenIsLeft() {
        loginAs("13800000003");
        Intent intent = new Intent().setClassName("com.dorlatix.livingtribe", BaseActivity.class.getName())
                .putExtra("fragment_name", LohasPublishFragment.class.getName());
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        type(c.get(), R.id.et_address_fragment_publish, "无名之地");
        ((LohasPublishFragment) top(c.get())).onFocusChange(c.get().findViewById(R.id.et_address_fragment_publish), false);
        // The activity is torn down before the map answers; waitFor then runs the pending work,
        // and the test passes as long as nothing fails during it.
        c.pause().stop().destroy();
        waitFor(() -> true);
    }

    /**
     * Clicks publish and expects exactly this text as the latest toast.
     */
    private static void submit(BaseActivity a, String toast) {
        click(a, R.id.base_right_text);
        assertEquals(toast, toast());
    }

    /**
     * Opens the type popup and clicks the given item in the latest popup window.
     */
    private static void kind(Activity a, int item) {
        click(a, R.id.fragmengt_publish_type);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Sets the date (or, for null, the time 09:05) in the picker the field opens. */
    private static void pick(Activity a, int field, LocalDate d) {
        click(a, field);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence getMonthValue() - 1.
        if (d == null) ((TimePickerDialog) dialog).updateTime(9, 5);
        else ((DatePickerDialog) dialog).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Pulls the list down from its top, where SwipeRefreshLayout calls onRefresh. */
    private static void refresh(BaseActivity a) {
        // Scrolls to the top and steps the looper, then resets toasts so the wait below sees a new
        // refresh toast rather than an old one.
        lv(a).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowToast.reset();
        ((LohasListFragment) top(a)).onRefresh();
        waitFor(() -> "刷新成功".equals(toast()));
    }

    /** Makes an activity at a listed place through the server and opens it from the top of the list. */
    private static BaseActivity detailOf(String title) throws Exception {
        // Posted last, the activity is the first in the list; its row sits at position 1, so that
        // position is clicked.
        post(title, "发布会", "青溪村文化礼堂");
        BaseActivity a = list(0);
        ListView lv = lv(a);
        assertEquals(title, titles(lv).get(0));
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        waitFor(() -> top(a) instanceof LohasListItemFragment);
        assertEquals(title, text(a, R.id.lohas_detail_title));
        return a;
    }

    /**
     * Opens the list with the given "access" extra and waits until it holds activity rows.
     */
    private static BaseActivity list(int access) {
        BaseActivity a = open(LohasListFragment.class, new Intent().putExtra("access", access));
        waitFor(() -> titles(lv(a)).size() > 0);
        return a;
    }

    /** The number of pages loaded, scrolling to the foot, when the foot shows. */
    private static int pagesUntilFoot(ListView lv) {
        // Counts from 1 for the page already loaded; each round scrolls and waits for more rows
        // until a footer shows, and then one last scroll must add none. With 40 rows, pages goes
        // from 1 to 4 as rows grow 10, 20, 30, 40.
        int pages = 1;
        for (; lv.getFooterViewsCount() == 0; pages++) {
            int rows = titles(lv).size();
            scrollToFoot(lv);
            waitFor(() -> titles(lv).size() > rows);
        }
        int rows = titles(lv).size();
        scrollToFoot(lv);
        assertEquals(rows, titles(lv).size());
        return pages;
    }

    private static void scrollToFoot(ListView lv) {
        // The looper is stepped before and after the selection, so layout and the scroll listener
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> titles(ListView lv) {
        List<String> list = new ArrayList<>();
        // Guards against a missing adapter and keeps only Lohas items, so headers and footers are
        // not counted.
        for (int i = 0; lv.getAdapter() != null && i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof Lohas) list.add(((Lohas) lv.getItemAtPosition(i)).getTitle());
        }
        return list;
    }

    private static ListView lv(Activity a) {
        return lv(a, R.id.fragment_lohas_listview);
    }

    private static ListView lv(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Reaches the map object's private mOverlays list by reflection to count what the map has
     * drawn.
     */
    private static int overlays(MapActivity m) throws Exception {
        Object map = ((com.baidu.mapapi.map.MapView) m.findViewById(R.id.activity_bmapView)).getMap();
        java.lang.reflect.Field f = map.getClass().getDeclaredField("mOverlays");
        f.setAccessible(true);
        return ((List<?>) f.get(map)).size();
    }

    /**
     * Posts a form-encoded activity with fixed cost, times and description; title, type and place
     * are URL-encoded as UTF-8.
     */
    private static void post(String title, String type, String place) throws Exception {
        http("/user/activity/post", "cost=0&originator=x&description=x&beginTime=2027-03-01+09:00:00&finishTime=2027-03-01+12:00:00"
                + "&joinDeadline=2027-02-28+18:00:00&title=" + URLEncoder.encode(title, "utf-8")
                + "&type=" + URLEncoder.encode(type, "utf-8") + "&location=" + URLEncoder.encode(place, "utf-8"));
    }
}
