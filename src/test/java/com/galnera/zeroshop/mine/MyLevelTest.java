/*
 * Checks that a level gift can be claimed once, only when the user's level has been reached, on a
 * list of 12 levels where row i is level i+1.
 */
package com.galnera.zeroshop.mine;

import android.widget.ListView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyInformationActivity;
import com.galnera.zeroshop.activity.MyLevelActivity;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.*;

public class MyLevelTest extends MineTest {

    private static String gift(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_lb)).getText().toString();
    }

    @Test
    public void claimTheGiftOfAReachedLevelOnce() {
        loginWithProfile(15601); // exp 400: level 2
        open(MyInformationActivity.class).findViewById(R.id.layout_level).performClick();
        MyLevelActivity a = open(MyLevelActivity.class, started(MyLevelActivity.class));
        assertTrue(((TextView) a.findViewById(R.id.tv_level)).getText().toString().startsWith("当前等级：LV2."));
        ListView list = a.findViewById(R.id.listview);
        // Row 2 is level 3, above the user's level 2, so its claim is refused.
        waitFor(() -> rows(list) == 12);

        row(list, 2).findViewById(R.id.tv_lb).performClick();
        seeToast("等级未达到，还不能领取");

        // Row 1 is level 2; once claimed its label changes and the backend records both the level
        // and a red packet named for it.
        assertEquals("领  取", gift(list, 1));
        row(list, 1).findViewById(R.id.tv_lb).performClick();
        seeToast("领取成功");
        waitFor(() -> gift(list, 1).equals("已领取"));
        synchronized (Store.class) {
            assertTrue(Store.user(15601).levelGifts.contains(2));
            assertTrue(Store.packets.stream().anyMatch(p -> p.uid == 15601 && p.title.equals("LV2等级红包")));
        }
        row(list, 1).findViewById(R.id.tv_lb).performClick();
        seeToast("礼包已领取");
    }
}
