/*
 * Drives the receipt screen reached from the first row of the prize list's on-the-way tab. One
 * test follows a shipped prize through its order details, the agreement page, a tracking link made
 * from the saved express prefix plus the order number, and a confirmed receipt that closes the
 * screen and leaves the period at step 3. The other blanks the order number, so the screen treats
 * the prize as unshipped: confirming only shows a toast, tracking starts nothing, and the urge
 * button leaves the period at step 2.
 */
package com.galnera.zeroshop.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyPrizeActivity;
import com.galnera.zeroshop.activity.SureGoodsReceiptTempActivity;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Server;
import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SureGoodsReceiptTest extends MineTest {

    /** The parcel-tracking rule of the seed's /common/olconfig (kuaidi). */
    private static final String KUAIDI = Server.host() + "/img/gray.png?no=";

    /** The "on the way" list's first row opens the receipt screen. */
    private static SureGoodsReceiptTempActivity openFirstOnTheWay(int rows) {
        // The caller passes the row count it read from Store, so the wait ends only once the whole
        // list has loaded; a wrong count leaves the wait unmet.
        MyPrizeActivity list = MyPrizeTest.stage(R.id.iv_on_way, "2");
        ListView lv = list.findViewById(R.id.listview);
        waitFor(() -> rows(lv) == rows);
        row(lv, 0).findViewById(R.id.layout_receive_shop).performClick();
        // The receipt screen is opened with the intent the row click started, so it gets the
        // extras the list put there.
        return open(SureGoodsReceiptTempActivity.class, started(SureGoodsReceiptTempActivity.class));
    }

    @Test
    public void shippedPrizeTrackAndConfirmReceipt() {
        login(15601);
        List<Store.Period> onTheWay = MyPrizeTest.prizes(2);
        Store.Period p = onTheWay.get(0);
        // Set before the screen opens, because the tracking intent checked below must be exactly
        // this prefix followed by the order number.
        SettingUtils.setExpress(app(), KUAIDI); // as HomeActivity keeps it from /common/olconfig
        SureGoodsReceiptTempActivity a = openFirstOnTheWay(onTheWay.size());
        assertEquals(p.channel, text(a, R.id.tv_name));
        assertEquals("订单号：" + p.number, text(a, R.id.tv_num));
        assertEquals("无备注信息", text(a, R.id.tv_remark));
        assertTrue(texts(a.findViewById(R.id.ll_address)).contains(p.name));

        a.findViewById(R.id.tv_agreement).performClick();
        assertEquals("http://shop.example/app/dbxy.html", started(WebViewLocationActivity.class).getStringExtra("loadUrl"));
        a.findViewById(R.id.iv_express).performClick();
        Intent track = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, track.getAction());
        // For example, order number N gives KUAIDI + N as the VIEW intent's data.
        assertEquals(KUAIDI + p.number, track.getDataString());

        a.findViewById(R.id.btn_sh).performClick();
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("请确认您已经收到奖品且奖品完好，一经确认，概不负责！", ask.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        seeToast("收货成功");
        assertTrue(a.isFinishing());
        // Store fields are read under the Store.class lock, as every Store access in these tests
        // is.
        synchronized (Store.class) {
            assertEquals(3, p.step);
        }
    }

    @Test
    public void notShippedYetOnlyUrges() {
        login(15601);
        List<Store.Period> onTheWay = MyPrizeTest.prizes(2);
        synchronized (Store.class) {
            // An empty order number is how this test marks a prize as applied for but not yet
            // shipped.
            onTheWay.get(0).number = ""; // applied, the staff has not shipped it yet
        }
        SureGoodsReceiptTempActivity a = openFirstOnTheWay(onTheWay.size());
        assertEquals("客服正在为您备货中~", text(a, R.id.tv_name));
        a.findViewById(R.id.btn_sh).performClick();
        seeToast("我们将在1~3个工作日内为您发货，请耐心等待吧。");
        a.findViewById(R.id.iv_express).performClick();
        // Null here shows that the express icon started no activity for an unshipped prize.
        assertNull(shadowOf(app()).getNextStartedActivity());

        TextView urge = a.findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, urge.getVisibility());
        assertEquals("催发货", urge.getText().toString());
        urge.performClick();
        // The urge confirmation is accepted through the latest dialog's commit button.
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        seeToast("提醒发货成功");
        synchronized (Store.class) {
            assertEquals(2, onTheWay.get(0).step);
        }
    }
}
