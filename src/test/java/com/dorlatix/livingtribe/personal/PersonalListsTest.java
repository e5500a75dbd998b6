/*
 * Opens the Me tab's favorites, messages and about-us screens via fromTab and checks them against
 * what the server returns for the same user. The server's data is read with json before the screen
 * opens. Favorites compares three lists with the server row by row, opens the first entry of each
 * and returns twice. Messages checks the read marks, marks one message read and checks that the
 * server's unread count drops by one and that reused rows show their own state. About us checks
 * the two WeChat pages and the intents for the website and the phone number.
 */
package com.dorlatix.livingtribe.personal;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.demand.DemandDetailFragment;
import com.dorlatix.livingtribe.entity.Message;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.lohas.LohasListItemFragment;
import com.dorlatix.livingtribe.market.ProductFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Favorites, messages and about us, opened from the main window's Me tab. */
public class PersonalListsTest extends AppTestBase {

    /**
     * Measures and lays out the list at an exact 720x2000 so it creates child views. getChildAt
     * counts only visible children, hence the subtraction of the first visible position. A
     * position that is not on screen gives null.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void favoritesListTheUsersFavoritesAndOpenThem() throws Exception {
        loginAs("13800000001");
        BaseActivity a = fromTab(R.id.main_tab_me, R.id.item_me_favorites);
        // Each call passes the favoriting path, a query that favors a seeded item, the JSON field
        // the rows show and the detail fragment class that should open.
        favorites(a, R.id.item_fragment_favorites_goods, R.id.listview_my_favorite_goods,
                "/user/market/product/favorites", "?productId=9", "productName", ProductFragment.class);
        favorites(a, R.id.item_fragment_favorites_activities, R.id.listview_my_favorite_activities,
                "/user/activity/favorites", "?activityId=3", "title", LohasListItemFragment.class);
        favorites(a, R.id.item_fragment_favorites_service, R.id.lv_my_favorite_services,
                "/market/demand/favorites", "?id=3", "name", DemandDetailFragment.class);
    }

    private void favorites(final BaseActivity a, int item, final int listId, String favor, String seeded,
                           String field, final Class<?> detail) throws Exception {
        // Derives the list path from the favoriting path. For example, "/user/activity/favorites"
        // becomes "/user/activity/favoritesList", while "/market/demand/favorites" becomes
        // "/market/demand/favoritesListIOS".
        JsonArray held = json(favor + (favor.startsWith("/user") ? "List" : "ListIOS")).getAsJsonArray();
        if (held.size() == 0) {   // another test took the seeded one away: favor it again
            json(favor + seeded);
            // Read again so that count and the row checks include the item just favored.
            held = json(favor + (favor.startsWith("/user") ? "List" : "ListIOS")).getAsJsonArray();
        }
        final int count = held.size();
        a.findViewById(item).performClick();
        // Waits until the list shows exactly as many rows as the server returned.
        waitFor(() -> a.findViewById(listId) != null && ((ListView) a.findViewById(listId)).getCount() == count);
        ListView list = (ListView) a.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int i = 0; i < count; i++) {
            // Compared by index, so the screen must keep the server's order.
            assertTrue(texts(list.getAdapter().getView(i, null, list))
                    .contains(held.get(i).getAsJsonObject().get(field).getAsString()));
        }
        final String first = held.get(0).getAsJsonObject().get(field).getAsString();
        // A laid-out child is passed so the click handler gets a real row view.
        list.performItemClick(row(list, 0), 0, 0);
        waitFor(() -> detail.isInstance(top(a)) && texts(a).contains(first));
        // The first goBack leaves the detail page; the second returns to FavoritesFragment. Every
        // call therefore ends on the screen where the next call clicks its tab item.
        a.goBack();
        waitFor(() -> top(a) != null && top(a).getClass() != detail);
        a.goBack();
        waitFor(() -> top(a) instanceof FavoritesFragment);
    }

    @Test
    public void messagesShowReadStateAndMarkingOneLowersTheNewCount() throws Exception {
        loginAs("13800000001");
        // Read before the screen opens; the waitFor below then compares the list's count with it.
        final JsonArray held = json(ApiURL.API_ALL_MESSAGE_LIST).getAsJsonArray();
        BaseActivity a = fromTab(R.id.main_tab_me, R.id.item_me_message);
        final ListView list = (ListView) a.findViewById(R.id.listview_my_message);
        waitFor(() -> list.getCount() == held.size());
        // Ends as the index of the first unread message. It stays -1 when none is unread, which
        // would make row() fail below, so the seeded data must hold at least one unread message.
        int unread = -1;
        for (int i = 0; i < held.size(); i++) {
            JsonObject m = held.get(i).getAsJsonObject();
            View v = list.getAdapter().getView(i, null, list);
            assertEquals(m.get("title").getAsString(), ((TextView) v.findViewById(R.id.tv_my_message_title)).getText().toString());
            // A time text starting with "1970" would mean a zero or missing timestamp was
            // formatted.
            assertFalse(((TextView) v.findViewById(R.id.tv_my_message_time)).getText().toString().startsWith("1970"));
            boolean isUnread = m.get("isRead").getAsInt() == 0;
            // An unread message shows its marker; a read one hides it as INVISIBLE, not GONE.
            assertEquals(isUnread ? View.VISIBLE : View.INVISIBLE, v.findViewById(R.id.tv_my_message_is_read).getVisibility());
            if (isUnread && unread < 0) unread = i;
        }
        // The unread-count endpoint, queried by the logged-in phone number. Its value is compared
        // before and after the click.
        String bell = ApiURL.API_MY_MESSAGE_NUMBER + "?phone=13800000001";
        int before = json(bell).getAsJsonObject().get("newMessageNum").getAsInt();
        // A laid-out child is needed both for performItemClick and for the row height used in the
        // scroll below.
        final View row = row(list, unread);
        list.performItemClick(row, unread, list.getItemIdAtPosition(unread));
        // Before the answer, a scroll of one row reuses the row for another unread message: after it, each row shows its own state.
        list.scrollListBy(row.getHeight() + 1);
        final int clicked = unread;
        // Waits until the adapter's own Message at that position is flagged read, which means the
        // click's update has reached the list data.
        waitFor(() -> ((Message) list.getItemAtPosition(clicked)).getIsRead() == 1);
        // Each visible child is matched to its Message by title, so message titles must be
        // distinct for the check to be sound.
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            String title = ((TextView) c.findViewById(R.id.tv_my_message_title)).getText().toString();
            for (int j = 0; j < list.getCount(); j++) {
                Message m = (Message) list.getItemAtPosition(j);
                if (m.getTitle().equals(title)) assertEquals(title, m.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE,
                        c.findViewById(R.id.tv_my_message_is_read).getVisibility());
            }
        }
        // Exactly one message left the server's unread count.
        assertEquals(before - 1, json(bell).getAsJsonObject().get("newMessageNum").getAsInt());
        // Drawn again (scrolled back), the row stays read.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(unread, null, list)
                .findViewById(R.id.tv_my_message_is_read).getVisibility());
    }

    @Test
    public void aboutUsOpensWeChatPagesWebsiteAndPhone() {
        final BaseActivity a = fromTab(R.id.main_tab_me, R.id.item_me_about_us);
        // The three arrays run in parallel: the item to tap, the fragment class it should open and
        // that page's title.
        int[] items = {R.id.item_fragment_about_us_wechat_service, R.id.item_fragment_about_us_wechat_subscription};
        final Class<?>[] pages = {WeChatServiceFragment.class, WeChatSubscriptionFragment.class};
        String[] titles = {"微信服务号", "微信订阅号"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(items[i]).performClick();
            final int p = i;
            waitFor(() -> pages[p].isInstance(top(a)));
            assertEquals(titles[i], text(a, R.id.base_title));
            // Returning to AboutUsFragment each time keeps the next item findable.
            a.goBack();
            waitFor(() -> top(a) instanceof AboutUsFragment);
        }
        a.findViewById(R.id.item_fragment_about_us_website).performClick();
        // getNextStartedActivity consumes the recorded intent, so the phone check below reads only
        // the intent started by its own click.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http"));
        a.findViewById(R.id.item_fragment_about_us_service_phone).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // The phone item places the call (ACTION_CALL), unlike the service chat's number, which
        // only dials.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }
}
