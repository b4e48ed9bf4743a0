package com.galnera.zeroshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.WelcomeActivity;
import com.galnera.zeroshop.fragment.LQGFragment;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The start: the application, then the launcher WelcomeActivity, idling the main looper until HomeActivity is up with
 * the first tab's goods grid holding the salelist's items; prints the texts on screen and saves a screenshot to
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartTest extends AppTest {

    @Test
    public void welcomeLeadsToHomeWithGoods() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Each round moves the looper clock 500 ms, so the welcome screen's delayed work runs
        // without waiting it out in real time.
        waitFor(() -> { later(500); return welcome.isFinishing(); });
        HomeActivity home = open(HomeActivity.class, started(HomeActivity.class));
        ViewPager pager = home.findViewById(R.id.content_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The adapter's item 0 must be the attached fragment, since its view is read below.
        LQGFragment lqg = (LQGFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        GridView grid = lqg.getView().findViewById(R.id.grifview);
        // two header cells (the header spans both columns), then the goods of the first salelist page
        waitFor(() -> { later(100); return grid.getAdapter().getCount() > 2 && tile(grid) != null; });
        LQGGoodsItemEntity first = (LQGGoodsItemEntity) grid.getAdapter().getItem(2);
        // A tile shows the title up to its first '-', e.g. "Phone-128G" shows "Phone".
        assertEquals(first.title.split("-")[0], tile(grid));
        View root = home.getWindow().getDecorView();
        System.out.println("== on screen ==\n" + texts(root));
        // Drawn at the window's laid-out size, set by the w360dp-h780dp qualifier. NATIVE graphics
        // make the pixels real.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The "screenshot" system property changes where the PNG is written.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        synchronized (backend.Store.class) {
            // The first page holds at most 10 goods, e.g. 25 seeded goods give 12 cells and 4 give
            // 6.
            assertEquals(Math.min(10, backend.Store.goods.size()), grid.getAdapter().getCount() - 2);
        }
    }

    /** The name shown on the first goods tile laid out in the grid, or null while none is. */
    private static String tile(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && name.isShown() && name.getText().length() > 0) return name.getText().toString();
        }
        return null;
    }
}
