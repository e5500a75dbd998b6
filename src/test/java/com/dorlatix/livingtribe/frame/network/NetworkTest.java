/*
 * Tests ApiRequest and ErrorListenerImpl against the stub server and with hand-made VolleyErrors.
 * Recorder extends ErrorListenerImpl to note which hook runs, and in which order, while still
 * calling the base code. Its list of "error", "api<code>" and "net<status>" entries shows the
 * dispatch: onErrorResponse comes first, then onApiError for a non-zero errcode in the body or
 * onNetworkError for an HTTP status. lastLog reads the newest message ErrorListenerImpl wrote
 * under its TAG through ShadowLog, so each branch's log text can be checked.
 */
package com.dorlatix.livingtribe.frame.network;

import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.dorlatix.livingtribe.ApiURL;
import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.MainApplication;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.entity.UserInfo;
import com.dorlatix.livingtribe.frame.BaseActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** ApiRequest's errcode rule (objects and lists) and ErrorListenerImpl's branches (40005 -> autoLogin, also AccountTest's stale session test). */
public class NetworkTest extends AppTestBase {

    /**
     * Every override records its call and then hands on to ErrorListenerImpl, so the base dispatch
     * still runs.
     */
    static class Recorder extends ErrorListenerImpl {
        final List<String> calls = new ArrayList<>();
        /**
         * last is set before anything else, so polling for it being non-null marks that an error
         * has arrived.
         */
        VolleyError last;

        @Override
        public void onErrorResponse(VolleyError e) {
            last = e;
            calls.add("error");
            super.onErrorResponse(e);
        }

        @Override
        public void onApiError(ApiError e) {
            calls.add("api" + e.getErrcode());
            super.onApiError(e);
        }

        @Override
        public void onNetworkError(VolleyError e) {
            // Reads networkResponse.statusCode, so this branch is only reached for errors that
            // carry a response.
            calls.add("net" + e.networkResponse.statusCode);
            super.onNetworkError(e);
        }
    }

    /**
     * Builds a VolleyError whose response has the given status, the UTF-8 bytes of the body and no
     * headers.
     */
    private static VolleyError withResponse(int code, String body) {
        return new VolleyError(new NetworkResponse(code, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList()));
    }

    /**
     * Expects at least one log entry under the tag, since it reads the last index.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ErrorListenerImpl.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * A wrong password gives errcode 40001: the success listener never runs, the calls read
     * "error" then "api40001", and the ApiError keeps the request that failed.
     */
    @Test
    public void apiRequestTurnsNonZeroErrcodeIntoApiError() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13800000002");
        params.put("password", "wrong0");
        List<Object> answers = new ArrayList<>();
        Recorder rec = new Recorder();
        ApiRequest<UserInfo> bad = new ApiRequest<UserInfo>(ApiURL.API_USER_LOGIN, params, UserInfo.class, answers::add, rec);
        MyVolley.addRequest(bad);
        waitFor(() -> rec.last != null);
        assertTrue(answers.isEmpty());
        assertEquals(Arrays.asList("error", "api40001"), rec.calls);
        assertSame(bad, ((ApiError) rec.last).getApiRequest());

        loginAs("13800000002");
        // Once logged in, the edit request answers errcode 0 and reaches the success listener,
        // while calls stays at 2, so a zero errcode never reaches the error listener.
        MyVolley.addRequest(new ApiRequest<ApiMsg>(ApiURL.API_EDIT_USER_INFO, new HashMap<String, Object>(), ApiMsg.class, answers::add, rec));
        waitFor(() -> !answers.isEmpty());
        assertEquals(0, ((ApiMsg) answers.get(0)).getErrcode());
        assertEquals(2, rec.calls.size());
    }

    /** {"errcode":40005} to a list request is an ApiError too: 我的消息 logs in again by itself and shows its rows. */
    @Test
    public void staleSessionOnAListScreenLogsInAgainAndShowsItsRows() throws Exception {
        loginAs("13800000002");
        // The rows are fetched directly first, giving the count the screen must show later.
        JsonArray held = json(ApiURL.API_ALL_MESSAGE_LIST).getAsJsonArray();
        assertTrue(held.size() > 0);
        // A made-up cookie makes the server answer 40005; the screen must log in again, reload,
        // show the same number of rows, and hold a new cookie.
        MainApplication.getApp().setLoginCookie("sid=stale");
        BaseActivity a = fromTab(R.id.main_tab_me, R.id.item_me_message);
        ListView list = (ListView) a.findViewById(R.id.listview_my_message);
        waitFor(() -> list.getCount() == held.size() && list.getVisibility() == View.VISIBLE);
        assertNotEquals("sid=stale", MainApplication.getApp().getLoginCookie());
    }

    @Test
    public void errorListenerBranches() {
        Recorder rec = new Recorder();
        // a list read as an object: ParseError, no handler
        MyVolley.addRequest(new ApiRequest<UserInfo>(ApiURL.API_APP_COMMON, UserInfo.class, r -> fail(), rec));
        // Polling on last waits for the failed parse before the other requests are made.
        waitFor(() -> rec.last != null);
        assertTrue(rec.last instanceof com.android.volley.ParseError);
        assertEquals(Collections.singletonList("error"), rec.calls);
        // a real 404 from the server, then the other status codes
        MyVolley.addRequest(new ApiRequest<UserInfo>(ApiURL.SERVER_HOST + "/no/such/api", UserInfo.class, r -> fail(), rec));
        // After the first case calls holds one entry; the 404 adds "error" then "net404", so the
        // status code sits at index 2.
        waitFor(() -> rec.calls.size() > 2);
        assertEquals("net404", rec.calls.get(2));
        assertEquals("请检查URL地址是否正确!", lastLog());
        // Each code has its own log text except 418, which has no branch of its own and logs its
        // status.
        int[] codes = {400, 401, 403, 500, 418};
        String[] logs = {"错误的请求，请确保请求参数合法", "未授权，需要授权认证", "禁止访问，请联系管理员",
                "服务端出错，请确保请求参数合法!", "response.statusCode=418"};
        for (int i = 0; i < codes.length; i++) {
            // These calls go straight to the listener without any network request.
            rec.onErrorResponse(withResponse(codes[i], "{}"));
            assertEquals("net" + codes[i], rec.calls.get(rec.calls.size() - 1));
            assertEquals(logs[i], lastLog());
        }
        // Cleared so the last assertion lists only the entries from the two calls below.
        rec.calls.clear();
        // An error without a response records only "error" and logs the no-connection message.
        rec.onErrorResponse(new VolleyError("no connection"));
        assertEquals("无法连接至服务器,请检查网络连接!", lastLog());
        // Status 200 with a non-zero errcode in the body counts as an API error, adding "error"
        // then "api40001".
        rec.onErrorResponse(withResponse(200, "{\"errcode\":40001,\"errmsg\":\"x\"}"));
        assertEquals(Arrays.asList("error", "error", "api40001"), rec.calls);
    }
}
