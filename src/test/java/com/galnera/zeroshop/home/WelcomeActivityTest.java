package com.galnera.zeroshop.home;

import android.widget.ImageView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.WelcomeActivity;
import com.galnera.zeroshop.utils.SettingUtils;

import org.junit.Test;

import backend.Cms;
import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** WelcomeActivity: the start picture from /common/startPic, kept for the next start, and Home 2 s later. */
public class WelcomeActivityTest extends AppTest {

    private static int shownRes(WelcomeActivity w) {
        return shadowOf(((ImageView) w.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartKeepsThePictureForNextTimeAndGoesHome() {
        String pic = Server.host() + "/img/start.png";
        WelcomeActivity welcome = open(WelcomeActivity.class);
        assertEquals(R.mipmap.icon_weclome_no_online, shownRes(welcome));
        waitFor(() -> pic.equals(SettingUtils.getImageUrl(app())));
        later(1900);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
        later(200);
        started(HomeActivity.class);
        assertEquals(true, welcome.isFinishing());
        // the next start shows the kept picture, loaded from the server
        WelcomeActivity again = open(WelcomeActivity.class);
        waitFor(() -> shownRes(again) != R.mipmap.icon_weclome_no_online);
    }

    @Test
    public void aNewPictureWaitsForTheNextStart() {
        SettingUtils.saveImageUrl(app(), Server.host() + "/img/start.png");
        Cms.put("startPic", "'" + Server.host() + "/img/banner.png'");
        WelcomeActivity welcome = open(WelcomeActivity.class);
        waitFor(() -> (Server.host() + "/img/banner.png").equals(SettingUtils.getImageUrl(app())));
        later(500);
        assertEquals(R.mipmap.icon_weclome_no_online, shownRes(welcome));
        later(2000);
        started(HomeActivity.class);
    }
}
