package com.dorlatix.livingtribe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.personal.LoginFragment;
import com.dorlatix.livingtribe.utils.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server replacement, started once in this JVM
 * before the app reads its address (ApiURL's setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /** The server replacement the tests' app talks to. */
    public static StubServer server;

    static {
        if (System.getProperty("livingtribe.server") == null) {
            try {
                server = StubServer.start(0, 0);
                System.setProperty("livingtribe.server", "http://127.0.0.1:" + server.getApiPort());
                System.setProperty("livingtribe.upload", "http://127.0.0.1:" + server.getUploadPort());
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Answers still on their way belong to this test's screens: none may reach the next test. */
    @After
    public void cancelPendingRequests() throws Exception {
        Field queue = MyVolley.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        }
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as a seeded user through the app's own re-login, as after a stale session. */
    public static void loginAs(String phone) {
        FileUtils.savePref("login_phone", phone);
        FileUtils.savePref("login_password", "123456");
        LoginFragment.login(new LoginFragment.LoginCallbackImpl());
        waitFor(() -> MainApplication.getApp().getUserInfo() != null);
    }

    /** Starts the BaseActivity with the given fragment, as the app's screens start one another. */
    public static BaseActivity open(Class<? extends Fragment> fragment, Intent extras) {
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClassName("com.dorlatix.livingtribe", BaseActivity.class.getName());
        intent.putExtra("fragment_name", fragment.getName());
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    /** The activity the given one started, set up. */
    public static BaseActivity next(Activity a) {
        return Robolectric.buildActivity(BaseActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /** Opens the main window's tab, then the item in it: the screen that item starts. */
    public static BaseActivity fromTab(int tab, int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        waitFor(() -> main.findViewById(item) != null);
        main.findViewById(item).performClick();
        return next(main);
    }

    public static Fragment top(BaseActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The TextViews' texts, joined by spaces ("" for one not there). */
    public static String text(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(a.findViewById(id) == null ? "" : ((TextView) a.findViewById(id)).getText());
        return sb.toString();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** A plain GET (a form POST when form is given) to the server replacement, with the app's session cookie. */
    public static String http(String path, String form) throws Exception {
        URLConnection c = new URL((path.startsWith("http") ? "" : System.getProperty("livingtribe.server")) + path).openConnection();
        c.setRequestProperty("Cookie", MainApplication.getApp().getLoginCookie());
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    public static JsonElement json(String path) throws Exception {
        return JsonParser.parseString(http(path, null));
    }

    /** All texts shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Writes a PNG of the activity's window. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
