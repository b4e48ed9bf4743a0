/*
 * Opens each static help screen in turn, checks its title or text and which buttons it shows, and
 * clicks its close control to confirm the activity finishes.
 */
package com.galnera.zeroshop.web;

import android.content.Intent;
import android.view.View;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.NewHelpActivity;
import com.galnera.zeroshop.activity.SingShowActivity;
import com.galnera.zeroshop.activity.WhyChooseActivity;

import org.junit.Test;

import static org.junit.Assert.*;

/** The static help screens: 新手帮助 (with its optional exit), Why, and the sign-in overlay. */
public class HelpScreensTest extends AppTest {

    @Test
    public void helpScreensShowTheirPageAndClose() {
        NewHelpActivity help = open(NewHelpActivity.class);
        assertEquals("新手帮助", text(help, R.id.tv_centre));
        assertTrue(texts(help.getWindow().getDecorView()).contains("一元即可参与"));
        // Without extras the exit button is hidden.
        assertEquals(View.GONE, help.findViewById(R.id.tv_exit).getVisibility());
        help.findViewById(R.id.tv_left).performClick();
        assertTrue(help.isFinishing());

        // With show_exit set to false the exit button is visible, whereas with no extra at all it
        // is hidden.
        NewHelpActivity withExit = open(NewHelpActivity.class, new Intent(app(), NewHelpActivity.class).putExtra("show_exit", false));
        assertEquals(View.VISIBLE, withExit.findViewById(R.id.tv_exit).getVisibility());
        withExit.findViewById(R.id.tv_exit).performClick();
        assertTrue(withExit.isFinishing());

        WhyChooseActivity why = open(WhyChooseActivity.class);
        assertEquals("Why", text(why, R.id.tv_centre));
        // Why's right title-bar button is INVISIBLE, which keeps its layout space, rather than
        // GONE.
        assertEquals(View.INVISIBLE, why.findViewById(R.id.tv_right).getVisibility());
        why.findViewById(R.id.tv_left).performClick();
        assertTrue(why.isFinishing());

        SingShowActivity sign = open(SingShowActivity.class);
        assertTrue(texts(sign.getWindow().getDecorView()).contains("每天签到领红包"));
        // A tap anywhere on the overlay view closes the screen.
        sign.findViewById(R.id.singshow).performClick();
        assertTrue(sign.isFinishing());
    }
}
