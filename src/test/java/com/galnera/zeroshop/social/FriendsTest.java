/*
 * Tests of the friends list, the invite-link screen and the master dialog in settings, driven
 * through their views against Store. The friends tests check each row's text and its type icon, by
 * the resource it was created from. The master helper logs in, opens the dialog, then enters and
 * commits each id, waiting after each for a toast. Outage fails a path to show that a refresh
 * after the failure still fills the list.
 */
package com.galnera.zeroshop.social;

import android.app.Dialog;
import android.view.View;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;

import org.junit.Test;
import org.robolectric.shadows.*;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 我的好友, 邀请好友发送红包 and the 师父设置 dialog of 设置. */
public class FriendsTest extends SocialTest {

    @Test
    public void friendsListOpensProfilesAndCommission() {
        login(15601); // master of 15602 and 15605
        FriendsActivity a = open(FriendsActivity.class);
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        // The expected contribution is the sum of the commissions 15601 earned from 15602. It is
        // shown as the float form of Store.round2 of that sum, so the label must use the same
        // formatting.
        double brought = store(() -> Store.comms.stream().filter(c -> c.uid == 15601 && c.from == 15602).mapToDouble(c -> c.amount).sum());
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.contains("昵称:阿花") && shown.contains("ID:15602") && shown.contains("他的贡献:" + (float) Store.round2(brought)));
        assertEquals(R.mipmap.icon_student, icon(row(list, 0)));
        // The second row is 15605, so tapping it opens that user's profile.
        tapRow(list, 1);
        assertEquals(15605, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        a.findViewById(R.id.mBtnGoYj).performClick();
        started(MyCommissionActivity.class);

        login(15602); // an apprentice sees the master
        ListView bl = open(FriendsActivity.class).findViewById(R.id.listview);
        waitFor(() -> rows(bl) == 1);
        assertTrue(texts(row(bl, 0)).contains("ID:15601"));
        assertEquals(R.mipmap.icon_teacher, icon(row(bl, 0)));
    }

    @Test
    public void friendsShowAfterAFailedLoad() {
        login(15601);
        Outage.drop("/user/friendsp");
        FriendsActivity a = open(FriendsActivity.class);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        Outage.end();
        // The header refresh is called directly once the outage has ended, and the looper is then
        // advanced so the reload runs.
        a.onHeaderRefresh(a.findViewById(R.id.refresh));
        later(500);
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_has_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_no_data).getVisibility());
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void inviteLinkGoesToTheShareSheet() {
        // Logged out, the invite link has no uid. After login, the shared link adds uid 15601.
        assertEquals("http://invite.example/", texts(open(FaSongHongBaoActivity.class).findViewById(R.id.tv_share_url)).trim());
        login(15601);
        FaSongHongBaoActivity a = open(FaSongHongBaoActivity.class);
        a.findViewById(R.id.tv_send_hongbao_button).performClick();
        assertEquals("http://invite.example/?uid=15601", started(ShareActivity.class).getStringExtra("shareUrl"));
    }

    /** 设置's 师父 dialog: the id is entered and confirmed. */
    private static Dialog master(long uid, String... ids) {
        login(uid);
        open(SettingActivity.class).findViewById(R.id.layout_teacher).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        for (String id : ids) {
            ((EditText) d.findViewById(R.id.et_teacher_id)).setText(id);
            d.findViewById(R.id.commit_btn).performClick();
            // Waits until any toast exists before the next id is entered.
            waitFor(() -> toast() != null);
        }
        return d;
    }

    @Test
    public void setMasterChecksTheIdThenTheServerSaysYes() {
        // a master is above 15600 and below one's own id; an id too long for a number is as wrong
        for (String bad : new String[]{"15604", "15600", "156030000000"}) {
            master(15604, bad);
            waitFor(() -> "师傅ID填写错误".equals(toast()));
            // Clearing the toast makes each bad id show its own error.
            ShadowToast.reset();
        }
        // An empty id gets its own prompt rather than the wrong-id error.
        master(15604, "");
        waitFor(() -> "请输入师父ID后重试".equals(toast()));
        // A valid id closes the dialog and sets the user's master in Store.
        Dialog d = master(15604, "15603");
        waitFor(() -> "确认师父成功".equals(toast()));
        assertFalse(d.isShowing());
        assertEquals(15603L, (long) store(() -> Store.user(15604).master));
    }

    @Test
    public void setMasterWhenLoggedOutOpensTheLogin() {
        // Logged out, committing must open the login screen and leave the dialog showing.
        open(SettingActivity.class).findViewById(R.id.layout_teacher).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_teacher_id)).setText("15603");
        d.findViewById(R.id.commit_btn).performClick();
        started(LoginActivity.class);
        assertTrue(d.isShowing());
    }

    @Test
    public void setMasterRefusedByTheServerKeepsTheDialog() {
        Dialog d = master(15602, "15601"); // 15602 already has a master
        waitFor(() -> "您已经设置过师父了".equals(toast()));
        assertTrue(d.isShowing());
    }
}
