/*
 * Plays a script of user actions against the app's launcher activity under Robolectric and writes
 * a numbered text description and PNG images of the screen after each action. run copies the data
 * folder in, opens the first activity, then for each script line calls act followed by snapshot.
 * snapshot lets a frame pass, calls follow to open or close activities, then describes and draws
 * the windows. A stack of activity controllers tracks which activity is current. Windows are
 * collected and ordered by roots, placed by origin and hit by windowAt. The paused choreographer
 * means the app's clock moves only through advance, frame and idle.
 */
package com.sysalin.bgnjonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.QueuedWork;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): runs the app's launcher activity as Android would on a landscape phone,
 * plays the user's actions from the script file bgnj.script and writes what shows after each one to
 * bgnj.out. The app's data folder is copied from bgnj.data before the start and back after the end.
 * Not a test: surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-normal-long-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * URLs with this prefix are read from the app's assets in page, with the prefix cut off to
     * give the asset path.
     */
    private static final String ASSETS = "file:///android_asset/";
    private Application app;
    /**
     * Controllers of the started activities, top at the head (push and peek); follow pops finished
     * ones but never the bottom one.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The latest activity the app started for a result; a "result" action answers it and clears
     * it.
     */
    private ShadowActivity.IntentForResult forResult;
    /**
     * step numbers the output files 00, 01 and so on; toasts counts the toasts already reported,
     * so describe lists only newer ones.
     */
    private int step, toasts;

    /**
     * Run as a JUnit test so the Robolectric runner builds the app's environment with the
     * configured screen and native graphics.
     */
    @Test
    public void run() throws Exception {
        // Windows lay out and draw in display frames as on Android (ViewRootImpl at the frame time, so view
        // animations run and end), and frames come only as the app's clock runs.
        ShadowView.setUseRealDrawTraversals(true);
        // With the choreographer paused, frames come only as advance moves the main looper's
        // clock.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // The bgnj.data, bgnj.out and bgnj.script system properties must be set.
        Path data = Path.of(System.getProperty("bgnj.data")), appData = app.getDataDir().toPath();
        Files.createDirectories(Path.of(System.getProperty("bgnj.out")));
        // Created first because copy walks this folder, and Files.walk fails on a path that does
        // not exist.
        Files.createDirectories(data);
        // The app's data folder is filled before its activity is created, so the app reads the
        // saved state at start.
        copy(data, appData);
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // When no launch intent resolves, the class BgMain in the app's package is opened with a
        // null intent.
        String name = start != null ? start.getComponent().getClassName() : app.getPackageName() + ".BgMain";
        open(name, start);
        // The finally block stops the activity and copies the data back even when an action
        // throws.
        try {
            snapshot("start");
            // One action per line: a verb, then its argument after one or more spaces; blank lines
            // and lines starting with # are skipped.
            for (String line : Files.readAllLines(Path.of(System.getProperty("bgnj.script")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    // For example "tap 100 200 0.5" gives verb "tap" and argument "100 200 0.5"; a
                    // lone "back" gives an empty argument.
                    act(line.split(" +", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
                } finally {
                    // In finally, so the output of a failing action is still written.
                    snapshot(line);
                }
            }
        } finally {
            // Only the top activity needs stopping here, because open already stopped every
            // activity below it; stopping lets the app save its state.
            stack.peek().pause().stop();
            if (activity().isFinishing()) stack.peek().destroy();
            // idle runs what the stop posted; QueuedWork.waitToFinish then waits for pending
            // SharedPreferences writes to reach the disk before the copy.
            idle();
            QueuedWork.waitToFinish();
            try (Stream<Path> old = Files.walk(data)) {
                // Reverse path order puts children before their parents, so files and folders are
                // deleted deepest first; the folder itself stays. Files the app removed are
                // therefore also gone afterwards.
                old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(data)).forEach(p -> p.toFile().delete());
            }
            copy(appData, data);
        }
    }

    /** Starts an activity of the app over the current one, which pauses, and stops once the new one shows. */
    private void open(String name, Intent intent) throws ClassNotFoundException {
        // Android's order: the old activity pauses, the new one is created and resumed, then the
        // old one stops.
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        // One frame lets the new window lay out and draw before it is pushed and the old one
        // stops.
        frame();
        stack.push(next.windowFocusChanged(true));
        // The hidden decor makes roots, which keeps only shown windows, skip the stopped activity
        // when drawing and touching.
        if (below != null) below.stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    private Activity activity() {
        return stack.peek().get();
    }

    /** Android's part after an action: the app's own activities that it started run, finished ones hand back. */
    private String follow() throws ClassNotFoundException {
        StringBuilder intents = new StringBuilder();
        // Drains every activity start the app asked for; each is listed in the output, and only
        // those that resolve to this app's own package are opened.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.append("intent ").append(intent).append(' ').append(intent.getExtras()).append('\n');
            ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
            if (info != null && info.packageName.equals(app.getPackageName())) open(info.name, intent);
        }
        // Finished activities are popped while more than one remains; the one below is shown,
        // restarted, resumed and focused before the finished one stops and is destroyed. A
        // finishing bottom activity stays, so describe can report it closed.
        while (stack.size() > 1 && activity().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop().pause();
            activity().getWindow().getDecorView().setVisibility(View.VISIBLE);
            stack.peek().restart().resume().windowFocusChanged(true);
            done.stop().destroy();
        }
        // Read from the activity now on top; when several started for a result, only the last is
        // kept.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity()).getNextStartedActivityForResult()) != null; ) {
            forResult = next;
        }
        idle();
        return intents.toString();
    }

    private void act(String verb, String arg) throws Exception {
        // Words of the argument: for tap "X Y [SECONDS]" (hold 0.05 s when left out); for result
        // "CODE key=value ...".
        String[] a = arg.split(" +");
        switch (verb) {
            case "tap":
                tap(Float.parseFloat(a[0]), Float.parseFloat(a[1]), a.length > 2 ? Double.parseDouble(a[2]) : 0.05);
                break;
            case "click":
                click(arg);
                break;
            case "swipe":
                swipe(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]));
                break;
            case "link":
                link(arg);
                break;
            case "type":
                // The focused view is looked up in the topmost window, so typing goes into a
                // dialog's field when a dialog is on top.
                View focus = top().findFocus();
                if (!(focus instanceof EditText)) throw new IllegalStateException("type: no EditText has the focus");
                EditText edit = (EditText) focus;
                // The typed text replaces the selection whichever end comes first, so a selection
                // 7..3 replaces 3..7; a caret at 5 inserts at 5, and -1 (no selection) becomes 0,
                // inserting at the start.
                int from = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
                edit.getText().replace(from, Math.max(from, Math.max(edit.getSelectionStart(), edit.getSelectionEnd())), arg);
                break;
            case "back":
                View root = top();
                // Down then up on the topmost window's root, so an open dialog gets the key before
                // the activity.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                waitFor(null, Double.parseDouble(arg));
                break;
            case "waitfor":
                // The text is everything before the last space, so it may hold spaces: "waitfor
                // Your turn 5" waits up to 5 s for "Your turn".
                int cut = arg.lastIndexOf(' ');
                if (cut < 0) throw new IllegalArgumentException("waitfor TEXT SECONDS");
                waitFor(arg.substring(0, cut), Double.parseDouble(arg.substring(cut + 1)));
                break;
            case "result":
                if (forResult == null) throw new IllegalStateException("result: the app started no activity for a result");
                Intent data = new Intent();
                // Values of the form [a,b] become a string list, whole numbers an int and anything
                // else a string; for example "result OK n=3 names=[x,y]".
                for (String kv : Arrays.copyOfRange(a, 1, a.length)) {
                    String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
                    if (value.startsWith("[") && value.endsWith("]")) {
                        data.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(","))));
                    } else if (value.matches("-?\\d+")) {
                        data.putExtra(key, Integer.parseInt(value));
                    } else {
                        data.putExtra(key, value);
                    }
                }
                // OK and CANCELED map to Activity's constants; any other code must be an integer.
                int code = a[0].equals("OK") ? Activity.RESULT_OK : a[0].equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(a[0]);
                // Handed to the top activity's onActivityResult with the stored request intent,
                // which carries the request code; clearing forResult makes a second answer fail.
                shadowOf(activity()).receiveResult(forResult.intent, code, data);
                forResult = null;
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + verb + " " + arg);
        }
        // Runs what the action posted without moving the clock.
        idle();
    }

    /** A finger down at screen pixel (x, y) for the given seconds, then up, on the window that takes it. */
    private void tap(float x, float y, double hold) {
        View target = windowAt(x, y);
        // Screen pixels become window coordinates by subtracting the window's origin.
        int[] at = origin(target);
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
        // The hold runs on the app's clock, so long-press timers see it; the last 100 ms let click
        // handlers post and run.
        advance((long) (hold * 1000));
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
        advance(100);
    }

    /** The topmost window that takes a touch at screen pixel (x, y); a dialog's takes every touch. */
    private View windowAt(float x, float y) {
        View target = null;
        for (View root : roots()) {
            int[] at = origin(root);
            // With && binding tighter than ||, a window matches when the point is inside it or
            // when it is modal. Roots come bottom first, so the last match is the topmost.
            if (x >= at[0] && y >= at[1] && x < at[0] + root.getWidth() && y < at[1] + root.getHeight() || modal(root)) target = root;
        }
        return target;
    }

    /** A finger drawn from (x1, y1) to (x2, y2) in half a second, on the window that takes the start point. */
    private void swipe(float x1, float y1, float x2, float y2) {
        View target = windowAt(x1, y1);
        int[] at = origin(target);
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1 - at[0], y1 - at[1], 0));
        // Ten 50 ms steps, the tenth being the up; from (100,200) to (300,200) the moves pass x
        // 120, 140 ... and the up is at 300. The following second lets a fling settle.
        for (int i = 1; i <= 10; i++) {
            advance(50);
            target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x1 - at[0] + (x2 - x1) * i / 10, y1 - at[1] + (y2 - y1) * i / 10, 0));
        }
        advance(1000);
    }

    /** Follows the link with this text (the Nth such with " #N") on a page in the topmost window, as a tap on it would: the page's client decides. */
    private void link(String text) {
        // "Rules #2" gives text "Rules" and nth 2; without the suffix nth is 1.
        int cut = text.matches(".* #\\d+") ? text.lastIndexOf(" #") : text.length();
        int nth = cut < text.length() ? Integer.parseInt(text.substring(cut + 2)) : 1;
        text = text.substring(0, cut);
        for (View v : views(top(), new ArrayList<>())) {
            if (!(v instanceof WebView)) continue;
            ShadowWebView web = shadowOf((WebView) v);
            String html = loadedData(web);
            // Anchors with a quoted href in the loaded page data; a page loaded by URL gives null
            // data and therefore no links.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>").matcher(html == null ? "" : html);
            while (m.find()) {
                // The link text is rendered from its HTML and trimmed to compare with the shown
                // text. nth counts down over matches in every WebView of the window in order, so
                // #2 takes the second.
                if (!Html.fromHtml(m.group(2), Html.FROM_HTML_MODE_COMPACT).toString().trim().equals(text) || --nth > 0) continue;
                // The page's client can take the URL by returning true; otherwise, or with no
                // client, the WebView loads it.
                if (web.getWebViewClient() == null || !web.getWebViewClient().shouldOverrideUrlLoading((WebView) v, m.group(1))) ((WebView) v).loadUrl(m.group(1));
                return;
            }
        }
        throw new IllegalStateException("link: no page shows a link \"" + text + "\"");
    }

    /** Whether the window takes every touch, also those outside it (a dialog's does). */
    private static boolean modal(View root) {
        int flags = params(root).flags;
        // Modal when neither FLAG_NOT_TOUCH_MODAL nor FLAG_NOT_FOCUSABLE is set.
        return (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
    }

    /** Clicks the visible view with this text in the topmost window that has one and a finger can reach. */
    private void click(String text) {
        List<View> roots = roots();
        // Windows are searched from the top down, and a lower window only while the one above it
        // is not modal. With an activity under a modal dialog, only the dialog is searched.
        for (int i = roots.size() - 1; i >= 0 && (i == roots.size() - 1 || !modal(roots.get(i + 1))); i--) {
            for (View v : views(roots.get(i), new ArrayList<>())) {
                if (!text.equals(text(v))) continue;
                // From the view that shows the text, up through its parents: an item of an
                // AdapterView gets an item click at its position, otherwise the first clickable
                // view clicks. A disabled one swallows it, as a tap would.
                for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int position = list.getPositionForView(v);
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                        return;
                    } else if (v.isClickable()) {
                        if (v.isEnabled()) v.performClick();
                        return;
                    }
                }
            }
        }
        throw new IllegalStateException("click: nothing shows the text \"" + text + "\"");
    }

    /** Runs the app for the given seconds of its clock and of real time (the relay is real), or until the text shows. */
    private void waitFor(String text, double seconds) throws InterruptedException {
        // With no text the loop runs until the time is up; with a text, describe is checked before
        // each 100 ms step, and the wait throws once the time passes without it.
        for (long end = SystemClock.uptimeMillis() + (long) (seconds * 1000); text == null || !describe().contains(text); ) {
            if (SystemClock.uptimeMillis() >= end) {
                if (text == null) return;
                throw new IllegalStateException("waitfor: \"" + text + "\" did not show within " + seconds + " s");
            }
            // Real sleep as well as the app's clock, so threads outside the main looper, such as
            // the relay, get time to answer.
            Thread.sleep(100);
            advance(100);
        }
    }

    private void advance(long millis) {
        for (long end = SystemClock.uptimeMillis() + millis, now; (now = SystemClock.uptimeMillis()) < end; ) {
            // Steps no longer than one frame delay let each due frame run in between; with a 16 ms
            // delay, 100 ms goes as six steps of 16 ms and one of 4.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(end - now, ShadowChoreographer.getFrameDelay().toMillis())));
        }
    }

    /** Lets one display frame pass: the windows lay out and draw. */
    private void frame() {
        advance(ShadowChoreographer.getFrameDelay().toMillis());
    }

    private void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The visible windows, bottom first, as the window manager stacks them: by activity, each with its own window
     * under the windows added over it (dialogs, a later one higher); a panel (popup, menu) right over its parent
     * window; system windows on top.
     */
    private List<View> roots() {
        // Only root views that are shown and have a width, which leaves out stopped activities and
        // windows not yet laid out.
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.isShown() && root.getWidth() > 0) roots.add(root);
        }
        List<View> added = new ArrayList<>(roots);
        List<Object> activities = new ArrayList<>();
        // The stack iterates top first, so adding at index 0 gives the activity tokens bottom
        // first.
        stack.forEach(c -> activities.add(0, c.get().getWindow().getAttributes().token));
        // A sub-window (panel) maps to the root whose window token is the panel's token, so it
        // sorts with its parent; any other window maps to itself.
        Function<View, View> parent = r -> params(r).type < WindowManager.LayoutParams.FIRST_SUB_WINDOW || params(r).type > WindowManager.LayoutParams.LAST_SUB_WINDOW
                ? r : added.stream().filter(p -> p.getWindowToken() == params(r).token).findFirst().orElse(r);
        // Key: system windows last; otherwise activity index times 2, plus 1 for windows other
        // than the activity's own. Activity 0's window is 0, its dialog 1, activity 1's window 2.
        // A token of no activity gives -2 or -1 and sorts lowest. Ties follow the parent's add
        // order, then the window's own.
        roots.sort(Comparator.comparingInt((View r) -> params(parent.apply(r)).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? Integer.MAX_VALUE
                : activities.indexOf(params(parent.apply(r)).token) * 2 + (params(parent.apply(r)).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1))
                .thenComparingInt(r -> added.indexOf(parent.apply(r))).thenComparingInt(added::indexOf));
        return roots;
    }

    private static WindowManager.LayoutParams params(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    /** Where the window stands on the screen, placed by its gravity as the window manager would. */
    private int[] origin(View root) {
        WindowManager.LayoutParams params = params(root);
        // Windows are placed within the top activity's decor, taken as the screen.
        View screen = activity().getWindow().getDecorView();
        Rect at = new Rect();
        // A 400×200 centered dialog on a 1280×720 screen gives left 440, top 260.
        Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()), params.x, params.y, at);
        return new int[] {at.left, at.top};
    }

    private View top() {
        List<View> roots = roots();
        // Falls back to the activity's decor when no window is shown yet.
        return roots.isEmpty() ? activity().getWindow().getDecorView() : roots.get(roots.size() - 1);
    }

    private static List<View> views(View v, List<View> into) {
        // Pre-order list of shown views; a hidden view's whole subtree is skipped.
        if (!v.isShown()) return into;
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    private static String text(View v) {
        // Views other than TextViews are matched by their content description; none gives an empty
        // string.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        return text == null ? "" : text.toString();
    }

    /** What shows: the windows' views with their screen rectangles, the open dialog, toasts since the last action. */
    private String describe() {
        // The closed line tells that the bottom activity finished, since follow never pops it.
        StringBuilder out = new StringBuilder(activity().isFinishing() ? "closed: the app's last activity finished\n" : "");
        int[] at = new int[2];
        for (View root : roots()) {
            int[] origin = origin(root);
            out.append("window ").append(params(root).getTitle()).append('\n');
            for (View v : views(root, new ArrayList<>())) {
                // The location in the window plus the window's origin gives screen pixels,
                // matching the coordinates tap and swipe take.
                v.getLocationInWindow(at);
                at[0] += origin[0];
                at[1] += origin[1];
                String name = v.getClass().getName();
                out.append("  ").append(name.substring(name.lastIndexOf('.') + 1)).append(" \"").append(text(v))
                        .append("\" [").append(at[0]).append(',').append(at[1]).append("][").append(at[0] + v.getWidth())
                        .append(',').append(at[1] + v.getHeight()).append("]\n");
                if (v instanceof WebView) out.append("    page ").append(page(shadowOf((WebView) v))).append('\n');
            }
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog \"").append(shadowOf(dialog).getTitle()).append('"');
            if (dialog instanceof AlertDialog) {
                out.append(" message \"").append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                    View button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.isShown()) out.append(" button \"").append(text(button)).append('"');
                }
            }
            out.append('\n');
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Only toasts shown since the last snapshot, counted by the toasts field.
        for (Toast toast : shown.subList(toasts, shown.size())) {
            // Robolectric's shadow keeps a text toast's message in a field named "text"; a toast
            // with its own view is shown as that view's non-empty texts joined by spaces.
            Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
            out.append("toast \"").append(text != null ? text : toast.getView() != null ? views(toast.getView(), new ArrayList<>()).stream()
                    .map(Launcher::text).filter(t -> !t.isEmpty()).reduce((x, y) -> x + " " + y).orElse("") : "").append("\"\n");
        }
        return out.toString();
    }

    /** The page data the WebView loaded last, or null when it loaded a URL. */
    private static String loadedData(ShadowWebView web) {
        // Data from loadDataWithBaseURL wins over data from loadData.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
    }

    /** What a WebView shows: the data it loaded, or the URL it loaded with a bundled page's text, tags stripped. */
    private String page(ShadowWebView web) {
        String data = loadedData(web), url = data == null ? web.getLastLoadedUrl() : null, html = data;
        if (url != null && url.startsWith(ASSETS)) {
            // Only asset pages are read; other URLs and missing assets show the URL with empty
            // text.
            try (InputStream in = app.getAssets().open(url.substring(ASSETS.length()))) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // no such page: the URL alone
            }
        }
        // Head, style and script elements are removed first so their content does not become text;
        // the backreference closes the same tag that opened. Whitespace is collapsed and the text
        // cut at 600 characters.
        String text = html == null ? "" : Html.fromHtml(html.replaceAll("(?is)<(head|style|script)\\b.*?</\\1\\s*>", " "), Html.FROM_HTML_MODE_COMPACT)
                .toString().replaceAll("\\s+", " ").trim();
        return (url != null ? url + " \"" : "\"") + (text.length() > 600 ? text.substring(0, 600) + "..." : text) + '"';
    }

    /** Writes NN-screen.png, NN-dialog.png when a dialog is open, and NN.txt. */
    private void snapshot(String action) throws Exception {
        // A frame first, so the action's changes are laid out and drawn.
        frame();
        String base = System.getProperty("bgnj.out") + File.separator + String.format("%02d", step++);
        // follow runs before describe, so activities the action opened or finished are already
        // reflected; its intent lines go at the end of the text.
        String intents = follow();
        Files.write(Path.of(base + ".txt"), ("action " + action + "\n" + describe() + intents).getBytes(StandardCharsets.UTF_8));
        // Counted after describe, so the next snapshot reports only later toasts.
        toasts = shadowOf(app).getShownToasts().size();
        Bitmap bitmap = blank(activity().getWindow().getDecorView());
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = roots();
        // The window manager dims once, under the topmost window that asks for it.
        View dim = roots.stream().filter(r -> (params(r).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0).reduce((x, y) -> y).orElse(null);
        for (View root : roots) {
            // The dim is painted once, over everything drawn so far and under the window that asks
            // for it; a dimAmount of 0.6 gives alpha 153.
            if (root == dim) canvas.drawARGB((int) (params(root).dimAmount * 255), 0, 0, 0);
            int[] at = origin(root);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        png(bitmap, base + "-screen.png");
        Dialog dialog = dialog();
        if (dialog != null) {
            // The dialog is drawn again at its own size, apart from the screen image.
            bitmap = blank(dialog.getWindow().getDecorView());
            dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
            png(bitmap, base + "-dialog.png");
        }
    }

    /** The open dialog: the showing dialog whose window is the topmost. */
    private Dialog dialog() {
        List<View> roots = roots();
        // Among dialogs still showing and shown as windows, the one highest in the window order.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && roots.contains(d.getWindow().getDecorView()))
                .max(Comparator.comparingInt(d -> roots.indexOf(d.getWindow().getDecorView()))).orElse(null);
    }

    private static Bitmap blank(View window) {
        // At least 1×1, because Bitmap.createBitmap rejects a zero width or height.
        return Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
    }

    private static void png(Bitmap bitmap, String file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk is pre-order, so each folder is created before its files are copied into
            // it; existing files are replaced and files only in the target stay.
            for (Path p : (Iterable<Path>) files::iterator) {
                // The relative part goes through a string so paths of different file systems can
                // be joined; /x/data/shared_prefs/a.xml becomes to/shared_prefs/a.xml.
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
