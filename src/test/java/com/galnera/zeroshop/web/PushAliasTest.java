package com.galnera.zeroshop.web;

import android.widget.EditText;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;

/** After a login the device is bound at the push service to the user's id (the alias pushes go to). */
public class PushAliasTest extends AppTest {

    @Test
    public void loginBindsThePushAliasToTheUser() {
        // Starts with no alias bound, so an alias left by an earlier test cannot pass either
        // assertion.
        JPushInterface.clearAlias();
        // a login screen closed without logging in binds nothing
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        assertNull(JPushInterface.boundAlias());

        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.ed_count)).setText("13800000003");
        ((EditText) c.get().findViewById(R.id.ed_password2)).setText("123456");
        c.get().findViewById(R.id.button_login).performClick();
        // The login answers asynchronously, and the screen finishing is taken as its end.
        waitFor(() -> c.get().isFinishing());
        c.pause().stop().destroy();
        // The id of the seed user with that phone number.
        assertEquals("15603", JPushInterface.boundAlias());
    }
}
