/*
 * Walks a page change through the drawer on a small phone screen: the main screen starts, a tap on
 * the WellaBex label opens the start drawer, a tap on a drawer row closes it and puts the news
 * page in the frame layout, and a bottom bar tap then has to reach the page. After each tap,
 * frames gives a second of looper time and host frames, so each slide has ended before the asserts
 * run.
 */
package host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import app.AppSettings;
import melreRen.fragment.News.NewsFragment;
import wellaBex.activity.Main.HomePage.HomePageFragment;
import wellaBex.activity.Main.MainActivity;

/** The host's frames: a page chosen in the drawer, the drawer slides shut and the page then takes taps (no scrim left). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerFrameTest {

    @Test
    public void aPageChosenInTheDrawerTakesTaps() {
        // The settings date is set and the quote service bound before MainActivity is started
        // below.
        AppSettings.getInstance2(RuntimeEnvironment.getApplication()).setTodaysDate("20240102");
        AppHost.bindQuoteService();
        AppHost host = new AppHost();
        // The cast holds because the intent names MainActivity.
        MainActivity main = (MainActivity) host.start(new Intent(host.app, MainActivity.class).putExtra("BUNDLE_Direct", 1030), -1).c.get();
        View window = main.getWindow().getDecorView();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout_MainMenu);

        AppHost.tap(AppHost.find(window, "WellaBex"));
        frames(host);
        // After a full second of frames the slide has ended, so the drawer is checked as open and
        // not merely visible.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        AppHost.tap(AppHost.find(window, "新聞"));   // the drawer's row: the bottom bar's 新聞 is under the drawer
        frames(host);
        // isDrawerVisible is false only once the drawer is fully off screen, so this shows the
        // closing slide finished and did not just begin.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertTrue(shown(main) instanceof NewsFragment);

        AppHost.tap(AppHost.find(window, "市場"));   // the bottom bar
        frames(host);
        // Reaching HomePageFragment shows the bottom bar's tap got through; a scrim left by the
        // drawer would take the tap and leave NewsFragment shown.
        assertTrue(shown(main) instanceof HomePageFragment);
    }

    /** A second as the host runs it: the looper as time passes, a frame after each turn. */
    private static void frames(AppHost host) {
        // 60 turns of 16 ms make 960 ms, about a second at 60 frames; each turn runs the looper's
        // due messages before host.frame.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            host.frame();
        }
    }

    private static Object shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }
}
