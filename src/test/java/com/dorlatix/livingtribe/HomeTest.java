/*
 * Robolectric tests that drive the splash screen, the home screen and the message bell against the
 * stub server held in `server`. The splash test waits until the splash has stored the guide image
 * address in its "splash" preferences and written the image file. It then opens a second splash to
 * see the cached picture and steps the main looper's clock to find when MainActivity starts. Next
 * it empties the server's "guideImages" table by reflection to check the path with no image, and
 * refills it in a finally block. The home test follows a circle row into a list of one activity
 * type, and the bell test logs in as different accounts so the bell's icon and click result follow
 * whether new messages exist.
 */
package com.dorlatix.livingtribe;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.livingtribe.entity.Lohas;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.lohas.LohasListFragment;
import com.dorlatix.livingtribe.personal.LoginFragment;
import com.dorlatix.livingtribe.personal.MyMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.dorlatix.livingtribe.Barter.BarterTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash with its guide image, and home: slider, circles and their items, message bell. */
public class HomeTest extends AppTestBase {

    /** Also when the server has no guide image, the splash goes on to the main window. */
    @Test
    @SuppressWarnings("unchecked")
    public void splashSavesGuideImageAndGoesToMain() throws Exception {
        // setup() runs create, start and resume, so this first launch asks the server for the
        // guide image and saves it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File saved = new File(Environment.getExternalStorageDirectory(), "livingtribe/splash/image.jpg");
        // The "url" preference only ends with the guide path once the first launch has its answer,
        // so the file check below comes after the request.
        waitFor(() -> splash.getSharedPreferences("splash", 0).getString("url", "").endsWith("/image/guide1.png"));
        waitFor(() -> saved.length() > 0); // written in one flush
        // A second splash opened after the file exists must show a 120-pixel-wide bitmap in
        // launch_page.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView guide = (ImageView) again.findViewById(R.id.launch_page);
        assertEquals(120, ((BitmapDrawable) guide.getDrawable()).getBitmap().getWidth());
        // After 1900 ms of looper time no activity may have started, and after 200 ms more (2100
        // in total) MainActivity must have started, so the splash delay lies between those two
        // marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // mTables is private in StubServer, so reflection reaches its map from table name to rows;
        // clearing the live "guideImages" list makes the server answer with no guide image.
        Field tables = StubServer.class.getDeclaredField("mTables");
        tables.setAccessible(true);
        List<Object> guides = ((Map<String, List<Object>>) tables.get(server)).get("guideImages");
        // The rows are copied first so the finally block can put them back even when an assertion
        // fails.
        List<Object> held = new ArrayList<>(guides);
        guides.clear();
        try {
            SplashActivity none = Robolectric.buildActivity(SplashActivity.class).setup().get();
            settle();
            // 2100 ms is past the delay found above, so even without an image the splash must have
            // started MainActivity by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertEquals(MainActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        } finally {
            guides.addAll(held);
        }
    }

    /**
     * Checks the slider text, the circle rows, the list a circle opens with its type filter, and
     * the toast of a circle that is not offered.
     */
    @Test
    public void homeSliderCirclesAndItems() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView circles = (ListView) main.findViewById(R.id.fragment_home_list);
        ViewGroup slider = (ViewGroup) main.findViewById(R.id.fragment_home_slider);
        // Both the slider's three children and the circle rows come from network answers, so the
        // test polls until both exist.
        waitFor(() -> slider.getChildCount() == 3 && circles.getChildCount() > 0);
        assertEquals("部落集市新米上市", ((TextView) slider.getChildAt(1).findViewWithTag("description")).getText().toString());
        // getCount counts all six circle rows, while getChildAt below reaches only rows that are
        // laid out.
        assertEquals(6, circles.getCount());
        assertTrue(texts(circles.getChildAt(0)).contains("活动\n发布会\n主题沙龙\n旅行\n会议"));
        // The click starts a BaseActivity whose "fragment_name" extra names LohasListFragment;
        // replaying that intent opens the list so its filter can be checked.
        circles.getChildAt(0).findViewById(R.id.item_fragment_home_text1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LohasListFragment.class.getName(), intent.getStringExtra("fragment_name"));
        BaseActivity list = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        ListView lohas = (ListView) list.findViewById(R.id.fragment_lohas_listview);
        waitFor(() -> lohas.getCount() > 1);
        assertEquals("发布会", text(list, R.id.base_title));
        // Rows are read from position 1 up to the footers, and every one of them must carry the
        // type clicked on the home row.
        for (int i = 1; i < lohas.getCount() - lohas.getFooterViewsCount(); i++) {
            assertEquals("发布会", ((Lohas) lohas.getItemAtPosition(i)).getType());
        }
        // Clicking the third circle row gives a toast instead of starting an activity.
        circles.getChildAt(2).findViewById(R.id.item_fragment_home_text1).performClick();
        assertEquals("尚未推出，敬请期待！", toast());
    }

    /**
     * Covers three states: logged out, a click only toasts a login prompt; an account without new
     * messages keeps the plain icon; an account with new messages gets the notice icon, and a
     * click opens MyMessageFragment.
     */
    @Test
    public void messageBellFollowsNewMessages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bell = main.findViewById(R.id.base_right_image);
        bell.performClick();
        assertEquals("您还没有登陆哦~", toast());
        // getCreatedFromResId tells which drawable resource the bell currently shows.
        assertEquals(R.drawable.ic_message_selector, shadowOf(((ImageView) bell).getDrawable()).getCreatedFromResId());

        loginAs("13800000003");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView bell3 = (ImageView) main.findViewById(R.id.base_right_image);
        // About 800 ms of wall time pass so that the new activity's message check can answer
        // before the click.
        long end = System.currentTimeMillis() + 800;
        waitFor(() -> System.currentTimeMillis() > end);
        bell3.performClick();
        assertEquals("您没有新消息~", toast());
        assertEquals(R.drawable.ic_message_selector, shadowOf(bell3.getDrawable()).getCreatedFromResId());

        // The previous account is logged out before the other one logs in, so the next
        // MainActivity checks messages for that account only.
        LoginFragment.logout();
        loginAs("13800000002");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView bell2 = (ImageView) main.findViewById(R.id.base_right_image);
        // The notice icon only appears after the message answer arrives, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> shadowOf(bell2.getDrawable()).getCreatedFromResId() == R.drawable.ic_message_notice_selector);
        bell2.performClick();
        assertEquals(MyMessageFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("fragment_name"));
    }
}
