/*
 * Tests that the welcome screen first shows the built-in picture, keeps the start-picture url from
 * the server, and starts Home after about 2 s, between 1.9 s and 2.1 s. A second start then shows
 * a picture other than the built-in one.
 */
package com.galnera.zeroshop.home;

import android.widget.ImageView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.WelcomeActivity;
import com.galnera.zeroshop.utils.SettingUtils;

import org.junit.Test;

import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** WelcomeActivity: the start picture from /common/startPic, kept for the next start, and Home 2 s later. */
public class WelcomeActivityTest extends AppTest {

    /**
     * The resource id the shown drawable was made from; a picture loaded from elsewhere gives a
     * different value.
     */
    private static int shownRes(WelcomeActivity w) {
        return shadowOf(((ImageView) w.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartKeepsThePictureForNextTimeAndGoesHome() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        assertEquals(R.mipmap.icon_weclome_no_online, shownRes(welcome));
        waitFor(() -> (Server.host() + "/img/start.png").equals(SettingUtils.getImageUrl(app())));
        // Nothing has started at 1.9 s and Home has started by 2.1 s, which pins the delay near 2
        // s.
        later(1900);
        assertNull(shadowOf(app()).getNextStartedActivity());
        later(200);
        started(HomeActivity.class);
        assertEquals(true, welcome.isFinishing());
        // the next start shows the kept picture, loaded from the server
        WelcomeActivity again = open(WelcomeActivity.class);
        // The second start shows something other than the built-in resource once the kept picture
        // has loaded.
        waitFor(() -> shownRes(again) != R.mipmap.icon_weclome_no_online);
    }
}
