/*
 * Drives the app from text commands while modelling its back stack. launch pushes a Screen for
 * each activity the app starts. follow pops the ones that finish and delivers their results to the
 * screen below. settle repeats looper idling, Waiter.settle and follow until chains of requests
 * and new screens have run. roots, all, collect and find turn the shown windows into an ordered
 * list of visible views, which tap, type and call search and print writes out. stack is the state
 * they all share, and top() and print require it to be non-empty.
 */
package com.telralor.game.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.MainActivity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part when the app is started by hand: starts the backend stand-in on a free local
 * port and points the app at it, runs MainActivity in Robolectric, reads
 * commands (standard input, or the file named by the host.commands property) and prints the
 * screen after each. Started by Launch; not a test (surefire does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * One back-stack entry: the controller drives the lifecycle, and the intent and request code
     * are kept so a finished screen's result can reach the one below; a negative request code
     * means no result is wanted.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * The last element is the top screen; run stops as soon as the stack empties, because top()
     * would throw on an empty list.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * The toast already printed, so print reports each new toast once.
     */
    private Toast shownToast;
    /**
     * Wall time of the previous command, used to move the app's clock on by the real time that
     * passed.
     */
    private long lastCommand = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        String file = System.getProperty("host.commands");
        // An unset or empty property reads commands from standard input.
        InputStream source = file == null || file.isEmpty() ? System.in : new FileInputStream(file);
        BufferedReader in = new BufferedReader(new InputStreamReader(source, StandardCharsets.UTF_8));
        // Port 0 lets the backend choose a free port, and its return value is appended; BASE_URL
        // is set before launch so the first screen's requests already go there.
        ApiRequest.BASE_URL = "http://localhost:" + Backend.start(0);
        // Request code -1 so the first screen's finish delivers no result.
        launch(new Intent(Intent.ACTION_MAIN).setClassName("com.telralor.game.coinmarket",
                MainActivity.class.getName()), -1);
        settle();
        print();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without echo or clock movement.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit") || stack.isEmpty()) {
                break;
            }
            long now = System.currentTimeMillis();
            // Moves the clock on by the real gap since the last command, capped at one minute, so
            // timers run as in use: a command 5 s after the last idles 5000 ms, one after 3
            // minutes only 60000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - lastCommand, 60000)));
            lastCommand = now;
            // A failing command, e.g. a missing argument or a bad number, only prints a line;
            // settle and print still run.
            try {
                exec(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            if (stack.isEmpty()) {
                System.out.println("(the app closed)");
                break;
            }
            print();
        }
    }

    private void exec(String line) throws Exception {
        String[] words = line.split("\\s+");
        // rest keeps the words after the command with their inner spaces, so "tap Sign in" looks
        // for the text "Sign in".
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            // Does nothing itself; the print after every command shows the screen.
            case "show":
                break;
            case "back": {
                // The back key goes to a shown dialog first; a cancelable one closes.
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                // Newest dialog first; only the top shown dialog receives back, and the activity
                // does not.
                for (int i = dialogs.size() - 1; i >= 0; i--) {
                    if (dialogs.get(i).isShowing()) {
                        dialogs.get(i).onBackPressed();
                        return;
                    }
                }
                // With no dialog shown the top activity gets back; if it finishes, follow removes
                // it during settle.
                top().onBackPressed();
                break;
            }
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "tap": {
                int nth = 1;
                // A last number counts as the index only when at least two words follow "tap", so
                // "tap 3" looks for the text "3" while "tap Buy 2" taps the second view matching
                // "Buy".
                if (words.length > 2 && words[words.length - 1].matches("\\d+")) {
                    nth = Integer.parseInt(words[words.length - 1]);
                    rest = rest.substring(0, rest.lastIndexOf(' ')).trim();
                }
                List<View> found = find(rest);
                // nth is 1-based; too few matches print instead of failing.
                if (found.size() < nth) {
                    System.out.println("! nothing to tap: " + rest);
                } else {
                    click(found.get(nth - 1));
                }
                break;
            }
            case "type": {
                List<View> found = find(words[1]);
                // The target is one word and everything after it is the text, so "type phone 138
                // 000" puts "138 000" in the field named phone; only the first match is set.
                String text = rest.substring(words[1].length()).trim();
                if (found.isEmpty() || !(found.get(0) instanceof TextView)) {
                    System.out.println("! no text field: " + words[1]);
                } else {
                    ((TextView) found.get(0)).setText(text);
                }
                break;
            }
            case "open": {
                // Extras are key=value strings or key:i=number ints: "id:i=7 tab=news" puts int 7
                // under "id" and "news" under "tab", and a bare key gets "". Started from the top
                // activity so follow picks it up during settle.
                Intent intent = CommonFragmentActivity.createIntent(top(), words[1]);
                for (int i = 2; i < words.length; i++) {
                    String[] kv = words[i].split("=", 2);
                    if (kv[0].endsWith(":i")) {
                        intent.putExtra(kv[0].substring(0, kv[0].length() - 2), Integer.parseInt(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                }
                top().startActivity(intent);
                break;
            }
            case "pull":
                // Without an id the first visible view that has the public no-argument method
                // pullDown or pullUp is used.
                call(words.length > 2 ? words[2] : null, words[1].equals("up") ? "pullUp" : "pullDown", null);
                break;
            case "call":
                call(words[1], words[2], words.length > 3 ? Integer.valueOf(words[3]) : null);
                break;
            default:
                System.out.println("! commands: show, tap <id|text> [n], type <id> <text>, back, "
                        + "open <fragment class> [key=value|key:i=number ...], pull down|up [id], "
                        + "call <id> <method> [int], wait <ms>, quit");
        }
    }

    /** Calls a public method of the first shown view with that id, or of the first that has it. */
    private void call(String id, String method, Integer arg) throws Exception {
        // Views are tried in all()'s order, upper windows first, until one has a public method of
        // that name and signature; an exception thrown by the method itself is not caught here and
        // reaches run.
        for (View v : id == null ? all() : find(id)) {
            try {
                if (arg == null) {
                    v.getClass().getMethod(method).invoke(v);
                } else {
                    v.getClass().getMethod(method, int.class).invoke(v, arg);
                }
                return;
            } catch (NoSuchMethodException e) {
                // not this view
            }
        }
        System.out.println("! no view with " + method);
    }

    private void click(View view) {
        // Walks up from the view: a row inside an AdapterView gets an item click at its adapter
        // position, otherwise the first clickable ancestor is clicked, or reported if disabled.
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                if (v.isEnabled()) {
                    v.performClick();
                } else {
                    System.out.println("! disabled");
                }
                return;
            }
            // The window root's parent is not a View, so the walk ends there.
            v = parent instanceof View ? (View) parent : null;
        }
        System.out.println("! not tappable");
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The windows the user sees: the top activity's and the dialogs and popups above it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<View> hidden = new ArrayList<>();
        // Activities below the top are stopped, not destroyed, so their decor views stay in the
        // window list and are excluded by identity.
        for (int i = 0; i < stack.size() - 1; i++) {
            hidden.add(stack.get(i).controller.get().getWindow().getDecorView());
        }
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // isShown drops windows that are attached but hidden, such as a dismissed dialog's.
            if (root.isShown() && !hidden.contains(root)) {
                roots.add(root);
            }
        }
        return roots;
    }

    private List<View> all() {
        List<View> views = new ArrayList<>();
        List<View> roots = roots();
        // Last root first, so views in dialogs and popups come before the activity's; find and
        // call therefore prefer the upper window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            collect(roots.get(i), views);
        }
        return views;
    }

    /** Hidden, or a pager's page that is not the one shown. */
    private boolean unseen(View v) {
        // A pager page counts as seen only when its left edge equals the pager's scroll: with
        // pages 1080 wide on item 1, scrollX is 1080, so the page at 1080 is kept and the one at 0
        // skipped.
        return v.getVisibility() != View.VISIBLE
                || v.getParent() instanceof ViewPager && v.getLeft() != ((ViewPager) v.getParent()).getScrollX();
    }

    private void collect(View v, List<View> out) {
        if (unseen(v)) {
            return;
        }
        // Pre-order: a parent comes before its children, in child order.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Shown views whose id name is target, else whose text is target, else contains it. */
    private List<View> find(String target) {
        List<View> byId = new ArrayList<>();
        List<View> byText = new ArrayList<>();
        List<View> byPart = new ArrayList<>();
        for (View v : all()) {
            if (target.equals(idName(v))) {
                byId.add(v);
            } else if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();
                if (text.equals(target)) {
                    byText.add(v);
                } else if (text.contains(target)) {
                    byPart.add(v);
                }
            }
        }
        // An id match wins over exact text, and exact text over a substring; a view matched by id
        // is never also tested by text.
        return !byId.isEmpty() ? byId : !byText.isEmpty() ? byText : byPart;
    }

    private String idName(View v) {
        // Views without an id, or whose generated id has no resource entry and so throws, get no
        // name.
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        Activity activity = top();
        // Header: the activity's simple name, the fragment's simple name for fragment screens,
        // then the title.
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity instanceof MainActivity ? "" : " " + fragmentName(activity))
                + "  title: \"" + activity.getTitle() + "\"");
        List<View> roots = roots();
        for (View root : roots) {
            // Roots come in window-list order, so anything but the top activity's decor is marked
            // as a window above it.
            if (root != activity.getWindow().getDecorView()) {
                System.out.println("-- window above:");
            }
            printTree(root, "");
        }
        Toast toast = ShadowToast.getLatestToast();
        // The latest toast stays the same until a new one appears, so comparing with shownToast
        // prints each toast once.
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private String fragmentName(Activity activity) {
        String name = activity.getIntent().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS);
        // "com.a.Foo" becomes "(Foo)"; a missing extra gives "".
        return name == null ? "" : "(" + name.substring(name.lastIndexOf('.') + 1) + ")";
    }

    private void printTree(View v, String indent) {
        if (unseen(v)) {
            return;
        }
        String id = idName(v);
        String label = id == null ? "" : id;
        // Edit fields always print, with their hint while empty; other text prints only when
        // non-empty; an empty clickable text with an id prints as a button; checkboxes and
        // switches get [x] or [ ].
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            if (v instanceof EditText) {
                CharSequence hint = ((EditText) v).getHint();
                System.out.println(indent + label + " [edit] \"" + text + "\""
                        + (text.isEmpty() && hint != null ? " (" + hint + ")" : ""));
            } else if (!text.isEmpty()) {
                System.out.println(indent + (label.isEmpty() ? "" : label + ": ") + mark + "\"" + text + "\"");
            } else if (id != null && (v.isClickable() || v.hasOnClickListeners())) {
                System.out.println(indent + label + " [button]");
            }
        } else if (v instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            // Tags become spaces and whitespace runs collapse, cut at 300 characters; only pages
            // loaded with loadDataWithBaseURL have text here.
            String text = page == null ? "" : page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            System.out.println(indent + label + " [page] \"" + (text.length() > 300 ? text.substring(0, 300) + "…" : text) + "\"");
        } else if (v instanceof ProgressBar) {
            System.out.println(indent + "[loading]");
        } else if (v instanceof ImageView && id != null) {
            System.out.println(indent + label + " [image]");
        } else if (id != null && !(v instanceof ViewGroup) && (v.isClickable() || v.hasOnClickListeners())) {
            System.out.println(indent + label + " [button]");
        }
        if (v instanceof ViewGroup) {
            // The row count comes from the adapter, but only the attached children are printed,
            // numbered by child index, so "3." is the third child, not adapter position 3.
            boolean list = v instanceof AdapterView || v instanceof RecyclerView;
            if (list) {
                int rows = v instanceof AdapterView ? ((AdapterView<?>) v).getCount()
                        : ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
                System.out.println(indent + (id == null ? "list" : id) + " [" + rows + " rows]");
            }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                printTree(child, list ? indent + "  " + (i + 1) + ". " : indent);
            }
        }
    }

    /** Starts the activities the app asked for and closes the ones it finished. */
    private void follow() {
        // Repeats until a pass changes nothing, because a new screen may start another or finish
        // as soon as it is created.
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            // The shadow's queue is read from the current top, and the returned entry is removed
            // from it; a plain startActivity shows up here with request code -1.
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                launch(next.intent, next.requestCode);
                changed = true;
            }
            // Scans the whole stack, because a screen below the top may also have finished.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                if (screen.controller.get().isFinishing()) {
                    stack.remove(i);
                    ShadowActivity shadow = shadowOf(screen.controller.get());
                    screen.controller.pause().stop().destroy();
                    // After the removal, i == stack.size() holds only if the removed screen was
                    // the top; only then, and only when it was started for a result, does the
                    // screen below receive the result.
                    if (i > 0 && i == stack.size() && screen.requestCode >= 0) {
                        shadowOf(stack.get(i - 1).controller.get()).receiveResult(screen.intent,
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    // The screen below is restarted and resumed only when the top was removed.
                    if (i == stack.size() && !stack.isEmpty()) {
                        stack.get(i - 1).controller.restart().resume();
                    }
                    changed = true;
                }
            }
        }
    }

    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> type = null;
        if (intent.getComponent() != null) {
            try {
                // The component is loaded as a class in this process; an intent with no component
                // or an unknown class is printed instead, as for sharing or dialling.
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null) {
            System.out.println("[intent to another app] " + intent + " " + intent.getExtras());
            return;
        }
        if (!stack.isEmpty()) {
            // The old top is paused and stopped, so only the new screen is resumed.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        // setup takes the new activity through create, start and resume before it becomes the top.
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
    }

    /** Lets the app finish what the command started: requests, new screens, short animations. */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            // Five rounds: the first moves the clock 700 ms for delays and short animations, the
            // others run only tasks already due; each round also waits for requests and follows
            // screen changes, so a request that opens a screen that sends a request still settles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 700 : 0));
            // Nothing draws here, so a pager's page scroll is moved on as a frame would.
            for (View v : stack.isEmpty() ? new ArrayList<View>() : all()) {
                if (v instanceof ViewPager) {
                    v.computeScroll();
                }
            }
            Waiter.settle();
            follow();
        }
    }
}
