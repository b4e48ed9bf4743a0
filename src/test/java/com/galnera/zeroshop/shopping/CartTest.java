package com.galnera.zeroshop.shopping;

import android.content.Intent;
import android.view.View;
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

import java.util.List;

import backend.Store;

import static org.junit.Assert.*;

public class CartTest extends ShopTestBase {

    /** Puts the current period of a goods into the cart the way a goods tile does. */
    private static Store.Period add(long gid) {
        Store.Period p = store(() -> Store.current(gid));
        Store.Goods g = store(() -> Store.goods.get(gid));
        LQGGoodsItemEntity item = new LQGGoodsItemEntity();
        item.id = p.id;
        item.title = g.title;
        item.total = p.total;
        item.remain = p.total - p.sold;
        item.multi = g.multi;
        item.isten = g.isten;
        item.img = g.img;
        ShopCartEntity.addShopCartEntity(item, app().getFastDb(), app());
        return p;
    }

    private static ShopCartActivity openCart() {
        ShopCartActivity a = open(ShopCartActivity.class);
        ListView list = a.findViewById(R.id.listview);
        until(() -> list.getChildCount() == list.getAdapter().getCount());
        return a;
    }

    private static View row(ShopCartActivity a, int i) {
        return ((ListView) a.findViewById(R.id.listview)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(ShopCartActivity a, int row, int id) {
        row(a, row).findViewById(id).performClick();
        until(() -> true);
    }

    @Test
    public void tilesAddCappedAtRemainingSharesAndTenForTenShareGoods() {
        synchronized (Store.class) {
            Store.goods.get(7L).isten = 1;
            Store.Period p = Store.current(4);
            Store.buy(Store.user(15603), p, p.total - p.sold - 3, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        PreferenceUtils.getInstance(app()).saveInt("default_value", 20);
        Intent i = new Intent(app(), SearchResultActivity.class).putExtra("type", 2).putExtra("title", "数码").putExtra("cname", "digital");
        SearchResultActivity r = open(SearchResultActivity.class, i);
        GridView grid = r.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() == 3);
        for (int k = 0; k < 3; k++) {
            grid.getChildAt(k).findViewById(R.id.tv_add_shopcart).performClick();
            toastIs("购物车添加成功");
            org.robolectric.shadows.ShadowToast.reset();
        }
        for (ShopCartEntity row : cart()) {
            Store.Period p = store(() -> Store.periods.get(Long.parseLong(row.id)));
            int expected = p.gid == 4 ? 3 : p.gid == 7 ? 10 : 20;
            assertEquals(row.name, expected, row.buyNum);
            assertEquals(1, row.by_multi);
        }
        grid.getChildAt(1).findViewById(R.id.tv_add_shopcart).performClick();
        toastIs("购物车中已存在");
        assertEquals(3, cart().size());
    }

    @Test
    public void rowsChangeSharesPeriodsAndSelectionThenCheckOut() {
        login(15601);
        Store.Period phone = add(1);
        Store.Period card = add(3);
        int cardLeft = card.total - card.sold;
        ShopCartActivity a = openCart();
        TextView summary = a.findViewById(R.id.tv_by_detail);
        assertEquals("共2种商品，合计" + (5 + Math.min(5, cardLeft)) + "零币", summary.getText().toString());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.layout_cart_multi).getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.layout_cart_multi).getVisibility());

        tap(a, 0, R.id.tv_cart_add);
        assertEquals("6", text(row(a, 0), R.id.tv_cart_num));
        tap(a, 1, R.id.tv_cart_multi_add);
        assertEquals("2", text(row(a, 1), R.id.tv_cart_multi));
        int cardNum = Math.min(5, cardLeft);
        assertEquals("小计：" + cardNum * 2 + "零币", text(row(a, 1), R.id.tv_cart_total));
        assertEquals("共2种商品，合计" + (6 + cardNum * 2) + "零币", summary.getText().toString());
        List<ShopCartEntity> saved = cart();
        assertEquals(6, saved.get(0).buyNum);
        assertEquals(2, saved.get(1).by_multi);

        tap(a, 0, R.id.cb_cart_select);
        assertFalse(cart().get(0).isDelete);
        a.findViewById(R.id.btn_buy).performClick();
        Intent order = started(OrderSureActivity.class);
        assertEquals("" + card.id, order.getStringExtra("ghids"));
        assertEquals("" + cardNum, order.getStringExtra("times"));
        assertEquals("2", order.getStringExtra("multis"));
        assertEquals(2, order.getIntExtra("shopCount", 0));
    }

    @Test
    public void rowLimitsAtRemainingSharesTenAndTheGoodsPeriods() {
        synchronized (Store.class) {
            Store.Period p = Store.current(4);
            Store.buy(Store.user(15603), p, p.total - p.sold - 7, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
            Store.goods.get(8L).isten = 1;
            Store.goods.get(8L).multi = 2;
        }
        add(4);
        add(8);
        ShopCartActivity a = openCart();
        tap(a, 0, R.id.tv_cart_add);
        tap(a, 0, R.id.tv_cart_add);
        tap(a, 0, R.id.tv_cart_add);
        toastIs("最多可购买7人次");
        assertEquals("7", text(row(a, 0), R.id.tv_cart_num));
        for (int k = 0; k < 7; k++) tap(a, 0, R.id.tv_cart_minus);
        toastIs("最少购买1人次");
        assertEquals(1, cart().get(0).buyNum);

        int left = store(() -> { Store.Period p = Store.current(8); return p.total - p.sold; });
        for (int k = 0; k < 12; k++) tap(a, 1, R.id.tv_cart_add);
        assertEquals("" + Math.min(10, left), text(row(a, 1), R.id.tv_cart_num));
        tap(a, 1, R.id.tv_cart_multi_add);
        tap(a, 1, R.id.tv_cart_multi_add);
        toastIs("最多可购买2期");
        assertEquals("2", text(row(a, 1), R.id.tv_cart_multi));
    }

    @Test
    public void checkoutWhenLoggedOutGoesToLogin() {
        add(1);
        ShopCartActivity a = openCart();
        a.findViewById(R.id.btn_buy).performClick();
        toastIs("您还没有登陆，请登录");
        started(LoginActivity.class);
    }

    @Test
    public void emptyCartRecommendsGoods() {
        login(15601);
        ShopCartActivity a = open(ShopCartActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_date).getVisibility());
        View strip = a.findViewById(R.id.ll_recommend);
        until(() -> strip.getVisibility() == View.VISIBLE);
        assertTrue(texts(strip).contains("智能手机"));
        a.findViewById(R.id.btn_buy).performClick();
        toastIs("购物空空如也，马上去添加吧。");
        View first = strip.findViewById(R.id.recycler_recommend);
        View item = ((android.view.ViewGroup) ((TextView) findText(first, "智能手机")).getParent());
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        long hot = store(() -> Store.current(1).id);
        assertEquals(hot, started(ShopDetailActivity.class).getLongExtra("id", 0));
        a.findViewById(R.id.tv_go_shopping).performClick();
        assertTrue(a.isFinishing());
    }

    private static View findText(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findText(((android.view.ViewGroup) v).getChildAt(i), prefix);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void noRecommendationsShowsTheReply() {
        synchronized (Store.class) {
            Store.goods.clear();
        }
        ShopCartActivity a = open(ShopCartActivity.class);
        toastIs("暂无推荐商品");
        assertEquals(View.GONE, a.findViewById(R.id.ll_recommend).getVisibility());
    }

    @Test
    public void cartDefaultsAreKeptInRangeAndSaved() {
        add(1);
        ShopCartActivity a = openCart();
        a.findViewById(R.id.tv_right).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        EditText value = d.findViewById(R.id.et_default_value), step = d.findViewById(R.id.et_default_add),
                minus = d.findViewById(R.id.et_default_minus);
        assertEquals("5", value.getText().toString());
        value.setText("0012");
        step.setText("700");
        minus.setText("");
        assertEquals("12", value.getText().toString());
        assertEquals("100", step.getText().toString());
        assertEquals("0", minus.getText().toString());
        d.findViewById(R.id.btn_sure).performClick();
        assertFalse(d.isShowing());
        PreferenceUtils prefs = PreferenceUtils.getInstance(app());
        assertEquals(12, prefs.getInt("default_value", 0));
        assertEquals(100, prefs.getInt("default_add", 0));
        assertEquals(0, prefs.getInt("default_minus", -1));

        int left = store(() -> { Store.Period p = Store.current(1); return p.total - p.sold; });
        tap(a, 0, R.id.tv_cart_add);
        assertEquals(left, cart().get(0).buyNum);
        add(2);
        assertEquals(12, cart().get(1).buyNum);
    }

    @Test
    public void aRowWithNoSharesStopsCheckout() {
        login(15601);
        add(1);
        GoodsDetailEntity full = new GoodsDetailEntity();
        full.id = 424242;
        full.title = "已满员的一期";
        full.totaltimes = 10;
        full.remaintimes = 0;
        ShopCartEntity.addShopCartEntity(full, app().getFastDb(), app());
        ShopCartActivity a = openCart();
        a.findViewById(R.id.btn_buy).performClick();
        toastIs("购买数量不能为0");
    }
}
