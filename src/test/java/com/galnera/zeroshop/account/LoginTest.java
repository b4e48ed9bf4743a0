/*
 * Covers LoginActivity: phone and password login against the seeded backend users, the app's own
 * input checks, the backend's refusals, QQ and WeChat sign-in, and the links to the reset and
 * register screens. A successful login shows as the screen finishing, then is checked in the saved
 * UserInfoEntity and in the backend's sessions and users. WeChat sign-in goes through
 * WXEntryActivity, whose OAuth calls WeixinRoute sends to the backend replacement. Screens are
 * opened with screen(), so AccountTest ends them after each test.
 */
package com.galnera.zeroshop.account;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.FindPasswordInputPhoneActivity;
import com.galnera.zeroshop.activity.GuideNewBuyActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.RegistInputPhoneActivity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 登录: phone and password, QQ and WeChat sign-in, the input checks and the new-user guide. */
public class LoginTest extends AccountTest {

    /**
     * Types and taps, then returns at once without waiting, so each test chooses what to wait for.
     */
    private static ActivityController<LoginActivity> login(String phone, String pwd) {
        ActivityController<LoginActivity> c = screen(LoginActivity.class);
        type(c.get(), R.id.ed_count, phone);
        type(c.get(), R.id.ed_password2, pwd);
        click(c.get(), R.id.button_login);
        return c;
    }

    @Test
    public void phoneAndPasswordLogsInAndIsSaved() {
        ActivityController<LoginActivity> c = login("13800000001", "123456");
        waitFor(() -> c.get().isFinishing());
        assertEquals("登录成功", toast());
        UserInfoEntity saved = UserInfoEntity.init(app());
        // 13800000001 belongs to seeded user 15601.
        assertEquals(15601, saved.id);
        synchronized (Store.class) {
            // The token the app saved must be a live backend session of that same user.
            assertEquals(Long.valueOf(15601), Store.sessions.get(saved.token));
        }
        assertEquals(Store.users.get(15601L).nickname, app().getUserInfo().nickName);
        // Ending the screen is when a new user would be sent to the guide; for this one nothing
        // must be started.
        c.pause().stop().destroy();
        assertNull("an old user gets no new-user guide", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void firstLoginOpensTheNewUserScreen() {
        // The same password as above, but this user gets the new-user guide once the login screen
        // ends.
        ActivityController<LoginActivity> c = login("13800000004", "123456");
        waitFor(() -> c.get().isFinishing());
        c.pause().stop().destroy();
        open(GuideNewBuyActivity.class, started(GuideNewBuyActivity.class));
        // Opening the guide makes the backend record level gift 1 for 15604; the request is
        // asynchronous, hence the wait.
        waitFor(() -> {
            synchronized (Store.class) {
                return Store.users.get(15604L).levelGifts.contains(1);
            }
        });
    }

    @Test
    public void inputChecksStopTheRequest() {
        // Ten digits fail the phone check, then a five-character password fails the password
        // check, both before any request.
        ActivityController<LoginActivity> c = login("1380000000", "123456");
        toasted("请输入正确手机号码");
        type(c.get(), R.id.ed_count, "13800000001");
        type(c.get(), R.id.ed_password2, "12345");
        click(c.get(), R.id.button_login);
        toasted("密码格式不正确");
        // A second on the looper's clock gives any late result time to land; still nothing may
        // finish or be saved.
        later(1000);
        assertFalse(c.get().isFinishing());
        assertNull(UserInfoEntity.init(app()));
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefused() {
        // The backend refuses the wrong password; the unknown phone below reuses the same password
        // field.
        ActivityController<LoginActivity> c = login("13800000001", "654321");
        toasted("密码错误");
        type(c.get(), R.id.ed_count, "13900000000");
        click(c.get(), R.id.button_login);
        toasted("该手机号未注册");
        // The login button is enabled again after a refusal, so the user can retry.
        assertTrue(c.get().findViewById(R.id.button_login).isEnabled());
        assertFalse(c.get().isFinishing());
        assertNull(app().getUserInfo());
    }

    @Test
    public void qqSignInMakesAnAccount() {
        ActivityController<LoginActivity> c = screen(LoginActivity.class);
        click(c.get(), R.id.iv_qq);
        // toastNow runs the tasks due now first, since the toast is not up yet right after the
        // click.
        assertEquals("正在唤起QQ登录", toastNow());
        waitFor(() -> c.get().isFinishing());
        long id = app().getUserInfo().id;
        Store.User u = backendUser(id);
        // A QQ sign-in creates a backend user with a QQ openid and a nickname starting with QQ用户.
        assertFalse(u.qqOpenid.isEmpty());
        assertTrue(u.nickname.startsWith("QQ用户"));
        assertEquals(u.nickname, app().getUserInfo().nickName);
        assertEquals(id, UserInfoEntity.init(app()).id);
    }

    @Test
    public void weChatSignInThroughWXEntry() {
        long id = weChatSignIn();
        Store.User u = backendUser(id);
        assertFalse(u.wxOpenid.isEmpty());
        assertTrue(u.nickname.startsWith("微信用户"));
        assertEquals(id, UserInfoEntity.init(app()).id);
        assertEquals("登录成功", toast());
        // Clears the saved login and the application's copy, so the second sign-in starts logged
        // out.
        UserInfoEntity.clearUserInfo(app());
        app().setUserInfo(null);
        // A second WeChat sign-in must give the same account id, not a new user.
        assertEquals("the same phone's WeChat user signs in to the same account", id, weChatSignIn());
    }

    private static long weChatSignIn() {
        ActivityController<LoginActivity> c = screen(LoginActivity.class);
        click(c.get(), R.id.iv_wx);
        assertEquals("正在唤起微信登录", toastNow());
        // Pauses the login screen as the app leaves it for WeChat; it is resumed only after
        // WXEntryActivity finishes.
        c.pause();
        // peekNextStartedActivity leaves the intent queued, so started() below can still take it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        WXEntryActivity wx = open(WXEntryActivity.class, started(WXEntryActivity.class));
        waitFor(wx::isFinishing);
        c.resume();
        // The login screen finishes only after being resumed with the WeChat login done.
        waitFor(() -> c.get().isFinishing());
        return app().getUserInfo().id;
    }

    @Test
    public void forgotPasswordAndRegisterLinks() {
        LoginActivity a = screen(LoginActivity.class).get();
        click(a, R.id.tv_find_password);
        started(FindPasswordInputPhoneActivity.class);
        // tv_right is the register link.
        click(a, R.id.tv_right);
        started(RegistInputPhoneActivity.class);
    }

    private static String toastNow() {
        // Runs only what is due at the current time, without moving the clock on.
        later(0);
        return toast();
    }
}
