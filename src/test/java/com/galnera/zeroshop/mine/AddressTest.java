/*
 * Tests the address book screen of user 15601 and its add and edit screens for each address kind.
 * openBook logs in and waits for the real-address cards to load. kinds and addKind open the +
 * popup, read its private selectPop field by reflection and pick a kind. The tests fill the form
 * fields with type(), save with tv_right, and then read Store.addresses under its lock to see what
 * was stored. Kinds are told apart by Store type: 1 for real addresses, 3 for the qq kind and 4
 * for third-party accounts.
 */
package com.galnera.zeroshop.mine;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AddAddressActivity;
import com.galnera.zeroshop.activity.AddThirdActivity;
import com.galnera.zeroshop.activity.AddVirtualActivity;
import com.galnera.zeroshop.activity.AddVirtualDetailActivity;
import com.galnera.zeroshop.activity.MyAddressActivity;
import com.galnera.zeroshop.widget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests either delete addresses or add and edit them, and each one checks both the toast shown and
 * the Store row that was written or removed.
 */
public class AddressTest extends MineTest {

    private static MyAddressActivity openBook() {
        login(15601);
        MyAddressActivity a = open(MyAddressActivity.class);
        LinearLayout real = a.findViewById(R.id.ll_real_addresses);
        // The layout holds one child besides its cards, so more than one child means at least one
        // card has arrived.
        waitFor(() -> real.getChildCount() > 1);
        return a;
    }

    /** The + icon's popup of address kinds. */
    private static PopupWindow kinds(MyAddressActivity a) throws Exception {
        a.findViewById(R.id.iv_right).performClick();
        // The field name must match the activity's private field, or getDeclaredField throws
        // NoSuchFieldException.
        Field f = MyAddressActivity.class.getDeclaredField("selectPop");
        f.setAccessible(true);
        return (PopupWindow) f.get(a);
    }

    /** Taps one kind in that popup. */
    private static void addKind(MyAddressActivity a, int kind) throws Exception {
        PopupWindow pop = kinds(a);
        // The popup is showing after the + tap and must close once a kind is chosen.
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(kind).performClick();
        assertFalse(pop.isShowing());
    }

    private static Store.Address stored(int type) {
        synchronized (Store.class) {
            // Returns the first address of user 15601 with that type, or null once none is left.
            for (Store.Address x : Store.addresses) if (x.uid == 15601 && x.type == type) return x;
            return null;
        }
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A finger held on a card past the long-press time, then lifted. */
    private static void longPress(View card) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the same down time t, and the wait between them runs past the
        // long-press timeout, so the long press fires before the finger lifts.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        later(ViewConfiguration.getLongPressTimeout() + 200);
        card.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // The short wait lets work posted by the touch handling run before the test checks the
        // result.
        later(10);
    }

    @Test
    public void bookShowsEveryKindAndDeletesOnLongPress() {
        MyAddressActivity a = openBook();
        String shown = texts(a.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张小明    13800000001") && shown.contains("广东省深圳市南山区科技园路1号"));
        assertTrue(shown, shown.contains("手机号    13800000001") && shown.contains("QQ号       10001"));
        assertTrue(shown, shown.contains("收款帐号    xiaoming@example.com"));

        LinearLayout virtual = a.findViewById(R.id.ll_virtual_addresses);
        // Three children are the extra child plus two cards; child 2 is the qq-kind card, the
        // user's only type 3 address, so deleting it leaves stored(3) null.
        assertEquals(3, virtual.getChildCount());
        longPress(virtual.getChildAt(2));
        assertNull("a long press only asks to delete", shadowOf(app()).getNextStartedActivity());
        assertEquals("确定删除该地址?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        seeToast("删除成功");
        waitFor(() -> virtual.getChildCount() == 2);
        assertNull(stored(3));
    }

    @Test
    public void deletingTheLastAddressLeavesAnEmptyBook() {
        login(15605); // one real address
        MyAddressActivity a = open(MyAddressActivity.class);
        LinearLayout real = a.findViewById(R.id.ll_real_addresses);
        // User 15605 has a single real address, so the extra child plus one card makes two
        // children.
        waitFor(() -> real.getChildCount() == 2);
        longPress(real.getChildAt(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        seeToast("删除成功");
        View none = a.findViewById(R.id.layout_no_data);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertFalse(texts(a.getWindow().getDecorView()).contains("李达人"));
    }

    @Test
    public void addRealAddressWithTheAreaWheel() throws Exception {
        MyAddressActivity book = openBook();
        addKind(book, R.id.tv_add_real);
        Intent i = started(AddAddressActivity.class);
        // type -1 marks a new address, while editing passes 1.
        assertEquals(-1, i.getIntExtra("type", 0));
        AddAddressActivity a = open(AddAddressActivity.class, i);
        TextView area = a.findViewById(R.id.tv_area);
        // Each wheel starts at its first entry.
        assertEquals("北京市 北京市 东城区", area.getText().toString());
        ((WheelView) a.findViewById(R.id.wheel_province)).setCurrentItem(1);
        ((WheelView) a.findViewById(R.id.wheel_city)).setCurrentItem(1);
        ((WheelView) a.findViewById(R.id.wheel_country)).setCurrentItem(1);
        // Moving each wheel to index 1 updates the area text, so the stored province, city and
        // district come from the wheels.
        assertEquals("广东省 深圳市 南山区", area.getText().toString());

        type(a, R.id.et_name, "李四");
        // A seven-digit phone number is refused before anything is saved.
        type(a, R.id.et_tel, "1390000");
        type(a, R.id.et_detail, "高新南一道9号");
        type(a, R.id.et_postcode, "518057");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("手机号不合法，请重新输入");
        type(a, R.id.et_tel, "13900000009");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("添加成功");
        assertTrue(a.isFinishing());
        synchronized (Store.class) {
            // A new address goes to the end of Store.addresses.
            Store.Address n = Store.addresses.get(Store.addresses.size() - 1);
            assertEquals(15601, n.uid);
            assertEquals("李四|13900000009|广东省|深圳市|南山区|高新南一道9号|518057",
                    String.join("|", n.name, n.tel, n.sheng, n.shi, n.qu, n.detail, n.postcode));
        }
    }

    @Test
    public void editRealAddressKeepsItsArea() {
        MyAddressActivity book = openBook();
        ((LinearLayout) book.findViewById(R.id.ll_real_addresses)).getChildAt(1).performClick();
        AddAddressActivity a = open(AddAddressActivity.class, started(AddAddressActivity.class));
        assertEquals("修改收货地址", ((TextView) a.findViewById(R.id.tv_centre)).getText().toString());
        // The edit screen fills the area from the stored address, not from the wheels' default
        // entries.
        assertEquals("广东省 深圳市 南山区", ((TextView) a.findViewById(R.id.tv_area)).getText().toString());
        type(a, R.id.et_detail, "科技园路2号");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("修改成功");
        Store.Address n = stored(1);
        // Only the detail changes; the name and area stay as they were stored.
        assertEquals("张小明|广东省|南山区|科技园路2号", String.join("|", n.name, n.sheng, n.qu, n.detail));
    }

    @Test
    public void addThirdPartyAccountUnlessSwitchedOff() throws Exception {
        MyAddressActivity book = openBook();
        addKind(book, R.id.tv_add_third);
        Intent i = started(AddThirdActivity.class);
        assertEquals(-1, i.getIntExtra("type", 0));
        AddThirdActivity a = open(AddThirdActivity.class, i);
        type(a, R.id.et_alipay, "li@example.com");
        type(a, R.id.et_tel, "13900000009");
        a.findViewById(R.id.tv_right).performClick();
        // The name is checked even when the account and phone fields are filled.
        seeToast("姓名不能为空");
        type(a, R.id.et_name, "李四");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("添加成功");
        synchronized (Store.class) {
            // The user now has two type 4 accounts: the seeded one and the new one.
            assertEquals(2, Store.addresses.stream().filter(x -> x.uid == 15601 && x.type == 4).count());
        }
        // /common/olconfig's isThreeOpen=0 takes the choice away
        com.galnera.zeroshop.utils.SettingUtils.saveThirdOpen(app(), 0);
        assertEquals(View.GONE, kinds(open(MyAddressActivity.class)).getContentView().findViewById(R.id.tv_add_third).getVisibility());
    }

    @Test
    public void editThirdPartyAccount() {
        MyAddressActivity book = openBook();
        ((LinearLayout) book.findViewById(R.id.ll_third_addresses)).getChildAt(1).performClick();
        Intent i = started(AddThirdActivity.class);
        // type 1 marks an edit, in contrast to -1 for a new address.
        assertEquals(1, i.getIntExtra("type", 0));
        AddThirdActivity a = open(AddThirdActivity.class, i);
        assertEquals("xiaoming@example.com", ((EditText) a.findViewById(R.id.et_alipay)).getText().toString());
        type(a, R.id.et_alipay, "ming@example.com");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("修改成功");
        assertEquals("ming@example.com", stored(4).alipay);
        // Only the account changes; the name stays as it was stored.
        assertEquals("张小明", stored(4).name);
    }

    @Test
    public void addQqTopUpThroughTheKindChoice() throws Exception {
        MyAddressActivity book = openBook();
        addKind(book, R.id.tv_add_virtual);
        AddVirtualActivity kinds = open(AddVirtualActivity.class, started(AddVirtualActivity.class));
        kinds.findViewById(R.id.tv_add_qq).performClick();
        // The kind screen starts the detail screen for result and passes "qq" as its type.
        ShadowActivity.IntentForResult next = shadowOf(kinds).getNextStartedActivityForResult();
        assertEquals("qq", next.intent.getStringExtra("type"));
        AddVirtualDetailActivity a = open(AddVirtualDetailActivity.class, next.intent);
        assertEquals("添加充值QQ号", ((TextView) a.findViewById(R.id.tv_centre)).getText().toString());
        type(a, R.id.et_new_addr, "123");
        a.findViewById(R.id.tv_right).performClick();
        // Three digits are refused; six digits are accepted.
        seeToast("QQ号有误，请重新输入");
        type(a, R.id.et_new_addr, "246810");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("添加成功");
        // Saving sets result code 100; delivering that result back to the kind screen finishes it
        // too.
        assertEquals(100, shadowOf(a).getResultCode());
        synchronized (Store.class) {
            // The user now has two type 3 entries: the seeded one and the new one.
            assertEquals(2, Store.addresses.stream().filter(x -> x.uid == 15601 && x.type == 3).count());
        }
        shadowOf(kinds).receiveResult(next.intent, 100, null);
        assertTrue(kinds.isFinishing());
    }

    /** Editing a QQ top-up keeps it a QQ number (checked as one, sent as type 3). */
    @Test
    public void editQqTopUpStaysQq() {
        MyAddressActivity book = openBook();
        ((LinearLayout) book.findViewById(R.id.ll_virtual_addresses)).getChildAt(2).performClick();
        Intent i = started(AddVirtualDetailActivity.class);
        // from 1 marks editing an existing entry.
        assertEquals(1, i.getIntExtra("from", 0));
        AddVirtualDetailActivity a = open(AddVirtualDetailActivity.class, i);
        assertEquals("修改充值QQ号", ((TextView) a.findViewById(R.id.tv_centre)).getText().toString());
        type(a, R.id.et_new_addr, "12");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("QQ号有误，请重新输入");
        type(a, R.id.et_new_addr, "20002");
        a.findViewById(R.id.tv_right).performClick();
        seeToast("修改成功");
        // The qq-kind number is stored in the address's tel field.
        assertEquals("20002", stored(3).tel);
    }
}
