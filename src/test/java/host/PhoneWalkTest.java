package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import app.AppSettings;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;
import standin.web.WebStandin;

/**
 * The app on a phone of 360 by 740 dp, walked by touch from the launcher against the stand-ins on the example data
 * (sign-in, the first-login pages, a home page tile, the drawer, a page's tabs, the bottom bar, a list row, its overview
 * and a dialog of its ⋮): each time the app waits for the user, every control on the screen that takes touches has a size, lies in
 * the window (or in a list or pager that scrolls it there) and gets a tap at its middle; each view the walk taps is
 * found on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", application = AppHost.Device.class, shadows = {DrawnSurfaceView.class, DrawnTextureView.class})
public class PhoneWalkTest {

    // Each step goes to host.act as it stands; for tap steps the text after the prefix is also
    // looked up with AppHost.find, so its tap point can be checked first.
    private static final String[] WALK = {
        "type:editText_ID=ann@example.com", "type:editText_Password=ann-pass1", "tap:button_Login",
        "tap:ibtnNext", "tap:ibtnNext", "tap:ibtnTry",
        "tap:熱門排行", "tap:WellaBex", "tap:會員專區", "tap:個人設定", "tap:報價設定",
        "tap:自選", "back", "tap:自選1", "tap:精誠", "back", "tap:電話下單",
    };

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer quotes;
    private WebStandin web;

    @After
    public void tearDown() throws Exception {
        if (quotes != null) quotes.stop();
        if (web != null) web.close();
        AppHost.endQuoteService();
        StandInSettings.reset();
        System.clearProperty("host.out");
    }

    @Test
    public void everyControlOnTheWayInTakesATouch() throws Exception {
        Path data = Paths.get("stubs/data");
        quotes = StandInSettings.serve(data.resolve("quote.txt"));
        web = new WebStandin(folder.getRoot().toPath());
        try (Stream<Path> files = Files.walk(data.resolve("web"))) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path to = web.data.resolve(data.resolve("web").relativize(f).toString());
                Files.createDirectories(to.getParent());
                Files.copy(f, to);
            }
        }
        StandInSettings.resetSingleton(AppSettings.class, "settings");   // a fresh install: no settings, no quote engine of an earlier test
        StandInSettings.apply(StandInSettings.HOST, "");
        Application app = RuntimeEnvironment.getApplication();
        // The looper's clock starts at wall-clock time and the choreographer is paused, so frame
        // callbacks follow the clock that idleFor advances below.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // as AppHost.run: the clock and frames of a device
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        System.setProperty("host.out", "target/walk");
        AppHost host = new AppHost();
        host.out.mkdirs();   // each screen's PNG and texts, as tools/start keeps them
        host.services.put(renvaTra.MBkService.class.getName(), AppHost.bindQuoteService());
        host.anyShadow = shadowOf(host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1).c.get());
        Set<String> faults = new LinkedHashSet<>();
        int done = 0;
        // The walk has 300 s of real time; each turn sleeps 20 ms and then advances the looper by
        // exactly the real time that passed, so the app's timers keep pace with its network
        // threads.
        long last = System.currentTimeMillis(), end = last + 300_000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            host.step();
            host.frame();
            // Checks and steps happen only at pauses for the user, so a screen in the middle of a
            // change is never checked.
            if (!host.waitsForUser()) continue;
            View window = host.touched();
            check(window, window, host.screenName(), faults);
            // The last screen is checked before the loop ends, so it counts too.
            if (done == WALK.length) break;
            View tapped = WALK[done].startsWith("tap:") ? AppHost.find(window, WALK[done].substring(4)) : null;
            if (tapped != null) {   // a label's tap may go to the row or button around it
                Rect shown = new Rect();
                tapped.getGlobalVisibleRect(shown);
                View reached = reached(window, shown.centerX(), shown.centerY());
                // A tap counts as reached when the view at the middle is the tapped view, is
                // inside it, or is around it, as with a label whose row is clickable.
                if (reached == null || !within(reached, tapped) && !within(tapped, reached)) faults.add(host.screenName() + " " + WALK[done] + " is not reached by a tap");
            }
            assertTrue("on " + host.screenName() + " the walk finds nothing for " + WALK[done], host.act(WALK[done]));
            done++;
            host.screen = "";
        }
        // done short of WALK.length means the 300 s ran out first.
        assertEquals("the walk ends", WALK.length, done);
        assertEquals("controls of 0 px, off the screen or not reached by a touch", new ArrayList<String>(), new ArrayList<>(faults));
    }

    /** Each shown control that takes touches: its size, its place in the window, and the view a tap at its middle reaches. */
    private static void check(View v, View window, String screen, Set<String> faults) {
        if (!v.isShown()) return;
        // An EditText counts as a control even when it is not clickable.
        boolean control = v.isEnabled() && (v.isClickable() || v instanceof EditText);
        if (control) {
            Rect shown = new Rect();
            boolean seen = v.getGlobalVisibleRect(shown);
            String what = screen + " " + v.getClass().getSimpleName() + (AppHost.idName(v) == null ? "" : "#" + AppHost.idName(v));
            // Size is checked first, so a 0x48 button is reported as 0x48 px and not also as off
            // screen.
            if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                faults.add(what + " is " + v.getWidth() + "x" + v.getHeight() + " px");
            } else if (!scrolled(v, window) && (!seen || shown.width() < v.getWidth() || shown.height() < v.getHeight())) {
                faults.add(what + " lies off the screen (" + shown.toShortString() + " of " + v.getWidth() + "x" + v.getHeight() + ")");
            } else if (seen) {
                View reached = reached(window, shown.centerX(), shown.centerY());
                if (reached == null || !within(reached, v) && !within(v, reached)) {
                    faults.add(what + " is covered: a tap reaches " + (reached == null ? "nothing" : reached.getClass().getSimpleName() + "#" + AppHost.idName(reached)));
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                // The page under an open drawer is skipped because the drawer covers it.
                if (!underOpenDrawer(v, c)) check(c, window, screen, faults);
            }
        }
    }

    /** The page under an open drawer (and its scrim) takes no touches. */
    private static boolean underOpenDrawer(View v, View c) {
        // A DrawerLayout's content child has NO_GRAVITY while its drawers have START or END;
        // isDrawerVisible is true during a slide as well, so the page is skipped then too.
        return v instanceof DrawerLayout && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity == Gravity.NO_GRAVITY
                && (((DrawerLayout) v).isDrawerVisible(GravityCompat.START) || ((DrawerLayout) v).isDrawerVisible(GravityCompat.END));
    }

    /** In a list, pager or scroll view, which brings it into the window. */
    private static boolean scrolled(View v, View window) {
        // Stops at the window, so parents outside it are not counted.
        for (Object p = v.getParent(); p instanceof View && p != window; p = ((View) p).getParent()) {
            if (p instanceof AbsListView || p instanceof RecyclerView || p instanceof ScrollView || p instanceof NestedScrollView
                    || p instanceof HorizontalScrollView || p instanceof ViewPager) return true;
        }
        return false;
    }

    /** The view that takes a touch at (x, y) in the window, as ViewGroup dispatches it: the top child under the point first. */
    private static View reached(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are tried last to first, because the last one is drawn on top; hidden
            // children and those whose visible rect misses the point are passed over.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                Rect r = new Rect();
                if (c.getVisibility() != View.VISIBLE || !c.getGlobalVisibleRect(r) || !r.contains(x, y)) continue;
                View t = reached(c, x, y);
                if (t != null) return t;
            }
        }
        // A view that is not clickable and has no clickable child under the point gives null, so
        // the search goes on to the next child below or back to the parent.
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static boolean within(View v, View outer) {
        // True when outer is v itself or one of its ancestors.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (p == outer) return true;
        return false;
    }
}
