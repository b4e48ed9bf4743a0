/*
 * Exercises the cart kept in the app's fast database through ShopCartEntity, with Store as the
 * backend. add puts a period into the cart as a goods tile would, sellAllBut leaves a chosen
 * number of shares unsold, and tap taps a row control and reads another control's text. The tests
 * cover the caps on shares and periods, selection and checkout extras, login and zero-share
 * checks, recommendations when the cart is empty, and the user's default values.
 */
package com.galnera.zeroshop.shopping;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.OrderSureActivity;
import com.galnera.zeroshop.activity.SearchResultActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.model.GoodsDetailEntity;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.*;

public class CartTest extends ShopTestBase {

    /** Puts the current period of a goods into the cart as a goods tile does. */
    private static Store.Period add(long gid) {
        // remain is the period's unsold shares, which caps the amount put in the cart.
        LQGGoodsItemEntity item = new LQGGoodsItemEntity();
        Store.Period p = store(() -> {
            Store.Period c = Store.current(gid);
            Store.Goods g = Store.goods.get(gid);
            item.id = c.id;
            item.title = g.title;
            item.total = c.total;
            item.remain = c.total - c.sold;
            item.multi = g.multi;
            item.isten = g.isten;
            item.img = g.img;
            return c;
        });
        // Adds the row directly, without any screen open.
        ShopCartEntity.addShopCartEntity(item, app().getFastDb(), app());
        return p;
    }

    private static ShopCartActivity openCart() {
        ShopCartActivity a = open(ShopCartActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // Waits until every cart row is laid out, because tap reads rows by child index.
        until(() -> list.getChildCount() == list.getAdapter().getCount());
        return a;
    }

    /** Taps a view of a cart row; the row's shown text of another view. */
    private static String tap(ShopCartActivity a, int row, int id, int shown) {
        View r = ((ListView) a.findViewById(R.id.listview)).getChildAt(row);
        // id 0 taps nothing and only reads the shown text.
        if (id != 0) r.findViewById(id).performClick();
        until(() -> true);
        return ((TextView) r.findViewById(shown)).getText().toString();
    }

    private static void sellAllBut(long gid, int left) {
        synchronized (Store.class) {
            Store.Period p = Store.current(gid);
            // User 15603 buys all but left shares. For example, total 100, sold 20 and left 3 buys
            // 77.
            Store.buy(Store.user(15603), p, p.total - p.sold - left, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
    }

    @Test
    public void tilesAddAtMostTheRemainingSharesTenForTenShareGoodsAndOnce() {
        synchronized (Store.class) {
            // Goods 7 becomes a ten-share goods.
            Store.goods.get(7L).isten = 1;
        }
        sellAllBut(4, 3);
        // Sets the default amount to 20 shares, which tiles use unless a cap applies.
        PreferenceUtils.getInstance(app()).saveInt("default_value", 20);
        SearchResultActivity r = open(SearchResultActivity.class, new Intent(app(), SearchResultActivity.class)
                .putExtra("type", 2).putExtra("title", "数码").putExtra("cname", "digital"));
        GridView grid = r.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() == 3);
        for (int k = 0; k < 3; k++) {
            ShadowToast.reset();
            grid.getChildAt(k).findViewById(R.id.tv_add_shopcart).performClick();
            toastIs("购物车添加成功");
        }
        for (ShopCartEntity row : cart()) {
            long gid = store(() -> Store.periods.get(Long.parseLong(row.id)).gid);
            // Goods 4 is capped at its 3 remaining shares, ten-share goods 7 is added at 10, and
            // the others at the default 20.
            assertEquals(row.name, gid == 4 ? 3 : gid == 7 ? 10 : 20, row.buyNum);
        }
        grid.getChildAt(1).findViewById(R.id.tv_add_shopcart).performClick();
        // Adding a period that is already in the cart is refused and adds no row.
        toastIs("购物车中已存在");
        assertEquals(3, cart().size());
    }

    @Test
    public void rowsChangeSharesPeriodsAndSelectionThenCheckOut() {
        login(15601);
        add(1);
        Store.Period card = add(3);
        // The default of 5 shares, capped by what remains of the card period.
        int cardNum = Math.min(5, card.total - card.sold);
        ShopCartActivity a = openCart();
        TextView summary = a.findViewById(R.id.tv_by_detail);
        // The total adds 5 for the first row and cardNum for the second, for example 10 when
        // cardNum is 5.
        assertEquals("共2种商品，合计" + (5 + cardNum) + "零币", summary.getText().toString());
        assertEquals("6", tap(a, 0, R.id.tv_cart_add, R.id.tv_cart_num));
        assertEquals("2", tap(a, 1, R.id.tv_cart_multi_add, R.id.tv_cart_multi));
        // The subtotal is shares times periods, cardNum × 2.
        assertEquals("小计：" + cardNum * 2 + "零币", tap(a, 1, 0, R.id.tv_cart_total));
        assertEquals("共2种商品，合计" + (6 + cardNum * 2) + "零币", summary.getText().toString());
        assertEquals(6, cart().get(0).buyNum);
        assertEquals(2, cart().get(1).by_multi);

        // Deselects row 0, which leaves only the card row in the order.
        tap(a, 0, R.id.cb_cart_select, R.id.tv_cart_num);
        assertEquals("共1种商品，合计" + cardNum * 2 + "零币", summary.getText().toString());
        a.findViewById(R.id.btn_buy).performClick();
        Intent order = started(OrderSureActivity.class);
        assertEquals("" + card.id, order.getStringExtra("ghids"));
        assertEquals("" + cardNum, order.getStringExtra("times"));
        assertEquals("2", order.getStringExtra("multis"));
        assertEquals(cardNum * 2, order.getIntExtra("totalPrice", 0));
        assertEquals(1, order.getIntExtra("shopCount", 0));
        tap(a, 1, R.id.cb_cart_select, R.id.tv_cart_num);
        a.findViewById(R.id.btn_buy).performClick();
        // With no row selected, buying is refused.
        toastIs("请选择要购买的商品");
    }

    @Test
    public void rowsStayWithinTheRemainingSharesTenAndTheGoodsPeriods() {
        sellAllBut(4, 7);
        synchronized (Store.class) {
            Store.goods.get(8L).isten = 1;
            Store.goods.get(8L).multi = 2;
        }
        add(4);
        Store.Period ten = add(8);
        ShopCartActivity a = openCart();
        // Starting from 5, three adds stop at the 7 left, with the cap toast.
        for (int k = 0; k < 3; k++) tap(a, 0, R.id.tv_cart_add, R.id.tv_cart_num);
        toastIs("最多可购买7人次");
        // Seven removals stop at 1, with the minimum toast.
        for (int k = 0; k < 7; k++) tap(a, 0, R.id.tv_cart_minus, R.id.tv_cart_num);
        toastIs("最少购买1人次");
        assertEquals(1, cart().get(0).buyNum);
        for (int k = 0; k < 12; k++) tap(a, 1, R.id.tv_cart_add, R.id.tv_cart_num);
        // The ten-share row cannot exceed 10 or what remains of the period.
        assertEquals("" + Math.min(10, ten.total - ten.sold), tap(a, 1, 0, R.id.tv_cart_num));
        tap(a, 1, R.id.tv_cart_multi_add, R.id.tv_cart_multi);
        assertEquals("2", tap(a, 1, R.id.tv_cart_multi_add, R.id.tv_cart_multi));
        // multi is 2, so a second multi add stays at 2.
        toastIs("最多可购买2期");
    }

    @Test
    public void checkoutNeedsALoginAndSharesInEveryRow() {
        add(1);
        openCart().findViewById(R.id.btn_buy).performClick();
        toastIs("您还没有登陆，请登录");
        started(LoginActivity.class);
        login(15601);
        GoodsDetailEntity full = new GoodsDetailEntity();
        // Has an id and total but no share count, so checkout finds a row with 0 shares.
        full.id = 424242;
        full.totaltimes = 10;
        ShopCartEntity.addShopCartEntity(full, app().getFastDb(), app());
        openCart().findViewById(R.id.btn_buy).performClick();
        toastIs("购买数量不能为0");
    }

    @Test
    public void anEmptyCartRecommendsGoods() {
        login(15601);
        ShopCartActivity a = open(ShopCartActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_date).getVisibility());
        // items returns the recommendation strip's item container, which is filled after loading.
        ViewGroup strip = items(a.findViewById(R.id.recycler_recommend));
        until(() -> strip.getChildCount() > 0);
        assertTrue(texts(strip.getChildAt(0)).startsWith("智能手机"));
        a.findViewById(R.id.btn_buy).performClick();
        toastIs("购物空空如也，马上去添加吧。");
        strip.getChildAt(0).performClick();
        assertEquals((long) store(() -> Store.current(1).id), started(ShopDetailActivity.class).getLongExtra("id", 0));
        a.findViewById(R.id.tv_go_shopping).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noRecommendationsShowsTheReply() {
        synchronized (Store.class) {
            // With no goods in Store there is nothing to recommend.
            Store.goods.clear();
        }
        ShopCartActivity a = open(ShopCartActivity.class);
        toastIs("暂无推荐商品");
        assertEquals(View.GONE, a.findViewById(R.id.ll_recommend).getVisibility());
    }

    @Test
    public void cartDefaultsAreKeptInRangeAndUsed() {
        Store.Period p = add(1);
        ShopCartActivity a = openCart();
        a.findViewById(R.id.tv_right).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText value = d.findViewById(R.id.et_default_value), step = d.findViewById(R.id.et_default_add),
                minus = d.findViewById(R.id.et_default_minus);
        assertEquals("5", value.getText().toString());
        // A leading zero is removed, "700" is clamped to 100, and an empty field becomes 0.
        value.setText("0012");
        step.setText("700");
        minus.setText("");
        assertEquals("12", value.getText().toString());
        assertEquals("100", step.getText().toString());
        assertEquals("0", minus.getText().toString());
        d.findViewById(R.id.btn_sure).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, PreferenceUtils.getInstance(app()).getInt("default_minus", -1));
        tap(a, 0, R.id.tv_cart_add, R.id.tv_cart_num);
        // One add of 100 shares is capped at the period's remaining shares.
        assertEquals(p.total - p.sold, cart().get(0).buyNum);
        add(2);
        // A newly added row uses the saved default of 12.
        assertEquals(12, cart().get(1).buyNum);
    }
}
