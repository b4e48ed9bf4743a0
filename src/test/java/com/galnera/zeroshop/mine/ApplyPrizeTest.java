/*
 * Drives the prize-shipping request screen end to end against the in-process backend, from opening
 * it for a won period to submitting and checking what the backend recorded. Each test opens the
 * screen with openFor and fills the address through pickAddress, which runs the address book as a
 * real activity-for-result round trip and feeds its result back. The backend's Store is read under
 * a lock on Store.class once a request settles. The tests cover the remark tags kept in the local
 * FastDb table, refusals that must leave the screen usable, and the progress dialog's life across
 * a refused and a successful send.
 */
package com.galnera.zeroshop.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ApplyPrizeActivity;
import com.galnera.zeroshop.activity.MyAddressActivity;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.model.RemarkEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ApplyPrizeTest extends MineTest {

    /**
     * Builds the same extras a prize list row passes: the period id, a title made of the goods
     * title and the issue number, and a detail line with the period's total.
     */
    private static ApplyPrizeActivity openFor(Store.Period p) {
        Intent i = new Intent(app(), ApplyPrizeActivity.class);
        i.putExtra("id", p.id);
        i.putExtra("title", Store.goods.get(p.gid).title + "(" + p.issue + "期)");
        i.putExtra("detail", "价值" + p.total);
        return open(ApplyPrizeActivity.class, i);
    }

    /** Picks the address book's first card of a group (real, virtual or third) for the apply screen. */
    private static void pickAddress(ApplyPrizeActivity a, int group) {
        // Tapping the address area must start the address book for a result with request code 1000
        // and type 1; the asserts pin both so a changed contract fails here, not later.
        a.findViewById(R.id.layout_out).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        assertEquals(1, pick.intent.getIntExtra("type", 0));
        // The book is opened with the very intent the apply screen started, so it sees the same
        // type extra.
        MyAddressActivity book = open(MyAddressActivity.class, pick.intent);
        LinearLayout cards = book.findViewById(group);
        // A group's first address card sits at index 1 (index 0 is something else in the group),
        // so the wait needs more than one child before the tap.
        waitFor(() -> cards.getChildCount() > 1);
        cards.getChildAt(1).performClick();
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        // Hands the book's OK result back to the apply screen, as Android would when the book
        // finishes.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
    }

    @Test
    public void applyWithAddressAndRemarkTag() {
        login(15601);
        Store.Period p = MyPrizeTest.prizes(1).get(0);
        ApplyPrizeActivity a = openFor(p);
        // Submitting before any address is chosen is rejected with a toast and sends nothing.
        a.findViewById(R.id.btn_submit).performClick();
        seeToast("请选择收货地址");

        // remark tags: the seeded one fills the message; a new one is added, then deleted
        ViewGroup tags = a.findViewById(R.id.layout_tag);
        // Child 0 is the add-tag button and child 1 the one seeded tag; adding one makes three
        // children and two stored rows, deleting it brings both counts back down.
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty remark is refused before anything is stored.
        dialog.findViewById(R.id.commit_btn).performClick();
        seeToast("请输入备注");
        ((EditText) dialog.findViewById(R.id.ed_remark)).setText("放门卫室");
        dialog.findViewById(R.id.commit_btn).performClick();
        assertEquals(3, tags.getChildCount());
        assertEquals(2, app().getFastDb().queryAll(RemarkEntity.class).size());
        tags.getChildAt(2).findViewById(R.id.tv_delete).performClick();
        assertEquals(2, tags.getChildCount());
        assertEquals(1, app().getFastDb().queryAll(RemarkEntity.class).size());
        // Tapping the seeded tag copies its text into the message field, and that text is what the
        // backend later stores as the message.
        tags.getChildAt(1).performClick();
        assertEquals("零钱币", ((EditText) a.findViewById(R.id.ed_message)).getText().toString());

        a.findViewById(R.id.tv_agreement).performClick();
        assertEquals("http://shop.example/app/dbxy.html", started(WebViewLocationActivity.class).getStringExtra("loadUrl"));

        pickAddress(a, R.id.ll_real_addresses);
        assertTrue(texts(a.findViewById(R.id.ll_address)).contains("张小明"));
        a.findViewById(R.id.btn_submit).performClick();
        seeToast("申请发货成功");
        assertTrue(a.isFinishing());
        // The submit's effect is read straight from the backend model: step 2 marks the shipping
        // request and type 1 comes from a real address.
        synchronized (Store.class) {
            assertEquals(2, p.step);
            assertEquals(1, p.type);
            assertEquals("零钱币", p.message);
            assertEquals("广东省深圳市南山区科技园路1号", p.addr);
        }
    }

    @Test
    public void applyToAPhoneTopUpAndRefusedTwice() {
        login(15601);
        Store.Period p = MyPrizeTest.prizes(1).get(0);
        ApplyPrizeActivity a = openFor(p);
        pickAddress(a, R.id.ll_virtual_addresses);
        a.findViewById(R.id.btn_submit).performClick();
        seeToast("申请发货成功");
        synchronized (Store.class) {
            // A virtual address sets type 2 and stores the phone number in place of a postal
            // address.
            assertEquals(2, p.type);
            assertEquals("13800000001", p.tel);
        }
        // the same prize again (a stale list): the server refuses and the screen stays usable
        ApplyPrizeActivity b = openFor(p);
        pickAddress(b, R.id.ll_third_addresses);
        b.findViewById(R.id.btn_submit).performClick();
        seeToast("该奖品已经申请过发货了");
        // After the refusal the screen neither finishes nor keeps the submit button disabled, so
        // the user can try again.
        assertFalse(b.isFinishing());
        assertTrue(b.findViewById(R.id.btn_submit).isEnabled());
    }

    /** The progress shown while the apply is sent closes on a refusal and on success. */
    @Test
    public void applyProgressClosesOnEveryAnswer() {
        login(15601);
        Store.Period p = MyPrizeTest.prizes(1).get(0);
        ApplyPrizeActivity a = openFor(p);
        pickAddress(a, R.id.ll_real_addresses);
        // The refusal is armed before the tap so the first send meets code 300.
        Outage.refuse("/user/applyprizes1", 300, "服务器繁忙");
        a.findViewById(R.id.btn_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        seeToast("服务器繁忙");
        assertFalse("progress left over the refused screen", progress.isShowing());

        Outage.end();
        a.findViewById(R.id.btn_submit).performClick();
        // The same dialog object shows again on the second send, so the screen reuses one progress
        // dialog rather than making a new one.
        assertTrue(progress.isShowing());
        seeToast("申请发货成功");
        assertTrue(a.isFinishing());
        assertFalse("progress left over the finished screen", progress.isShowing());
    }
}
