/*
 * Checks that the VIP screen picks its layout from the logged-in profile: user 15601 gets the VIP
 * layout, its name and a send button that opens an online web page, while user 15602 gets the
 * non-VIP layout. Each login is followed by a fresh open, so the second checks run on a new
 * activity.
 */
package com.galnera.zeroshop.mine;

import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyVipActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;

import org.junit.Test;

import static org.junit.Assert.*;

public class MyVipTest extends MineTest {

    @Test
    public void vipAndNonVipLayouts() {
        loginWithProfile(15601);
        MyVipActivity a = open(MyVipActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_is_vip).getVisibility());
        // assertNotEquals lets the hidden layout be either GONE or INVISIBLE; only VISIBLE fails.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.layout_not_vip).getVisibility());
        assertEquals("幸运小明", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        a.findViewById(R.id.layout_send).performClick();
        assertEquals("http://prize-portal.example/app/shsm.html",
                started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));

        loginWithProfile(15602);
        MyVipActivity b = open(MyVipActivity.class);
        assertEquals(View.VISIBLE, b.findViewById(R.id.layout_not_vip).getVisibility());
        assertNotEquals(View.VISIBLE, b.findViewById(R.id.layout_is_vip).getVisibility());
    }
}
