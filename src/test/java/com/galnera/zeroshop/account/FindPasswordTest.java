/*
 * Drives the two password-reset screens against the backend replacement. The phone screen sends
 * for a code; the test reads that code back from backend state with captcha(), and a right code
 * finishes the screen and starts the new-password screen with the phone in the intent. The new
 * password is then checked as its md5 in the backend. Other tests check input and backend
 * refusals, and that a double tap on send starts the countdown only once.
 */
package com.galnera.zeroshop.account;

import android.content.Intent;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.FindPasswordInputPasswordActivity;
import com.galnera.zeroshop.activity.FindPasswordInputPhoneActivity;

import org.junit.Test;

import backend.Server;
import backend.Store;

import static org.junit.Assert.*;

/** 找回密码: a reset code by SMS, its check, and the new password. */
public class FindPasswordTest extends AccountTest {

    /**
     * Must be a seeded user's number: an unregistered one is refused with 该手机号未注册, as the second
     * test shows.
     */
    private static final String PHONE = "13800000002";

    @Test
    public void resetThePassword() {
        FindPasswordInputPhoneActivity a = screen(FindPasswordInputPhoneActivity.class).get();
        type(a, R.id.ed_phone, PHONE);
        assertTrue(a.findViewById(R.id.tv_sendphone).isEnabled());
        click(a, R.id.tv_sendphone);
        toasted("验证码已发送，请注意查收。");
        assertFalse(a.findViewById(R.id.tv_sendphone).isEnabled());
        // The first tick, 59 seconds, shows the countdown started after the reply.
        waitFor(() -> text(a, R.id.tv_sendphone).equals("重新发送(59s)"));
        // The code is read from the backend's state, so the test never needs to know its value.
        type(a, R.id.ed_regist, captcha(PHONE));
        assertTrue(a.findViewById(R.id.tv_regist).isEnabled());
        click(a, R.id.tv_regist);
        // Finishing is what a right code does; the toast is read only after that.
        waitFor(a::isFinishing);
        assertEquals("验证成功", toast());

        Intent next = started(FindPasswordInputPasswordActivity.class);
        assertEquals(PHONE, next.getStringExtra("phoneNum"));
        FindPasswordInputPasswordActivity b = screen(FindPasswordInputPasswordActivity.class, next).get();
        type(b, R.id.ed_password, "newpass1");
        type(b, R.id.ed_password_config, "newpass2");
        click(b, R.id.btn_regist);
        toasted("两次输入密码不一致");
        type(b, R.id.ed_password_config, "newpass1");
        click(b, R.id.btn_regist);
        waitFor(b::isFinishing);
        assertEquals("密码修改成功", toast());
        synchronized (Store.class) {
            // The backend keeps the md5 of the password, so the typed one is hashed with the same
            // function to compare.
            assertEquals(Server.md5("newpass1"), Store.userByTel(PHONE).pwd);
            // The seeded session token is gone after the reset.
            assertFalse("the old session ends", Store.sessions.containsKey("seedtoken15602"));
        }
    }

    @Test
    public void unknownPhoneAndWrongCodeAreRefused() {
        FindPasswordInputPhoneActivity a = screen(FindPasswordInputPhoneActivity.class).get();
        // Ten digits, one short, leave the send button disabled without any request.
        type(a, R.id.ed_phone, "1390000000");
        assertFalse(a.findViewById(R.id.tv_sendphone).isEnabled());
        type(a, R.id.ed_phone, "13900000009");
        click(a, R.id.tv_sendphone);
        toasted("该手机号未注册");
        assertTrue(a.findViewById(R.id.tv_sendphone).isEnabled());

        type(a, R.id.ed_phone, PHONE);
        click(a, R.id.tv_sendphone);
        toasted("验证码已发送，请注意查收。");
        // A five-digit code leaves the submit button disabled.
        type(a, R.id.ed_regist, "12345");
        assertFalse(a.findViewById(R.id.tv_regist).isEnabled());
        // Picks a six-digit code sure to differ from the real one: 111111 when the real code is
        // 000000, else 000000.
        type(a, R.id.ed_regist, captcha(PHONE).equals("000000") ? "111111" : "000000");
        click(a, R.id.tv_regist);
        toasted("验证码错误");
        assertFalse(a.isFinishing());
    }

    /** The seconds the resend button counts down from, 60 before the first tick. */
    private static int countdown(FindPasswordInputPhoneActivity a) {
        // Strips every non-digit, so "重新发送(57s)" gives 57; a label with no digits, before the
        // first tick, counts as 60.
        String s = text(a, R.id.tv_sendphone).replaceAll("\\D", "");
        return s.isEmpty() ? 60 : Integer.parseInt(s);
    }

    @Test
    public void aSecondTapBeforeTheReplyCountsDownOnce() {
        FindPasswordInputPhoneActivity a = screen(FindPasswordInputPhoneActivity.class).get();
        type(a, R.id.ed_phone, PHONE);
        click(a, R.id.tv_sendphone);
        click(a, R.id.tv_sendphone); // again, before the server replied
        // The first wait lets the countdown begin; three more ticks, 57 to 54, must then take over
        // 2000 ms of real time, which a label stepped by two countdowns at once would reach much
        // sooner.
        waitFor(() -> countdown(a) <= 57);
        long start = System.currentTimeMillis();
        waitFor(() -> countdown(a) <= 54);
        long took = System.currentTimeMillis() - start;
        assertTrue("three seconds counted down in " + took + " ms", took > 2000);
    }

    @Test
    public void newPasswordChecks() {
        // Opens the second screen straight away with the extras it reads, so the empty-field
        // checks run without the code step.
        Intent i = new Intent(app(), FindPasswordInputPasswordActivity.class).putExtra("phoneNum", PHONE).putExtra("remark", "123456");
        FindPasswordInputPasswordActivity b = screen(FindPasswordInputPasswordActivity.class, i).get();
        // Both password fields are still empty here.
        click(b, R.id.btn_regist);
        toasted("请输入密码");
        type(b, R.id.ed_password, "newpass1");
        click(b, R.id.btn_regist);
        toasted("请输入确认密码");
    }
}
