/*
 * Drives the registration screens against the in-process backend: a phone is entered, an SMS code
 * fetched and typed, then a password set. Each step hands the phone number to the next through
 * intent extras. The tests check both the screens (toasts, enabled buttons, started screens) and
 * the backend Store. Direct reads of Store fields are made under a lock on Store.class. askCode is
 * the shared first step, while tests that begin on the password screen build its intent by hand.
 */
package com.galnera.zeroshop.account;

import android.content.Intent;
import android.widget.CheckBox;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.GuideNewBuyActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.RegistInputCaptchaActivity;
import com.galnera.zeroshop.activity.RegistInputPasswordActivity;
import com.galnera.zeroshop.activity.RegistInputPhoneActivity;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.model.UserInfoEntity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.Server;
import backend.Store;

import static org.junit.Assert.*;

/** 注册 in three steps (phone, SMS code, password), the agreement page, the resend countdown and the refusals. */
public class RegisterTest extends AccountTest {

    /**
     * A number the tests register afresh; the refusal tests expect no code and no user for it, so
     * it must not be a seeded account.
     */
    private static final String PHONE = "13900000009";

    /** Step 1 for a phone; returns the code screen's intent. */
    private static Intent askCode(String phone) {
        RegistInputPhoneActivity a = screen(RegistInputPhoneActivity.class).get();
        type(a, R.id.ed_phone, phone);
        click(a, R.id.btn_get_captcha);
        // The phone screen finishes itself once the code request succeeds, so waiting for
        // isFinishing is what waits for the backend's reply.
        waitFor(a::isFinishing);
        assertEquals("验证码已发送，请注意查收。", toast());
        // The phone travels to the code screen as the phoneNum extra, and the later screens read
        // it from there.
        Intent next = started(RegistInputCaptchaActivity.class);
        assertEquals(phone, next.getStringExtra("phoneNum"));
        return next;
    }

    @Test
    public void registerInThreeSteps() {
        // Step 2 opens from the intent step 1 started, and the screen shows the phone it was
        // given.
        RegistInputCaptchaActivity code = screen(RegistInputCaptchaActivity.class, askCode(PHONE)).get();
        assertTrue(text(code, R.id.tv_phone_num).contains(PHONE));
        // captcha(PHONE) is the code the backend issued for this phone, so the right code is typed
        // without any SMS.
        type(code, R.id.ed_captcal, captcha(PHONE));
        click(code, R.id.btn_send_captcha);
        waitFor(code::isFinishing);
        assertEquals("验证成功", toast());

        // Step 3 opens from the intent the code screen started, so the phone and code it carries
        // are what the password screen registers with.
        RegistInputPasswordActivity pwd = screen(RegistInputPasswordActivity.class, started(RegistInputPasswordActivity.class)).get();
        type(pwd, R.id.ed_password, "abc123");
        type(pwd, R.id.ed_password_config, "abc123");
        click(pwd, R.id.btn_regist);
        waitFor(pwd::isFinishing);
        assertEquals("注册成功", toast());
        started(GuideNewBuyActivity.class);

        Store.User u;
        synchronized (Store.class) {
            u = Store.userByTel(PHONE);
            // The stored password is the MD5 of the typed one, not the plain text.
            assertEquals(Server.md5("abc123"), u.pwd);
        }
        // The app is logged in as the new user straight away, with its id and nickname from the
        // backend.
        assertEquals(u.id, app().getUserInfo().id);
        assertEquals(u.nickname, app().getUserInfo().nickName);
        // UserInfoEntity.init reads the saved user back as a fresh start would, so the token must
        // already be persisted, not only held in memory.
        assertEquals("a restart keeps the new login", u.token, UserInfoEntity.init(app()).token);
    }

    @Test
    public void phoneStepChecksAndTakenPhone() {
        RegistInputPhoneActivity a = screen(RegistInputPhoneActivity.class).get();
        // Ten digits, one short of a mobile number, is refused.
        type(a, R.id.ed_phone, "1390000000");
        click(a, R.id.btn_get_captcha);
        toasted("请输入正确的手机号码");
        type(a, R.id.ed_phone, PHONE);
        ((CheckBox) a.findViewById(R.id.chekbox)).setChecked(false);
        click(a, R.id.btn_get_captcha);
        toasted("请仔细阅读并同意用户协议");
        ((CheckBox) a.findViewById(R.id.chekbox)).setChecked(true);
        // A phone that already has an account is refused, and the screen stays open.
        type(a, R.id.ed_phone, "13800000001");
        click(a, R.id.btn_get_captcha);
        toasted("该手机号已注册");
        assertFalse(a.isFinishing());
        // None of the three refusals left a code in the backend for either phone.
        assertNull(captcha("13800000001"));
        assertNull(captcha(PHONE));
    }

    @Test
    public void agreementPageAndLoginLink() {
        RegistInputPhoneActivity a = screen(RegistInputPhoneActivity.class).get();
        click(a, R.id.tv_protocol);
        Intent page = started(WebViewLocationActivity.class);
        // The agreement is a page bundled in the app's assets, passed as loadUrl.
        assertEquals("file:///android_asset/user_aggrement.html", page.getStringExtra("loadUrl"));
        WebViewLocationActivity w = open(WebViewLocationActivity.class, page);
        assertEquals("用户协议", text(w, R.id.tv_centre));
        // The header's right-hand link goes to login and closes the register screen.
        click(a, R.id.tv_right);
        started(LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void qqSignInFromTheRegisterScreen() {
        RegistInputPhoneActivity a = screen(RegistInputPhoneActivity.class).get();
        // The QQ button signs in with no registration step, and the register screen finishes once
        // the sign-in is done.
        click(a, R.id.iv_qq);
        waitFor(a::isFinishing);
        Store.User u = backendUser(app().getUserInfo().id);
        // The backend user now carries a QQ openid and the same token the app holds.
        assertFalse(u.qqOpenid.isEmpty());
        assertEquals(u.token, app().getUserInfo().token);
    }

    @Test
    public void wrongOrShortCodeIsRefused() {
        RegistInputCaptchaActivity code = screen(RegistInputCaptchaActivity.class, askCode(PHONE)).get();
        // Five digits fail the length check with one message, while a wrong six-digit code gets
        // another.
        type(code, R.id.ed_captcal, "12345");
        click(code, R.id.btn_send_captcha);
        toasted("请输入正确的验证码");
        // Picks a six-digit code sure to differ from the issued one: if the issued code is 000000
        // then 111111 is used, otherwise 000000.
        String wrong = captcha(PHONE).equals("000000") ? "111111" : "000000";
        type(code, R.id.ed_captcal, wrong);
        click(code, R.id.btn_send_captcha);
        toasted("验证码错误");
        assertFalse(code.isFinishing());
    }

    @Test
    public void resendAfterTheCountdown() {
        ActivityController<RegistInputCaptchaActivity> c = screen(RegistInputCaptchaActivity.class, askCode(PHONE));
        RegistInputCaptchaActivity code = c.get();
        // The resend button starts disabled while the countdown runs, and 59s shows once the first
        // second has ticked.
        assertFalse(code.findViewById(R.id.btn_send_again).isEnabled());
        waitFor(() -> text(code, R.id.btn_send_again).equals("重新发送(59s)"));
        // the last second of the 60
        ReflectionHelpers.setField(code, "time", 1);
        // With time set to 1 the next tick ends the countdown, re-enabling the button and
        // restoring its plain label.
        waitFor(() -> code.findViewById(R.id.btn_send_again).isEnabled());
        assertEquals("重新发送", text(code, R.id.btn_send_again));

        long before;
        synchronized (Store.class) {
            // The issue time of the current code, kept to tell when the resend has replaced it.
            before = Store.captchas.get(PHONE).time;
        }
        click(code, R.id.btn_send_again);
        // Tapping resend disables the button again at once, before any reply.
        assertFalse(code.findViewById(R.id.btn_send_again).isEnabled());
        waitFor(() -> {
            synchronized (Store.class) {
                return Store.captchas.get(PHONE).time != before;
            }
        });
        // The code typed is the newly issued one, read after the Store entry changed.
        type(code, R.id.ed_captcal, captcha(PHONE));
        click(code, R.id.btn_send_captcha);
        waitFor(code::isFinishing);
        started(RegistInputPasswordActivity.class);
        // The screen is taken through pause, stop and destroy before the test ends.
        c.pause().stop().destroy();
    }

    @Test
    public void backStepsKeepThePhone() {
        // The phone and code extras are the ones the code screen would pass.
        Intent i = new Intent(app(), RegistInputPasswordActivity.class).putExtra("phoneNum", PHONE).putExtra("captcalNum", "123456");
        // Back from the password screen starts the code screen, carrying the phone along.
        click(screen(RegistInputPasswordActivity.class, i).get(), R.id.tv_left);
        RegistInputCaptchaActivity code = screen(RegistInputCaptchaActivity.class, started(RegistInputCaptchaActivity.class)).get();
        assertTrue(text(code, R.id.tv_phone_num).contains(PHONE));
        click(code, R.id.tv_left);
        assertTrue(code.isFinishing());
        // Back from the code screen finishes it and starts the phone screen with the phone filled
        // in.
        assertEquals(PHONE, text(screen(RegistInputPhoneActivity.class, started(RegistInputPhoneActivity.class)).get(), R.id.ed_phone));
    }

    @Test
    public void passwordStepChecks() {
        // The code 123456 was never issued for PHONE, so even matching passwords end in the
        // wrong-code refusal and no user is made.
        Intent i = new Intent(app(), RegistInputPasswordActivity.class).putExtra("phoneNum", PHONE).putExtra("captcalNum", "123456");
        RegistInputPasswordActivity a = screen(RegistInputPasswordActivity.class, i).get();
        // Fields are refused in order: empty password, empty confirmation, then a mismatch.
        click(a, R.id.btn_regist);
        toasted("请输入密码");
        type(a, R.id.ed_password, "abc123");
        click(a, R.id.btn_regist);
        toasted("请输入确认密码");
        type(a, R.id.ed_password_config, "abc124");
        click(a, R.id.btn_regist);
        toasted("两次输入密码不一致");
        type(a, R.id.ed_password_config, "abc123");
        click(a, R.id.btn_regist);
        toasted("验证码错误");
        assertFalse(a.isFinishing());
        synchronized (Store.class) {
            assertNull(Store.userByTel(PHONE));
        }
    }
}
