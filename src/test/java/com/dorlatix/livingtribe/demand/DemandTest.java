/*
 * Robolectric tests of the demand (service) market screens, each opened in a BaseActivity through
 * open, with demands seeded straight on the server by create, which wraps BarterTest.publish with
 * the demand publish path. The tests search the list, open a detail and collect it into favorites,
 * publish through the form into "my publications", take one of the user's own demands off the
 * market, and page the list up to the total the first row reports. Names carry System.nanoTime()
 * so rows from earlier runs against the same server never match.
 */
package com.dorlatix.livingtribe.demand;

import android.widget.ListView;

import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.Demand;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.personal.FavoritesFragment;

import org.junit.Test;

import static com.dorlatix.livingtribe.Barter.BarterTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The service market (demands) and the demand list's paging. */
public class DemandTest extends AppTestBase {
    /**
     * Form field ids in the order fill() takes its values; the last id, the expiry date, is set
     * through pickDate, so five values cover six ids in publishShowsInMyPublications.
     */
    public static final int[] FORM = {R.id.ed_demandpublish_name, R.id.ed_demandpublish_description, R.id.ed_demandpublish_price,
            R.id.ed_demandpublish_contacts, R.id.ed_demandpublish_phone, R.id.tv_demandpublish_outtime};

    /**
     * Expects exactly one seeded demand to match the search word.
     */
    @Test
    public void searchShowsOnlyMatches() {
        BaseActivity a = open(DemandListFragment.class, null);
        search(a, "果树");
        assertEquals(1, list(a).getCount());
        assertEquals("找人帮忙修剪果树", demand(list(a), 0).getName());
    }

    @Test
    public void detailShowsDataAndCollectsIntoFavorites() throws Exception {
        String name = "collect" + System.nanoTime();
        // The demand is seeded under "3" and then viewed while logged in under another account.
        create("3", name);
        loginAs("13800000002");
        BaseActivity a = open(DemandListFragment.class, null);
        search(a, name);
        clickRow(list(a), name);
        waitFor(() -> text(a, R.id.tv_demanddetail_name).equals(name));
        // text() with several ids joins their texts with single spaces: price, contacts, phone,
        // status and description in that order.
        assertEquals("￥5 联系人：老陈 电话：13800000003 状态：上架中 d", text(a, R.id.tv_demanddetail_price, R.id.tv_demanddetail_contacts,
                R.id.tv_demanddetail_phone, R.id.tv_demanddetail_status, R.id.tv_demanddetail_description));
        a.findViewById(R.id.tv_demanddetail_action).performClick();
        // The action text changes only once the collect request has succeeded, so the favorites
        // check comes after the server stored it.
        waitFor(() -> text(a, R.id.tv_demanddetail_action).equals("已收藏"));
        BaseActivity f = open(FavoritesFragment.class, null);
        // The services list only appears after its tab on the favorites screen is clicked, hence
        // waitView.
        f.findViewById(R.id.item_fragment_favorites_service).performClick();
        ListView fav = (ListView) waitView(f, R.id.lv_my_favorite_services);
        waitFor(() -> texts(fav).contains(name));
    }

    @Test
    public void publishShowsInMyPublications() {
        String name = "pub" + System.nanoTime();
        loginAs("13800000001");
        BaseActivity a = open(DemandListFragment.class, null);
        // What the right-hand title text does depends on the fragment on top: on the list it opens
        // my publications, there it opens the form, and on the form it submits.
        a.getRightText().performClick();
        waitView(a, R.id.lv_demandabout);
        a.getRightText().performClick();
        waitView(a, R.id.ed_demandpublish_name);
        fill(a, FORM, name, "帮忙摘茶", "80", "阿木", "13800000001");
        pickDate(a, R.id.tv_demandpublish_outtime);
        a.getRightText().performClick();
        waitFor(() -> "发布成功！".equals(toast()));
        // Going back lands on my publications, where the new row's texts read name, price and
        // description joined by newlines.
        a.goBack();
        ListView mine = (ListView) waitView(a, R.id.lv_demandabout);
        waitFor(() -> texts(mine).contains(name + "\n￥80\n帮忙摘茶\n"));
    }

    @Test
    public void myPublicationsOpenAsMineAndTakeOff() throws Exception {
        String name = "mine" + System.nanoTime();
        // Ten other demands of the same account are seeded as well, so that account's list holds
        // more than one page of ten rows.
        for (int i = 0; i < 10; i++) create("1", "more" + i);
        create("1", name);
        loginAs("13800000001");
        BaseActivity a = open(DemandListFragment.class, null);
        a.getRightText().performClick();
        ListView l = (ListView) waitView(a, R.id.lv_demandabout);
        waitFor(() -> texts(l).contains(name));
        // After a refresh the own demand is still listed, and a demand seeded under another
        // account must not appear.
        refresh((DemandAboutFragment) top(a), l);
        assertTrue(texts(l).contains(name));
        assertFalse(texts(l).contains("找人帮忙修剪果树"));
        clickRow(l, name);
        waitFor(() -> text(a, R.id.tv_demanddetail_name).equals(name));
        a.findViewById(R.id.tv_demanddetail_action).performClick();
        waitFor(() -> text(a, R.id.tv_demanddetail_status).equals("状态：已下架"));
        // Once taken off, a market search for the name returns an empty JSON array.
        assertEquals("[]", http("/market/demand/list?pageNumber=1&searchFor=" + name, null));
    }

    /** The list shows page 1; 10k+1 demands (k = its pages) are added: a pull to refresh (with a drag before
     *  its answer) and then a search of them load each page of the new total at the bottom once, then stop. */
    @Test
    public void listPagesUpToTheFirstRemarkOfEachSearch() throws Exception {
        BaseActivity a = open(DemandListFragment.class, null);
        waitFor(() -> list(a).getCount() == 10);
        assertTrue(texts(list(a)).contains(demand(list(a), 0).getName()));
        // n rounds the first row's total up to a multiple of ten and adds one: a remark of 23
        // gives (23 + 9) / 10 * 10 + 1 = 31, so the search for the token matches 31 rows and its
        // last page holds a single row.
        int n = (demand(list(a), 0).getRemark() + 9) / 10 * 10 + 1;
        String token = "pg" + System.nanoTime();
        for (int i = 0; i < n; i++) create("3", token + "-" + i);
        refresh((DemandListFragment) top(a), list(a));
        // After the refresh, the first row's remark carries the new total that includes the n
        // added demands.
        pageAll(list(a), demand(list(a), 0).getRemark(), o -> ((Demand) o).getId());
        search(a, token);
        pageAll(list(a), n, o -> ((Demand) o).getId());
    }

    // ---- helpers

    static ListView list(BaseActivity a) {
        return (ListView) a.findViewById(R.id.lv_demandlist);
    }

    static Demand demand(ListView l, int i) {
        return (Demand) l.getItemAtPosition(i);
    }

    /**
     * Waits for a first load before typing, then waits again for rows after the search click.
     */
    static void search(BaseActivity a, String key) {
        waitFor(() -> list(a).getCount() > 0);
        type(a, R.id.ed_demandlist_search, key);
        a.findViewById(R.id.tv_demandlist_search).performClick();
        waitFor(() -> list(a).getCount() > 0);
    }

    /**
     * Returns whatever publish returns for the demand publish path.
     */
    static String create(String user, String name) throws Exception {
        return publish("/market/demand/publish", user, name);
    }
}
