/*
 * Opens HomeActivity through HomeBase and checks behaviour tied to the activity itself rather than
 * to one tab. The update prompt comes from olconfig entries put into the CMS before Home opens, so
 * each config test sets them first. updateDialog then scans every shown dialog for the one titled
 * as the update prompt. Other tests drive the back key, a new intent with type shopping, a result
 * from the Me grid, and pause and resume. One test hands the controller to AwardTest's shared
 * check.
 */
package com.galnera.zeroshop.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.GuideNewRegisterActivity;
import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.MyBuyHistoryActivity;
import com.galnera.zeroshop.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Cms;
import backend.Server;

import static com.galnera.zeroshop.results.AwardTest.awardOpensOnceAfterTwoReturns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity: the tabs, the online config and update prompt, leaving, coming back to shop, the new-user guide. */
public class HomeActivityTest extends HomeBase {

    /** The one "升级提示" prompt shown (one config request, one prompt). */
    private static Dialog updateDialog() {
        List<Dialog> l = new ArrayList<>();
        waitFor(() -> {
            // The list is rebuilt on each poll, so a dialog seen on an earlier poll is not counted
            // twice.
            l.clear();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View title = d.findViewById(R.id.dialog_title);
                // Only showing dialogs with the update title count, and any other dialog Home
                // raises is passed over.
                if (d.isShowing() && title != null && "升级提示".equals(text(title))) l.add(d);
            }
            return !l.isEmpty();
        });
        // Exactly one must exist, so a second config request raising a second prompt fails here.
        assertEquals(1, l.size());
        return l.get(0);
    }

    private RadioButton radio(int id) {
        return home.findViewById(id);
    }

    @Test
    public void tabsAndRadioGroupStayInStep() {
        openHomeQuiet();
        assertEquals(0, pager().getCurrentItem());
        // A radio tap moves the pager to its tab, and moving the pager checks the matching radio,
        // so they stay in step both ways.
        radio(R.id.rb_homemenu_sd).performClick();
        assertEquals(2, pager().getCurrentItem());
        pager().setCurrentItem(3);
        assertTrue(radio(R.id.rb_homemenu_fx).isChecked());
    }

    @Test
    public void onlineConfigIsKeptAndOptionalUpdateAsks() {
        // update 2 is the optional case; the message and URL values are given as quoted strings.
        Cms.put("olconfig", "update", "2");
        Cms.put("olconfig", "message", "'发现新版本@修复了一些问题'");
        Cms.put("olconfig", "updateurl", "'" + Server.host() + "/img/start.png'");
        openHomeQuiet();
        Dialog dialog = updateDialog();
        // The QQ key and activity title from the same config are saved through SettingUtils.
        assertEquals("qqgroupkey", SettingUtils.getQQKEY(app()));
        assertEquals("邀请好友赚佣金", SettingUtils.getHDTITLE(app()));
        // In the optional prompt each @ in the message becomes a line break.
        assertEquals("发现新版本\n修复了一些问题", text(dialog.findViewById(R.id.dialog_message)));
        dialog.findViewById(R.id.commit_btn).performClick();
        // Confirming opens the update URL with ACTION_VIEW and closes the dialog, leaving Home
        // open.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Server.host() + "/img/start.png", browser.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void forcedUpdateLeavesNoWayOn() {
        // update 1 is the forced case: the message keeps its @ as it is, and cancelling closes
        // Home.
        Cms.put("olconfig", "update", "1");
        Cms.put("olconfig", "message", "'请升级@到新版本'");
        openHomeQuiet();
        Dialog dialog = updateDialog();
        assertEquals("请升级@到新版本", text(dialog.findViewById(R.id.dialog_message)));
        dialog.findViewById(R.id.cancle_btn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        openHomeQuiet();
        // The first back press only warns by toast, and the second finishes Home.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        toasted("再按一次退出程序");
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void goShoppingComesBackToTheGoodsTab() {
        login(15601);
        openHomeQuiet();
        radio(R.id.rb_homemenu_wd).performClick();
        // The shopping intent moves from the Me tab back to the goods tab.
        controller.newIntent(new Intent(app(), HomeActivity.class).putExtra("type", "shopping"));
        assertTrue(radio(R.id.rb_homemenu_lqg).isChecked());
        // a screen opened from the Me grid answers 1: back to the goods
        radio(R.id.rb_homemenu_wd).performClick();
        GridView menu = in(tab(4), R.id.wd_gridview);
        // The first Me grid cell opens the buy history, and a result code 1 from it brings the
        // pager back to tab 0.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(home).receiveResult(started(MyBuyHistoryActivity.class), 1, null);
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void awardReminderOpensOnceAfterLeavingAndComingBack() {
        openHomeQuiet();
        // The controller is passed on so AwardTest can leave Home and resume it itself.
        awardOpensOnceAfterTwoReturns(controller);
    }

    @Test
    public void newUserGuideShowsOnceWhileLoggedOut() {
        openHome();
        // With no user logged in, opening Home starts the guide once, and a pause and resume must
        // not start it again.
        started(GuideNewRegisterActivity.class);
        controller.pause().resume();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
