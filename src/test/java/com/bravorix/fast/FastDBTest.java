/*
 * Exercises FastDB with two entity types, under the app's Robolectric runner, each test on a
 * database file of its own. The cart test adds the same goods twice through
 * ShopCartEntity.addShopCartEntity and expects one row, then updates and deletes that row while
 * looking it up by a long id although its key is stored as the text "4242". The remark test
 * inserts two rows without ids, deletes the first one queryAll returns and checks the other is
 * left.
 */
package com.bravorix.fast;

import android.content.Context;

import com.galnera.zeroshop.AppRunner;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.model.RemarkEntity;
import com.galnera.zeroshop.model.ShopCartEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(AppRunner.class)
public class FastDBTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void cartRowIsAddedOnceThenUpdatedAndDeletedByItsStringId() {
        // The file name differs from the remark test's, so the rows of the two tests never share a
        // table.
        FastDB db = FastDB.create(ctx, "cart-test.db");
        LQGGoodsItemEntity goods = new LQGGoodsItemEntity();
        goods.id = 4242L;
        goods.title = "phone";
        goods.total = 100;
        // The row's buyNum is asserted to be 3, the goods' remain, not its total of 100.
        goods.remain = 3;
        // the second add finds the row by the long id although the key is stored as text
        ShopCartEntity.addShopCartEntity(goods, db, ctx);
        ShopCartEntity.addShopCartEntity(goods, db, ctx);

        List<ShopCartEntity> all = db.queryAll(ShopCartEntity.class);
        // One row after two adds shows the second add updated the row instead of inserting
        // another.
        assertEquals(1, all.size());
        ShopCartEntity row = all.get(0);
        assertEquals("4242", row.id);
        assertEquals("phone", row.name);
        assertEquals(3, row.buyNum);

        row.buyNum = 2;
        row.isDelete = false;
        db.update(row);
        // queryById gets the long 4242L while row.id holds the string "4242", so the lookup has to
        // match across the two types.
        ShopCartEntity again = db.queryById(ShopCartEntity.class, 4242L);
        assertEquals(2, again.buyNum);
        assertFalse(again.isDelete);

        // Deleted by the string key; the lookup by the long that follows must then find nothing.
        db.delete(ShopCartEntity.class, "4242");
        assertNull(db.queryById(ShopCartEntity.class, 4242L));
        assertEquals(0, db.queryAll(ShopCartEntity.class).size());
    }

    @Test
    public void remarksGetGeneratedIdsAndDeleteRemovesOnlyThatOne() {
        FastDB db = FastDB.create(ctx, "remark-test.db");
        RemarkEntity first = new RemarkEntity();
        first.message = "one";
        RemarkEntity second = new RemarkEntity();
        second.message = "two";
        db.insert(first);
        db.insert(second);

        List<RemarkEntity> all = db.queryAll(RemarkEntity.class);
        assertEquals(2, all.size());
        // The row left being "two" relies on queryAll listing rows in insertion order, so that
        // get(0) is the first insert.
        db.delete(all.get(0));
        all = db.queryAll(RemarkEntity.class);
        assertEquals(1, all.size());
        assertEquals("two", all.get(0).getMessage());
    }
}
