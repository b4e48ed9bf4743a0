package com.galnera.zeroshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start: the application, then the launcher WelcomeActivity, idling the main looper until HomeActivity is up with
 * the first tab's goods; prints the texts on screen and saves a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void welcomeLeadsToHomeWithGoods() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> { later(500); return welcome.isFinishing(); });
        HomeActivity home = open(HomeActivity.class, started(HomeActivity.class));
        View root = home.getWindow().getDecorView();
        waitFor(() -> { later(100); return texts(root).contains(goodsTitle()); });
        String shown = texts(root);
        System.out.println("== on screen ==\n" + shown);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(shown.contains(goodsTitle()));
    }

    private static String goodsTitle() {
        synchronized (backend.Store.class) {
            return backend.Store.goods.values().iterator().next().title.split("-")[0];
        }
    }
}
