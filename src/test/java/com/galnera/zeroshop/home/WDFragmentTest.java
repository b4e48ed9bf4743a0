/*
 * Tests the profile tab (tab 4) of the home screen, logged out and logged in. openMe opens Home
 * and takes the tab. click() and tapCell() then act on its views or its grid cells, and started()
 * checks which screen each one opens. The logged-in test reads the expected name, balance and
 * earnings from Store under its lock, then changes the nickname and pulls to refresh to see the
 * new one.
 */
package com.galnera.zeroshop.home;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.fragment.WDFragment;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.model.WDGridviewEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** WDFragment (tab 4): logged out and in, the profile from /user/myinfo and its pull refresh, where everything leads. */
public class WDFragmentTest extends HomeBase {

    private WDFragment wd;

    private void openMe() {
        openHomeQuiet();
        wd = tab(4);
    }

    private void click(int id) {
        in(wd, id).performClick();
    }

    private void tapCell(int i) {
        GridView grid = in(wd, R.id.wd_gridview);
        // The cell view is built fresh from the adapter and passed with i as both position and id,
        // so the grid's click listener sees cell i without the grid being laid out.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    @Test
    public void loggedOutOffersLoginAndRegister() {
        openMe();
        // Logged out, only the no-login layout is visible.
        assertEquals(View.VISIBLE, in(wd, R.id.layout_no_login).getVisibility());
        assertEquals(View.GONE, in(wd, R.id.layout_wd_bg).getVisibility());
        click(R.id.login);
        started(LoginActivity.class);
        click(R.id.regist);
        started(RegistInputPhoneActivity.class);
        click(R.id.iv_setting_no_login);
        started(SettingActivity.class);
        click(R.id.layout_chargemoney);
        started(LoginActivity.class);
        tapCell(6);
        started(MyCommissionActivity.class); // sharing to earn needs no login
        tapCell(7);
        // Cell 7 opens a fixed web page url.
        assertEquals("http://shop.example/app/normal.html", started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
    }

    @Test
    public void loggedInShowsTheProfileLeadsOnAndRefreshes() {
        login(15601);
        openMe();
        runUserService();
        Store.User me;
        float earned;
        synchronized (Store.class) {
            me = Store.users.get(15601L);
            // Earnings are cast to float so their string form matches the tv_yj text; 12.5, for
            // example, prints as "12.5".
            earned = (float) Store.earned(15601);
        }
        waitFor(() -> me.nickname.equals(text(in(wd, R.id.tv_name))));
        assertEquals(View.VISIBLE, in(wd, R.id.layout_wd_bg).getVisibility());
        assertEquals(View.GONE, in(wd, R.id.layout_no_login).getVisibility());
        assertEquals("15601", text(in(wd, R.id.tv_id)));
        assertEquals(me.balance + "", text(in(wd, R.id.tv_balance)));
        int level = app().getUserInfo().level;
        // The level text joins "LV.", the level number and that level's entry in
        // UserInfoEntity.LEVEL.
        assertEquals("LV." + level + UserInfoEntity.LEVEL[level], text(in(wd, R.id.tv_level)));
        assertEquals(earned + "", text(in(wd, R.id.tv_yj)));
        assertEquals(R.mipmap.icon_vip_user_mark,
                shadowOf(((ImageView) in(wd, R.id.iv_vip_status)).getDrawable()).getCreatedFromResId());
        click(R.id.layout_chargemoney);
        started(ChargeMoneyActivity.class);
        click(R.id.layout_qiandao);
        started(SingInActivity.class);
        click(R.id.layot_my_acount);
        started(MyCountActivity.class);
        click(R.id.layout_user);
        started(MyInformationActivity.class);
        click(R.id.layout_yj);
        started(MyCommissionActivity.class);
        click(R.id.iv_setting);
        started(SettingActivity.class);
        // Cells 6 and 7 are left out because they lead elsewhere, as the logged-out test checks.
        // Each of the other cells starts the class listed in WDGridviewEntity.CLASS for result
        // with request code 5.
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 8}) {
            tapCell(i);
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(WDGridviewEntity.CLASS[i].getName(), next.intent.getComponent().getClassName());
            assertEquals(5, next.requestCode);
        }
        // a pull down asks /user/myinfo again
        synchronized (Store.class) {
            // The nickname is changed in Store, so only a new fetch can show it.
            me.nickname = "新昵称";
        }
        pull(in(wd, R.id.pullTorefreshView), true);
        toasted("正在为您刷新");
        later(500);
        runUserService();
        waitFor(() -> "新昵称".equals(text(in(wd, R.id.tv_name))));
    }
}
