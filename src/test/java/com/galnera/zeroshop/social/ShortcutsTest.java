/*
 * Drives three shortcuts through Robolectric: the home screen's QQ group icon and the VIEW intent
 * it starts, the WeChat service screen's copy and open buttons checked against the clipboard, and
 * the wallpaper grid's row tap opening an image address. homeIcon opens HomeActivity and keeps
 * searching until cell finds the icon with the given title. The tests then click views and read
 * either the next started activity or the latest toast, both through the shared AppTest helpers.
 */
package com.galnera.zeroshop.social;

import android.content.*;
import android.view.*;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.utils.SettingUtils;

import org.junit.Test;

import backend.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home icon QQ群 (#07), the WeChat service screen, and 壁纸. */
public class ShortcutsTest extends SocialTest {

    /** The home screen's icon cell showing the title, once the icons have loaded. */
    private static View homeIcon(String title) {
        // The icon list fills asynchronously, so the search is repeated inside waitFor rather than
        // done once.
        ViewGroup icons = open(HomeActivity.class).findViewById(R.id.recycleview_icons);
        // A one-element array lets the lambda pass the found view out, because locals captured by
        // a lambda must be effectively final.
        View[] found = new View[1];
        waitFor(() -> (found[0] = cell(icons, title)) != null);
        return found[0];
    }

    private static View cell(View v, String title) {
        // Depth-first search. On a TextView whose text equals the title, it climbs the parents
        // until one carries an Integer tag and returns that ancestor as the icon cell. It returns
        // null when no descendant matches.
        if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
            while (!(v.getTag() instanceof Integer)) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = cell(((ViewGroup) v).getChildAt(i), title);
                if (c != null) return c;
            }
        return null;
    }

    @Test
    public void qqGroupIconOpensTheGroupInQQ() {
        View qq = homeIcon("QQ群");
        // the group's join key comes with the online config
        waitFor(() -> "qqgroupkey".equals(SettingUtils.getQQKEY(app())));
        // The click waits until the QQ key from the online config is stored, because the link's k
        // parameter carries that key URL-encoded: "k=qqgroupkey" appears as "k%3Dqqgroupkey".
        qq.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));
        assertTrue(open.getDataString(), open.getDataString().endsWith("k%3Dqqgroupkey"));

        // no QQ app to take it
        shadowOf(app()).checkActivities(true);
        // With checkActivities(true) the shadow refuses intents that no registered activity
        // resolves, so this second click reaches the app's not-installed path and its toast.
        qq.performClick();
        waitFor(() -> "未安装手机QQ或安装的版本不支持".equals(toast()));
    }

    @Test
    public void weChatServiceCopiesTheAccountAndOpensWeChat() {
        AttentionWXActivity a = open(AttentionWXActivity.class, new Intent(app(), AttentionWXActivity.class).putExtra("title", "微信客服"));
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        a.findViewById(R.id.mBtnCopy).performClick();
        assertTrue(toast().startsWith("公众号已复制"));
        assertEquals("shopaccount", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Clearing the clip first shows that the open-WeChat button copies the account again by
        // itself, rather than leaving the earlier copy in place.
        cm.clearPrimaryClip();
        a.findViewById(R.id.mBtnAttendWx).performClick();
        waitFor(() -> "正在为您打开微信".equals(toast()));
        assertEquals("shopaccount", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void wallpapersOpenInTheBrowser() {
        login(15601);
        BizhiActivity a = open(BizhiActivity.class);
        GridView grid = a.findViewById(R.id.gridview);
        // the seed's four wallpapers, the first one 128 of /img/blue.png
        waitFor(() -> rows(grid) == 4);
        assertTrue(texts(row(grid, 0)).contains("数量:128"));
        // tapRow fires the grid's item click with the row its adapter builds. The started VIEW
        // intent's data must be the server host joined with the wallpaper's image path.
        tapRow(grid, 0);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Server.host() + "/img/blue.png", view.getDataString());
    }
}
