/*
 * Runs the account screens against the server: login validation and failure, logout clearing
 * stored credentials, and re-login when a session cookie is stale. It also covers avatar upload
 * through the picker and cropper, info edits, password change and viewing another user. serverUser
 * reads a user's record over http() so screen values can be compared with the server's. Tests that
 * change server data restore it in a finally block, so reruns start from the same state.
 */
package com.dorlatix.livingtribe.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.MainActivity;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.dorlatix.livingtribe.frame.network.ApiRequest;
import com.dorlatix.livingtribe.frame.network.MyVolley;
import com.dorlatix.livingtribe.utils.FileUtils;
import com.google.gson.Gson;
import com.marshalchen.common.uimodule.cropimage.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, auto-login, logout, my account (avatar, info, password), another user's info. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {
    static final String USER3 = "13800000003";

    /**
     * Parses the server's user record for the given id with Gson.
     */
    static UserInfo serverUser(String id) throws Exception {
        return new Gson().fromJson(http("/user/resultMessage?userid=" + id, null), UserInfo.class);
    }

    /**
     * Builds the main activity, opens the Me tab, and returns once its user text view exists.
     */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        waitFor(() -> main.findViewById(R.id.tv_me_user) != null);
        return main;
    }

    @Test
    public void loginThenLogoutFromMe() {
        MainActivity main = meTab();
        assertEquals("未登录", text(main, R.id.tv_me_user));
        main.findViewById(R.id.item_me_account).performClick();
        BaseActivity login = next(main);
        // Empty fields are rejected with a toast before any request, so the toast is read at once.
        login.findViewById(R.id.btn_fragment_login).performClick();
        assertEquals("手机号和密码不能为空！", toast());
        type(login, R.id.et_login_phone, "13800000002");
        type(login, R.id.et_login_password, "wrong0");
        login.findViewById(R.id.btn_fragment_login).performClick();
        // A wrong password must leave no user in the application.
        waitFor(() -> "登录失败，请检查手机号和密码！".equals(toast()));
        assertNull(MainApplication.getApp().getUserInfo());
        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.btn_fragment_login).performClick();
        // A successful login finishes the login screen.
        waitFor(login::isFinishing);
        assertEquals("登录成功！", toast());
        // The Me tab then shows the nickname and the phone on two lines.
        assertEquals(MainApplication.getApp().getUserInfo().getNickname() + "\n13800000002", text(main, R.id.tv_me_user));
        main.findViewById(R.id.item_me_account).performClick();
        BaseActivity account = next(main);
        account.findViewById(R.id.btn_fragment_my_account_logout).performClick();
        waitFor(() -> true);
        assertTrue(account.isFinishing());
        assertEquals("未登录", text(main, R.id.tv_me_user));
        // The concatenation equals "" only if both the cookie and the saved password are empty
        // strings; a null would print as "null".
        assertEquals("", MainApplication.getApp().getLoginCookie() + FileUtils.getPref("login_password"));
    }

    @Test
    public void staleSessionLogsInAgainAndResendsTheRequest() {
        // Saved credentials plus a stale cookie: the request below must log in again with them and
        // resend.
        FileUtils.savePref("login_phone", "13800000002");
        FileUtils.savePref("login_password", "123456");
        MainApplication.getApp().setLoginCookie("sid=stale");
        UserInfo[] got = new UserInfo[1];
        MyVolley.addRequest(new ApiRequest<UserInfo>(ApiURL.API_USER_INFO,
                Collections.<String, Object>singletonMap("userid", "1"), UserInfo.class, r -> got[0] = r));
        waitFor(() -> got[0] != null);
        // The reply is user 1's record, the cookie is a fresh sid, and the current user is the one
        // in the saved credentials.
        assertEquals("13800000001", got[0].getPhone());
        String cookie = MainApplication.getApp().getLoginCookie();
        assertTrue(cookie, cookie.startsWith("sid=") && !cookie.equals("sid=stale"));
        assertEquals("13800000002", MainApplication.getApp().getUserInfo().getPhone());
    }

    @Test
    public void avatarUpload() throws Exception {
        loginAs(USER3);
        BaseActivity a = open(MyAccountFragment.class, null);
        a.findViewById(R.id.item_fragment_my_account_avatar).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A red 300 × 200 PNG in the cache directory stands as the picked picture.
        File picture = new File(a.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the pick, the app starts the cropper; it is run with that intent and its result is
        // fed back.
        Intent crop = shadowOf(a).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(() -> "上传成功".equals(toast()));
        String avatar = MainApplication.getApp().getUserInfo().getAvatar();
        assertTrue(avatar, avatar.contains("/image/upload"));
        // The avatar URL the app now holds must match the server's record.
        assertEquals(avatar, serverUser("3").getAvatar());
    }

    /** A 女 user with no real name edits her nickname and email: 女 and the empty name stay on the server, and
     *  我的 shows the new nickname on coming back. */
    @Test
    public void editInfoFromMyAccountKeepsSexAndShowsInMe() throws Exception {
        loginAs("13800000002");
        UserInfo old = serverUser("2");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_me).performClick();
        waitFor(() -> main.findViewById(R.id.item_me_account) != null);
        main.findViewById(R.id.item_me_account).performClick();
        BaseActivity a = next(main);
        a.getRightText().performClick();
        waitFor(() -> a.findViewById(R.id.et_modify_my_info_nick_name) != null);
        // The first click opens the edit screen; the second switches it into editing, so the right
        // text turns into the done label.
        a.getRightText().performClick();
        assertEquals("完成", a.getRightText().getText().toString());
        assertEquals("", text(a, R.id.et_modify_my_info_true_name));
        // nanoTime mod 100000 keeps the nickname short but different per run; the email reuses its
        // digits.
        String nick = "小芳" + System.nanoTime() % 100000, email = nick.substring(2) + "@tribe.example";
        type(a, R.id.et_modify_my_info_nick_name, nick);
        type(a, R.id.et_modify_my_info_email, email);
        a.getRightText().performClick();
        try {
            waitFor(() -> "修改成功！".equals(toast()));
            waitFor(() -> a.findViewById(R.id.tv_my_account_nickname) != null);
            assertEquals(nick, text(a, R.id.tv_my_account_nickname));
            UserInfo now = serverUser("2");
            // Sex, nickname, email and the empty real name are joined with spaces and compared in
            // one check.
            assertEquals("女 " + nick + " " + email + " ", now.getSex() + " " + now.getNickname() + " " + now.getEmail() + " " + now.getName());
            // Pausing and resuming the main activity is what makes the Me tab show the new
            // nickname.
            controller.pause().resume();
            assertEquals(nick + "\n13800000002", text(main, R.id.tv_me_user));
        } finally {
            // Puts back the earlier nickname and email whether or not the checks passed.
            http("/user/personal/edit?nickname=" + URLEncoder.encode(old.getNickname(), "UTF-8")
                    + "&email=" + URLEncoder.encode(old.getEmail(), "UTF-8"), null);
        }
    }

    @Test
    public void changePasswordAfterItsChecks() throws Exception {
        loginAs(USER3);
        BaseActivity a = open(MyAccountFragment.class, null);
        a.findViewById(R.id.item_fragment_my_account_new_password).performClick();
        waitFor(() -> a.findViewById(R.id.et_modify_password_old_password) != null);
        // Each case is the old, new and confirm password, then the expected toast; the checks are
        // hit in turn and the last case succeeds.
        String[][] cases = {{"", "654321", "654321", "原密码不能为空"}, {"123456", "", "", "新密码不能为空"},
                {"123456", "12345", "12345", "新密码长度不能少于6位"}, {"123456", "654321", "654320", "新密码不一致"},
                {"000000", "654321", "654321", "修改失败，请检查原密码是否正确"}, {"123456", "654321", "654321", "修改成功！"}};
        try {
            for (String[] c : cases) {
                type(a, R.id.et_modify_password_old_password, c[0]);
                type(a, R.id.et_modify_password_new_password, c[1]);
                type(a, R.id.et_modify_password_ensure_password, c[2]);
                a.getRightText().performClick();
                waitFor(() -> c[3].equals(toast()));
            }
            // The old password must now fail with code 40001, and the new one must log in without
            // an errcode.
            assertTrue(http("/user/login?phone=" + USER3 + "&password=123456", null).contains("40001"));
            assertFalse(http("/user/login?phone=" + USER3 + "&password=654321", null).contains("errcode"));
        } finally {
            // Changes the password back so later runs can log in with the seeded one.
            http("/user/password/modify?password=654321&newpassword=123456", null);
        }
    }

    @Test
    public void anotherUsersInfo() throws Exception {
        loginAs(USER3);
        // A bare BaseActivity hosts the other user's info fragment; the title gains its suffix
        // once the data has loaded.
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        a.switchFragment(UserInfoFragment.newInstance("2"), true);
        waitFor(() -> text(a, R.id.base_title).endsWith("的信息"));
        UserInfo u = serverUser("2");
        // Compares the title, nickname, level, sex and email, joined by newlines, with the
        // server's record for user 2.
        assertEquals(u.getNickname() + "的信息\n" + u.getNickname() + "\nLv." + u.getGrade() + "\n" + u.getSex() + "\n" + u.getEmail(),
                text(a, R.id.base_title) + "\n" + text(a, R.id.tv_user_info_fragment_nickname) + "\n" + text(a, R.id.tv_user_info_fragment_level)
                        + "\n" + text(a, R.id.tv_user_info_fragment_sex) + "\n" + text(a, R.id.tv_user_info_fragment_email));
    }
}
