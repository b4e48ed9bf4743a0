package com.galnera.zeroshop.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.GuideNewRegisterActivity;
import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.MyBuyHistoryActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.widget.HeaderGridView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import backend.Cms;
import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity: the tabs, the online config and update prompt, leaving, the floating cart, coming back to shop. */
public class HomeActivityTest extends HomeBase {

    @Test
    public void tabsAndRadioGroupStayInStep() {
        openHomeQuiet();
        assertEquals(0, pager().getCurrentItem());
        ((RadioButton) home.findViewById(R.id.rb_homemenu_sd)).performClick();
        assertEquals(2, pager().getCurrentItem());
        ((RadioButton) home.findViewById(R.id.rb_homemenu_wd)).performClick();
        assertEquals(4, pager().getCurrentItem());
        pager().setCurrentItem(1);
        assertTrue(((RadioButton) home.findViewById(R.id.rb_homemenu_zxjx)).isChecked());
        pager().setCurrentItem(3);
        assertTrue(((RadioButton) home.findViewById(R.id.rb_homemenu_fx)).isChecked());
    }

    @Test
    public void onlineConfigIsKeptAndOptionalUpdateAsks() {
        Cms.put("olconfig", "update", "2");
        Cms.put("olconfig", "message", "'发现新版本@修复了一些问题'");
        Cms.put("olconfig", "updateurl", "'" + Server.host() + "/img/start.png'");
        openHomeQuiet();
        waitFor(() -> updateDialogs().size() > 0);
        assertEquals("qqgroupkey", SettingUtils.getQQKEY(app()));
        assertEquals("1元=1零钱币，充值后即可参与零钱购", SettingUtils.getPayescribe(app()));
        assertEquals(1, SettingUtils.isThirdOpen(app()));
        assertEquals("邀请好友赚佣金", SettingUtils.getHDTITLE(app()));
        // one prompt from one config request
        assertEquals(1, updateDialogs().size());
        Dialog dialog = updateDialogs().get(0);
        assertEquals("发现新版本\n修复了一些问题", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.commit_btn).performClick();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Server.host() + "/img/start.png", browser.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void forcedUpdateLeavesNoWayOn() {
        Cms.put("olconfig", "update", "1");
        Cms.put("olconfig", "message", "'请升级@到新版本'");
        openHomeQuiet();
        waitFor(() -> updateDialogs().size() > 0);
        Dialog dialog = updateDialogs().get(0);
        assertEquals("请升级@到新版本", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.cancle_btn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        openHomeQuiet();
        back();
        toasted("再按一次退出程序");
        Thread.sleep(2100); // the app reads the wall clock
        ShadowToast.reset();
        back();
        toasted("再按一次退出程序");
        assertFalse(home.isFinishing());
        back();
        assertTrue(home.isFinishing());
    }

    @Test
    public void floatingCartCountsRowsAndOpensTheCart() {
        openHomeQuiet();
        View cart = cartOverlay();
        TextView num = cart.findViewById(R.id.tv_num);
        assertEquals("0", num.getText().toString());
        HeaderGridView grid = in(tab(0), R.id.grifview);
        waitFor(() -> grid.getChildCount() > 2);
        grid.getChildAt(2).findViewById(R.id.tv_add_shopcart).performClick();
        waitFor(() -> "1".equals(num.getText().toString()));
        cart.performClick();
        Intent open = started(ShopCartActivity.class);
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // leaving Home takes the overlay down, coming back puts it up again
        controller.pause();
        assertTrue(windowViews().isEmpty());
        controller.resume();
        assertEquals(cart, cartOverlay());
    }

    @Test
    public void goShoppingComesBackToTheGoodsTab() {
        login(15601);
        openHomeQuiet();
        ((RadioButton) home.findViewById(R.id.rb_homemenu_wd)).performClick();
        controller.newIntent(new Intent(app(), HomeActivity.class).putExtra("type", "shopping"));
        assertEquals(0, pager().getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.rb_homemenu_lqg)).isChecked());
        // a screen opened from the Me grid answers 1: back to the goods
        ((RadioButton) home.findViewById(R.id.rb_homemenu_wd)).performClick();
        android.widget.GridView menu = in(tab(4), R.id.wd_gridview);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent history = started(MyBuyHistoryActivity.class);
        shadowOf(home).receiveResult(history, 1, null);
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void newUserGuideShowsOnceWhileLoggedOut() {
        openHome();
        started(GuideNewRegisterActivity.class);
        controller.pause().resume();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void noNewUserGuideForALoggedInUser() {
        login(15602);
        openHome();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private void back() {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static List<Dialog> updateDialogs() {
        List<Dialog> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.dialog_title);
            if (d.isShowing() && title != null && "升级提示".contentEquals(title.getText())) l.add(d);
        }
        return l;
    }

    private static List<View> windowViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(WindowManager.class));
        List<View> l = new ArrayList<>();
        for (View v : wm.getViews()) if (v.findViewById(R.id.mLayout) != null) l.add(v);
        return l;
    }

    /** The cart badge Home lays over every screen (a window of its own). */
    private static View cartOverlay() {
        List<View> l = windowViews();
        assertEquals(1, l.size());
        return l.get(0);
    }
}
