/*
 * Answers a WeChat share without WeChat. A share request through the SDK makes the app start
 * WXEntryActivity, and that intent is fed back to WXEntryActivity, either as sent or with an error
 * code put in. A reply with no code set ends in the share broadcast. Codes -2, -4 and -1 each give
 * their own toast, and none of them sends the broadcast.
 */
package com.galnera.zeroshop.account;

import android.content.Intent;

import com.galnera.zeroshop.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WXEntryActivity's share results: success is broadcast to the app, cancel, denial and failure are told. */
public class WXShareTest extends AccountTest {

    /** WeChat's answer to a share, as it comes back into the app; errCode replaced when given. */
    private static Intent shareReply(Integer errCode) {
        WXAPIFactory.createWXAPI(app(), "wx").sendReq(new SendMessageToWX.Req());
        // The request is answered by starting an activity, so the test waits until one is queued.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent reply = started(WXEntryActivity.class);
        // The code goes under the SDK's _wxapi_errcode extra, overriding whatever the reply held.
        if (errCode != null) reply.putExtra("_wxapi_errcode", errCode.intValue());
        return reply;
    }

    @Test
    public void shareDoneIsBroadcast() {
        WXEntryActivity a = open(WXEntryActivity.class, shareReply(null));
        assertTrue(a.isFinishing());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.share.action".equals(i.getAction())));
    }

    @Test
    public void cancelDenialAndFailureAreTold() {
        WXEntryActivity a = open(WXEntryActivity.class, shareReply(-2));
        toasted("用户已取消");
        assertTrue(a.isFinishing());
        WXEntryActivity b = open(WXEntryActivity.class, shareReply(-4));
        toasted("请求被拒绝");
        assertTrue(b.isFinishing());
        open(WXEntryActivity.class, shareReply(-1));
        toasted("操作失败");
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> "com.share.action".equals(i.getAction())));
    }
}
