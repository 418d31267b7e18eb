/*
 * Runs the whole app inside one Robolectric test method and plays the Android system around it.
 * run launches the launcher activity through start, then loops: it sleeps, advances the main
 * looper by the real time that passed, and lets step handle what the app asked for. step starts
 * activities and services, finishes finished activities, answers permission requests and notices
 * when the screen changes. After step, frame draws dirty windows, and once waitsForUser holds, act
 * applies the next host.do.N action. The activity stack, screen name, quietSince and shot are
 * shared state: step sets them when the screen changes, and shoot saves the screen after a quiet
 * second. The static bindQuoteService and endQuoteService are also used by other tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.midero.wellaBex.MBrokerApplication;

import renvaTra.MBkService;

/**
 * The app's host under Robolectric, doing what a device does and no more: it launches the launcher activity,
 * starts each activity the app starts from the app's intent (and finishes what the app finishes, handing results
 * back), gives the bound quote service its in-process binder, lets background tasks run on their own executors,
 * runs the main looper as real time passes, and saves each screen shown as target/run/NN_Name.png with its texts.
 * Run by tools/start through {@link #main} (not a test: surefire's name patterns leave it out). System properties:
 * host.quoteHost (the quote server, unset: none), host.seconds (time limit), host.out, host.do.1, host.do.2 ... (what the
 * user does, in order, each time the app waits for the user: type:VIEW=TEXT, tap:TEXT, scroll:TEXT, drag:VIEW=TEXT, back).
 * Tests that open a screen binding the quote service call {@link #bindQuoteService()}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppHost.Device.class, shadows = {DrawnSurfaceView.class, DrawnTextureView.class})
public class AppHost {

    /** The app on a device: it has an ANDROID_ID (host.deviceId, else a random one per run) before the app is created. */
    public static class Device extends MBrokerApplication {
        @Override
        public void onCreate() {
            // The ID is written before super.onCreate so that anything the app reads while being
            // created already finds it. Without host.deviceId, it is 64 random bits printed in
            // hex.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                    System.getProperty("host.deviceId", new BigInteger(64, new SecureRandom()).toString(16)));
            super.onCreate();
        }
    }

    // Holds the MBkService built by the latest bindQuoteService. It is static so that it outlives
    // the test instance and the next bind can destroy it.
    private static MBkService bound;

    /**
     * Robolectric hands bindService's connection a null binder unless one is registered; a device gives the in-process
     * MBkService's. A device drops a connection's pending onServiceConnected once it is unbound, which Robolectric's
     * posted call does not: it is made within bindService, so a screen left before it ran (its fragment paused and
     * removed) is not handed the service.
     */
    public static MBkService bindQuoteService() {
        // Any service from an earlier bind is ended first, so at most one bound MBkService is
        // alive at a time.
        endQuoteService();
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate. The binder returned by onBind is then registered
        // for the service's component, so every bindService call from the app receives it.
        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MBkService.class),
                service.onBind(new Intent(app, MBkService.class)));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return bound = service;
    }

    /** The service an earlier test bound ends with that test's app, as with its process on a device. */
    public static void endQuoteService() {
        if (bound == null)
            return;
        try {
            // Reflection reaches the static field instance. Any reflective failure becomes an
            // IllegalStateException instead of being ignored.
            java.lang.reflect.Field config = renvaTra.BrokerConfig.class.getDeclaredField("instance");
            config.setAccessible(true);
            Object kept = config.get(null);   // its onDestroy would make a config on its own context
            bound.onDestroy();   // its quote thread would go on taking the packets of the one QuoteManager
            config.set(null, kept);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        bound = null;
    }

    public static void main(String[] args) {
        // Only the run method is requested, so the Robolectric runner and the class's @Config
        // apply to it. Each failure's trace is printed before the exit code is chosen.
        Result result = new JUnitCore().run(Request.method(AppHost.class, "run"));
        result.getFailures().forEach(f -> System.out.println("[host] the app stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);   // the app's own threads (quote connection) would keep the JVM up
    }

    /** An activity the host started: its controller, who started it, with which intent and request code. */
    static final class Shown {
        ActivityController<? extends Activity> c;
        Shown caller;
        Intent intent;
        /**
         * Holds -1 for a start without a result; otherwise it is the request code. finish answers
         * the caller only when this is 0 or above.
         */
        int request;
        /**
         * Records what the host has already done to this activity, so pause, stop and restart are
         * each sent once and in order.
         */
        boolean paused, stopped;
    }

    final Application app = RuntimeEnvironment.getApplication();
    // Holds the started activities from bottom to top; the last one is the foreground screen.
    final List<Shown> stack = new ArrayList<>();
    // Holds the started services, keyed by class name. run puts the bound MBkService here, so a
    // startService for that class reaches the same instance.
    final Map<String, Service> services = new HashMap<>();
    // Maps each activity to the last permission request already answered. The keys compare by
    // identity, so two activities are never merged by equals.
    final Map<Activity, Object> answered = new IdentityHashMap<>();
    final File out = new File(System.getProperty("host.out", "target/run"));
    ShadowActivity anyShadow;   // Robolectric's record of started activities is global; any activity's shadow reads it
    // screen is the current screen's name and file is its PNG name once one is chosen. printed is
    // the last line shoot printed, so a repeated identical shot prints nothing.
    String screen = "", file, printed;
    Activity screenActivity;
    Dialog screenDialog;
    Canvas frame;
    // Holds the time the screen last changed or background work was last seen; both the one-second
    // shot delay and the three-second wait for the user count from it.
    long quietSince;
    boolean shot;
    // screens numbers the PNG files and toasts counts the toasts already printed. startIds
    // supplies onStartCommand's start ids, and done is the index of the last host.do action read.
    int screens, toasts, startIds, done;

    @Test
    public void run() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // a device's clock reads the real time
        ShadowChoreographer.setPaused(true);   // frames come as that clock goes (else each frame moves it on)
        out.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // a device's storage
        String quoteHost = System.getProperty("host.quoteHost", "");
        if (!quoteHost.isEmpty()) {   // the run's routing: BrokerConfig's preferences
            app.getSharedPreferences("MBkServiceSettings", 0).edit().putString("KEY_QuoteHost", quoteHost).commit();
        }
        // The bound service is also registered as the started instance for its class.
        services.put(MBkService.class.getName(), bindQuoteService());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[host] launching " + launch.getComponent().getShortClassName());
        // A request code of -1 means the launcher start expects no result.
        Shown first = start(launch, -1);
        anyShadow = shadowOf(first.c.get());

        // The deadline is host.seconds from now, 120 when unset. last records when the looper was
        // last advanced.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.seconds", 120), last = System.currentTimeMillis();
        String why = "time limit";
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);   // background threads work and post back
            long now = System.currentTimeMillis();
            // Advances the looper by exactly the real time that passed. For example, a 20 ms sleep
            // that actually took 23 ms moves the clock 23 ms, so posted delays fire about when
            // they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            step();
            if (stack.isEmpty()) { why = "the app closed its last screen"; break; }
            frame();
            // Actions are read in order, host.do.1, host.do.2 and so on, one each time the app
            // waits. When the next one is missing, the run ends.
            if (waitsForUser()) {
                String action = System.getProperty("host.do." + ++done);
                if (action == null) { why = "the app waits for the user"; break; }
                System.out.println("[host] do " + action);
                if (!act(action)) { why = "nothing on the screen for " + action; break; }
                screen = "";   // the screen after the action: taken anew, shot once it settles
            }
        }
        if (!stack.isEmpty()) shoot();   // the last screen as it is now
        System.out.println("[host] ended (" + why + ") on " + screen + "; " + screens + " screens in " + out);
    }

    /** One round of what the system does between looper runs. */
    void step() {
        // Every start the app asked for since the last round is replayed through start with its
        // request code.
        for (ShadowActivity.IntentForResult r; (r = anyShadow.getNextStartedActivityForResult()) != null; ) {
            shadowOf(app).getNextStartedActivity();   // the same intent, in Robolectric's second list
            start(r.intent, r.requestCode);
        }
        // Services are started in the order the app asked for them.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) startService(s);
        // Walking from the top down lets finish remove entries from the stack without skipping
        // any.
        for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).c.get().isFinishing()) finish(stack.get(i));
        Shown top = top();
        if (top != null) answerPermissions(top);
        // Prints one line for each toast shown since the last round.
        for (int n = ShadowToast.shownToastCount(); toasts < n; toasts++) System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
        String now = screenName();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A new screen name restarts the settle timer and clears shot. While the AsyncTask pool
        // has active or queued work, or the main looper has pending work, the timer keeps
        // restarting. After one quiet second the screen is shot once.
        if (!now.equals(screen)) {
            if (!shot && !screen.isEmpty()) shoot();   // a screen left before it settled
            screen = now;
            screenActivity = top == null ? null : top.c.get();
            screenDialog = topDialog();
            file = null;
            shot = false;
            quietSince = System.currentTimeMillis();
        } else if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
            quietSince = System.currentTimeMillis();
        } else if (!shot && System.currentTimeMillis() - quietSince > 1000) {
            shoot();
        }
    }

    /** A frame, as a device draws one when a view asks (invalidate, postInvalidateOnAnimation): each shown window holding
     *  such a view is drawn, and with it what runs only then (computeScroll: a drawer's slide and its scrim). */
    void frame() {
        for (View root : windows()) {
            // Draws only windows that asked to be redrawn. Zero-sized windows are skipped, because
            // Bitmap.createBitmap rejects a width or height of 0.
            if (!root.isDirty() || root.getWidth() <= 0 || root.getHeight() <= 0) continue;
            // The canvas is kept between frames and replaced only when a window is wider or taller
            // than its bitmap.
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            }
            root.draw(frame);
        }
    }

    /** The shown windows, bottom to top: each started (not stopped) activity's, its dialogs' and the popups over them. */
    List<View> windows() {
        List<View> shown = new ArrayList<>();
        List<Object> tokens = new ArrayList<>();
        // Stopped activities' windows are left out. The tokens of the activities still shown start
        // the list of accepted owners.
        for (Shown s : stack) if (!s.stopped) tokens.add(s.c.get().getWindow().getAttributes().token);
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        // A root is kept only when its token is already in tokens. That list holds the shown
        // activities' window tokens plus the window tokens of every root kept so far, so a popup
        // is matched only if its owner was visited before it.
        for (String name : g.getViewRootNames()) {
            View root = g.getRootView(name);
            // Skips roots that are hidden and roots whose layout params are not window params.
            if (root == null || root.getVisibility() != View.VISIBLE || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
            if (!tokens.contains(((WindowManager.LayoutParams) root.getLayoutParams()).token)) continue;
            shown.add(root);
            tokens.add(root.getWindowToken());   // a popup's token is the window it drops from
        }
        return shown;
    }

    Shown top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    Shown start(Intent intent, int request) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return null;   // the system's prompt: answerPermissions
        // A null class means the intent resolves to no activity in this app.
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            System.out.println("[host] left to another app (none here): " + intent);
            Shown top = top();
            if (request >= 0 && top != null) {   // the user leaves that app's screen: the caller is answered RESULT_CANCELED
                top.c.pause();
                shadowOf(top.c.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
                top.c.resume();
            }
            return null;
        }
        int flags = intent.getFlags();
        for (Shown s : stack) {
            // CLEAR_TASK together with NEW_TASK finishes every activity on the stack. They stay in
            // the list until step sees isFinishing and calls finish for them.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) s.c.get().finish();
        }
        // CLEAR_TOP finds the topmost live instance of the class and finishes everything above it.
        // With SINGLE_TOP that instance receives the intent and no new activity is built. Without
        // SINGLE_TOP it is finished too, and a fresh one is built below.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).c.get().getClass() != cls || stack.get(i).c.get().isFinishing()) continue;
                for (int j = i + 1; j < stack.size(); j++) stack.get(j).c.get().finish();
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    stack.get(i).c.newIntent(intent);
                    return stack.get(i);
                }
                stack.get(i).c.get().finish();
                break;
            }
        }
        Shown top = top(), s = new Shown();
        // The old top is paused before the new activity is set up, and stopped only after the new
        // one has resumed, in the order a device uses.
        if (top != null && !top.paused) { top.c.pause(); top.paused = true; }
        s.caller = top;
        s.intent = intent;
        s.request = request;
        s.c = Robolectric.buildActivity(cls, intent);
        shadowOf(s.c.get()).setIsTaskRoot(stack.isEmpty());   // started in the task of the one below it
        s.c.setup();
        stack.add(s);
        System.out.println("[host] started " + cls.getSimpleName());
        if (top != null) { top.c.windowFocusChanged(false); top.c.stop(); top.stopped = true; }   // the top window takes the focus
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());   // its first frame lays the window out
        s.c.windowFocusChanged(true);
        return s;
    }

    @SuppressWarnings("unchecked")
    Class<? extends Activity> activityClass(Intent intent) {
        // An explicit component wins. Otherwise the intent is resolved, and the result is kept
        // only if it lies in this app's package, so an implicit intent handled by another app
        // yields null.
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r != null && app.getPackageName().equals(r.activityInfo.packageName)) name = r.activityInfo.name;
        }
        try {
            // The cast is unchecked. A class name that cannot be loaded also yields null, and
            // start treats that as another app.
            return name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The app finished s: the one below comes back (with s's result) if s was on top; s is destroyed. */
    void finish(Shown s) {
        // wasTop is read before the removal, because top() changes once s leaves the stack.
        boolean wasTop = s == top();
        stack.remove(s);
        // After the removal, the bottom activity becomes the task root.
        if (!stack.isEmpty()) shadowOf(stack.get(0).c.get()).setIsTaskRoot(true);
        // s is paused before its result is delivered and before the one below resumes.
        if (!s.paused) { s.c.pause(); s.paused = true; }
        Activity a = s.c.get();
        // A result goes only to a caller still on the stack and only for request codes of 0 or
        // above. For example, an activity started with request 5 that set RESULT_OK hands its
        // caller RESULT_OK and its result intent.
        if (s.request >= 0 && s.caller != null && stack.contains(s.caller)) {
            shadowOf(s.caller.c.get()).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        Shown back = top();
        // Only when the finished activity was on top does the one below come back: it is restarted
        // if it was stopped, then resumed and given the focus.
        if (wasTop && back != null && back.paused) {
            if (back.stopped) back.c.restart();
            back.c.resume();
            back.paused = back.stopped = false;
            back.c.windowFocusChanged(true);
        }
        // s is stopped only if it was not already, then destroyed in every case.
        if (!s.stopped) s.c.stop();
        s.c.destroy();
        System.out.println("[host] finished " + a.getClass().getSimpleName());
    }

    /** The system's permission prompt: nobody answers it here, so every permission not granted stays denied. */
    void answerPermissions(Shown top) {
        Activity a = top.c.get();
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        // Each request is answered once. answered holds the last request seen for each activity,
        // compared by identity, so a new request object gets its own answer.
        if (p == null || answered.get(a) == p) return;
        answered.put(a, p);
        int[] results = new int[p.requestedPermissions.length];
        // Each result is what checkSelfPermission reports now. Permissions granted beforehand come
        // back granted and all others come back denied.
        for (int i = 0; i < results.length; i++) results[i] = a.checkSelfPermission(p.requestedPermissions[i]);
        System.out.println("[host] " + a.getClass().getSimpleName() + " asks for " + String.join(", ", p.requestedPermissions)
                + ": answered as the device's grants stand (none asked of a user)");
        // The activity is paused around the callback, as it would be while the system prompt
        // covers it.
        top.c.pause();
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
        top.c.resume();
    }

    /** A started service runs in this process: one instance per class, each start handed to onStartCommand. */
    @SuppressWarnings("unchecked")
    void startService(Intent intent) {
        // An intent without a component maps to the empty name, which Class.forName cannot load,
        // so it is only reported.
        String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        try {
            // Keeps one instance per class: it is built and created on the first start and reused
            // afterwards.
            Service s = services.get(name);
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                services.put(name, s);
            }
            // startIds grows across all services, so every start gets a distinct id, beginning at
            // 1.
            s.onStartCommand(intent, 0, ++startIds);
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no service " + intent);
        }
    }

    /** The user's action on the top window: type:VIEW=TEXT, tap:TEXT (a view showing TEXT or with that id name), back. */
    boolean act(String action) {
        // A back action goes to the top dialog when there is one, otherwise to the activity.
        Activity a = top().c.get();
        Dialog d = topDialog();
        if (action.equals("back")) {
            if (d != null) d.onBackPressed(); else a.onBackPressed();
            return true;
        }
        // w is the window touches go to; scroll, drag and the view lookups all search inside it.
        View w = touched();
        if (action.startsWith("scroll:")) return scroll(find(w, action.substring(7)));
        if (action.startsWith("drag:")) {
            // drag:A=B splits at the first '='. Without one, the action fails.
            String[] ends = action.substring(5).split("=", 2);
            return ends.length == 2 && drag(find(w, ends[0]), find(w, ends[1]));
        }
        boolean type = action.startsWith("type:");
        // For type:VIEW=TEXT, name is the part before the first '=' and the text is everything
        // after it. For example, type:username=a=b types a=b into the view whose id name is
        // username.
        String what = action.substring(action.indexOf(':') + 1), name = type ? what.substring(0, what.indexOf('=')) : what;
        View v = find(w, name);
        for (View p : untouchedPopups(w)) if (v == null) v = find(p, name);   // a popup that takes no focus takes the touches inside it
        // A tap that finds no view first tries the toolbar overflow. Only when no dialog is up
        // does it try the options menu.
        if (!type && v == null && action.startsWith("tap:")) return tapOverflowItem(w, name) || (d == null && tapMenuItem(a, name));
        // Any other action prefix, or a view that was not found, returns false and ends the run.
        if (v == null || !(type || action.startsWith("tap:"))) return false;
        // The cast assumes the view found by id name or text is an EditText.
        if (type) ((EditText) v).setText(what.substring(name.length() + 1));
        else tap(v);
        return true;
    }

    /** An item of a toolbar's overflow, as a user reaches it: a tap on ⋮, then on the item in the popup it opens. */
    boolean tapOverflowItem(View w, String title) {
        // Finds the overflow button by its content description, which is appcompat's own string.
        View dots = find(w, app.getString(com.midero.wellaBex.R.string.abc_action_menu_overflow_description));
        if (dots == null) return false;
        tap(dots);
        View item = null;
        // Runs up to 60 frame delays, waiting for a new touch window that holds the title. While
        // touched() still returns w, the popup has not appeared yet.
        for (int i = 0; i < 60 && item == null; i++) {   // the popup opens on a later looper turn; its items show a few frames on
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            View popup = touched();
            item = popup == w ? null : find(popup, title);
        }
        if (item != null) tap(item);
        return item != null;
    }

    /** An item of the options menu's overflow (the three dots, then the item with that title). */
    static boolean tapMenuItem(Activity a, String title) {
        // Calls onMenuItemSelected for the options panel directly, without drawing the menu. Only
        // visible, enabled items whose title matches exactly are considered.
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled() && title.equals(String.valueOf(item.getTitle()))) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return true;
            }
        }
        return false;
    }

    /** The shown view on screen (not on a page scrolled away, nor under an open drawer) with that id name (or, to tap, that text). */
    static View find(View v, String name) {
        // An invisible or fully off-screen view ends the search of its whole branch, so children
        // of a hidden parent are never matched.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        if (name.equals(idName(v))) return v;
        if (v instanceof TextView && name.equals(((TextView) v).getText().toString().trim())) return v;
        if (name.equals(String.valueOf(v.getContentDescription()))) return v;   // an icon by its description (a toolbar action)
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            // While either drawer is visible, DrawerLayout children with NO_GRAVITY, the content,
            // are skipped. The drawers themselves are still searched.
            if (v instanceof DrawerLayout && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity == Gravity.NO_GRAVITY
                    && (((DrawerLayout) v).isDrawerVisible(GravityCompat.START) || ((DrawerLayout) v).isDrawerVisible(GravityCompat.END))) continue;   // under the drawer and its scrim
            View f = find(c, name);
            if (f != null) return f;
        }
        return null;
    }

    static String idName(View v) {
        try {
            // Shifting the id right by 24 keeps its top byte. NO_ID, -1, gives 255, so its lookup
            // is tried and throws; the catch below turns that into null.
            return v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());   // generated ids have no name
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A finger's tap (down, then up) at the middle of the view's part on screen, given to its window. */
    static void tap(View v) {
        // The global visible rect covers only the part of the view on screen, so a partly
        // scrolled-off view is tapped at the centre of what shows.
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        // The up event follows the down event by 60 ms of event time, short enough to count as a
        // tap rather than a long press.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    /** A finger's drag by two thirds of the nearest list, strip or page holding the view: up, or left if it scrolls sideways;
     *  held still before it lifts (no fling). */
    static boolean scroll(View v) {
        while (v != null && !v.canScrollVertically(1) && !v.canScrollHorizontally(1)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // The loop above climbs parents until one can scroll down or right. When none can, the
        // method returns false.
        if (v == null) return false;
        boolean up = v.canScrollVertically(1);
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        long t = SystemClock.uptimeMillis();
        // Vertical scrolling wins when both directions are possible. The finger starts and ends a
        // sixth in from the edges: a 600 px list with top 100 is dragged from y 600 to y 200, 400
        // px, which is two thirds of its height.
        float[] from = {up ? r.exactCenterX() : r.right - r.width() / 6f, up ? r.bottom - r.height() / 6f : r.exactCenterY()};
        float[] to = {up ? from[0] : r.left + r.width() / 6f, up ? r.top + r.height() / 6f : from[1]};
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
        }
        // A final move at 1000 ms, at the end point, holds the finger still. The velocity at lift
        // is then near zero, so no fling starts.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1040, MotionEvent.ACTION_UP, to[0], to[1], 0));
        return true;
    }

    /** A finger's press on one view, moved in steps onto the other and held there before it lifts (a drag and drop). */
    static boolean drag(View from, View to) {
        // If either view was not found, the drag fails.
        if (from == null || to == null) return false;
        Rect a = new Rect(), b = new Rect();
        from.getGlobalVisibleRect(a);
        to.getGlobalVisibleRect(b);
        long t = SystemClock.uptimeMillis();
        View root = from.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.exactCenterX(), a.exactCenterY(), 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, a.exactCenterX() + (b.exactCenterX() - a.exactCenterX()) * i / 10,
                    a.exactCenterY() + (b.exactCenterY() - a.exactCenterY()) * i / 10, 0));
        }
        // The finger lifts at 1040 ms, after ten 40 ms steps, so it rests on the target before
        // release.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1040, MotionEvent.ACTION_UP, b.exactCenterX(), b.exactCenterY(), 0));
        return true;
    }

    /** The app waits for the user: a screen with something to press, unchanged for 3 s with no background task running. */
    boolean waitsForUser() {
        // Requires both three seconds of quiet and something pressable in the touch window. A
        // screen showing only text keeps the loop running until the time limit.
        return System.currentTimeMillis() - quietSince > 3000 && pressable(touched());
    }

    /** The window a touch goes to: the top activity's top window that takes touches (its dialog, a focusable popup). */
    View touched() {
        // Walks the windows from the top down to the top dialog's or the activity's own window.
        // The first sub-window on the way with neither NOT_FOCUSABLE nor NOT_TOUCH_MODAL takes the
        // touch; otherwise the dialog's window takes it, else the activity's.
        Activity a = top().c.get();
        Dialog d = topDialog();
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View r = w.get(i);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) r.getLayoutParams();
            if (r == a.getWindow().getDecorView() || d != null && r == d.getWindow().getDecorView()) break;
            if (p.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && p.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                    && (p.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) return r;
        }
        return window(a, d);
    }

    /** The popups over the window w that take no focus (an AutoCompleteTextView's drop-down), top first: a touch inside one goes to it. */
    List<View> untouchedPopups(View w) {
        // Scans only the windows above w, stopping at w. Sub-windows that are not focusable but
        // are touchable are collected, topmost first.
        List<View> found = new ArrayList<>(), shown = windows();
        for (int i = shown.size() - 1; i >= 0 && shown.get(i) != w; i--) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) shown.get(i).getLayoutParams();
            if (p.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && p.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                    && (p.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0 && (p.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) found.add(shown.get(i));
        }
        return found;
    }

    static boolean pressable(View v) {
        // A hidden view ends its branch. An enabled view that is clickable, or any enabled
        // EditText, counts, and children are searched depth-first.
        if (!v.isShown()) return false;
        if (v.isEnabled() && (v.isClickable() || v instanceof EditText)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (pressable(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** The top activity's dialog: a dialog of an activity that is gone went with its window. */
    Dialog topDialog() {
        // Shown dialogs are scanned newest first. Each dialog's context is unwrapped down to an
        // Activity, and the dialog counts if it is showing and is tied either to no activity or to
        // the top one.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && top() != null; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && (!(c instanceof Activity) || c == top().c.get())) return shown.get(i);
        }
        return null;
    }

    static View window(Activity a, Dialog d) {
        return d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** Activity, its shown fragments, and the dialog over it: LoginActivity[LoginFragment]+WarnDialog. */
    String screenName() {
        Shown top = top();
        if (top == null) return "";
        Activity a = top.c.get();
        StringBuilder s = new StringBuilder(a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            // Only the visible top-level fragments of the support manager are named, not their
            // children.
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (f.isVisible()) names.add(f.getClass().getSimpleName());
            if (!names.isEmpty()) s.append('[').append(String.join(",", names)).append(']');
        }
        Dialog d = topDialog();
        if (d != null) s.append('+').append(d.getClass().getSimpleName());
        return s.toString();
    }

    /** Draws the activity's window and the dialog over it (dimmed behind, centred) into NN_Name.png, and prints its texts. */
    void shoot() {
        // shot is set first, so even an attempt skipped for zero size is not retried by step.
        shot = true;
        // Uses the activity captured when the screen changed, not the current top, so a screen
        // left before it settled is still drawn.
        View root = screenActivity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        Dialog d = screenDialog;
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        // The file name is fixed on the first shot of a screen and reused for later shots of it.
        // For example, the third screen, LoginActivity[LoginFragment]+WarnDialog, becomes
        // 03_LoginActivity_LoginFragment_+WarnDialog.png.
        if (file == null) file = String.format("%02d_%s.png", ++screens, screen.replaceAll("[^A-Za-z0-9_+-]", "_"));
        String saved = file;
        try {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            root.draw(canvas);
            if (d != null) {
                View dv = d.getWindow().getDecorView();
                texts.add("|| dialog:");
                texts(dv, texts);
                // The dim is drawn as black with alpha of 255 times the window's dimAmount, so 0.6
                // gives 153. The dialog is then drawn centred.
                canvas.drawARGB((int) (255 * d.getWindow().getAttributes().dimAmount), 0, 0, 0);
                canvas.save();
                canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
            for (View pv : windows()) {   // popups, where they were placed
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) pv.getLayoutParams();
                if (p.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW || p.type > WindowManager.LayoutParams.LAST_SUB_WINDOW) continue;
                texts.add("|| popup:");
                texts(pv, texts);
                Rect at = new Rect();
                // Gravity.apply places each popup inside the bitmap's bounds, using its gravity
                // and its x and y offsets.
                Gravity.apply(p.gravity, pv.getWidth(), pv.getHeight(), new Rect(0, 0, b.getWidth(), b.getHeight()), p.x, p.y, at);
                canvas.save();
                canvas.translate(at.left, at.top);
                pv.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream o = new FileOutputStream(new File(out, file))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        } catch (Exception e) {
            saved += " (not saved: " + e + ")";
        }
        String line = "[host] screen " + screen + " -> " + saved + "\n[host]   texts: " + (texts.isEmpty() ? "(none)" : String.join(" | ", texts));
        if (!line.equals(printed)) System.out.println(line);
        printed = line;
    }

    /** Shown texts; an empty field by its hint, in angle brackets. */
    static void texts(View v, List<String> into) {
        // Hidden views are skipped together with their subtrees. Runs of whitespace collapse to
        // one space, so a text with a line break between two words prints as one line.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString().trim();
            if (s.isEmpty() && t instanceof EditText && t.getHint() != null) s = "<" + t.getHint() + ">";
            if (!s.isEmpty()) into.add(s.replaceAll("\\s+", " "));
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
    }
}
