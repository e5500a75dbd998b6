package com.dorlatix.livingtribe;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, run by the README's start command: SplashActivity, then MainActivity and
 * each of its tabs, against the server replacement. Writes a PNG of each screen into
 * target/screens and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-splash");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> ((ListView) main.findViewById(R.id.fragment_home_list)).getCount() > 0);
        show(main, "2-home");
        int[] tabs = {R.id.main_tab_trade, R.id.main_tab_service, R.id.main_tab_me};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            Thread.sleep(500);
            waitFor(() -> true);
            show(main, (i + 3) + "-" + main.getResources().getResourceEntryName(tabs[i]));
        }
    }

    private static void show(android.app.Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + screenshot(activity, name));
        System.out.println(texts(activity));
    }
}
