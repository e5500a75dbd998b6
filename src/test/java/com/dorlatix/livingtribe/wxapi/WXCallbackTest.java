/*
 * Builds the WeChat entry activity from an intent shaped like a WeChat answer and checks that it
 * finishes at once. It then checks that an AppRegister receiver is registered for WeChat's refresh
 * action and delivers that broadcast.
 */
package com.dorlatix.livingtribe.wxapi;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.dorlatix.livingtribe.AppTestBase;
import com.dorlatix.livingtribe.wxpay.AppRegister;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's callbacks reach the app's entry activity and its register receiver. */
public class WXCallbackTest extends AppTestBase {

    @Test
    public void weChatAnswerClosesEntryAndRefreshRegistersApp() {
        Intent answer = new Intent().setClassName("com.dorlatix.livingtribe", WXEntryActivity.class.getName())
                .putExtra(WXAPIFactory.EXTRA_TYPE, 1).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        boolean found = false;
        // Lists the receivers registered for the refresh action; any one of them being an
        // AppRegister is enough.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh)) {
            found |= r instanceof AppRegister;
        }
        assertTrue(found);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        // Idling the main looper delivers the broadcast, so the test fails if the receiver throws
        // while handling it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
