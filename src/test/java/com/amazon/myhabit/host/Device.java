/*
 * Simulates the device around the app under Robolectric. Launches, links, starts and queued
 * activity starts all go through send, which resolves the intent, keeps a back stack of activity
 * controllers and drives their lifecycle, while intents meant for other apps are only recorded.
 * Every user action ends in settle, which pumps the main looper, starts what the app queued,
 * finishes activities that called finish, and returns once the screen has stayed quiet for several
 * rounds. Taps, typing and scrolling search the view tree, a showing dialog first, for what shows
 * the given text.
 */
package com.amazon.myhabit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The host of the app under Robolectric: it does what Android and a user's finger do and nothing
 * else. It starts the activities the app asks for (keeping their back stack), delivers results,
 * runs the main looper until the screen settles, taps on what shows, presses back, and reports
 * the screen. Every screen is reached through the app's own code.
 */
public class Device {

    /** Rounds of 50 ms in a row with no change before the screen counts as settled. */
    private static final int QUIET_ROUNDS = 8;
    /**
     * Cap on settle's rounds: at 50 ms of sleep and 50 ms of device time each, settle ends after
     * about 30 s of real time even if the screen never quiets.
     */
    private static final int MAX_ROUNDS = 600;

    /**
     * The back stack, bottom first; top() is the last entry. Only send adds entries, and only
     * finish and endProcess remove them.
     */
    private final List<Entry> stack = new ArrayList<Entry>();
    /**
     * Intents that resolve to no activity of this app, kept in order for externalIntents and
     * describe.
     */
    private final List<Intent> external = new ArrayList<Intent>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reused drawing target of drawFrame, replaced only when the window's size changes.
     */
    private Bitmap frame;
    /**
     * Set while send finishes several entries at once, so finish does not restart and resume each
     * screen that is uncovered on the way.
     */
    private boolean clearingTask;
    /**
     * Set by endProcess; the next send or broadcast runs startProcess, which clears it.
     */
    private boolean processEnded;

    /**
     * Services started by startServices and not yet destroyed, checked on each pump for having
     * stopped themselves.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    /**
     * Other apps on the device that take a shared text: package, label. The device is an emulator
     * (brand "generic") with the app installed debuggable, where the Facebook SDK accepts a Facebook
     * app without Facebook's signature; the apps here are plain stand-ins that record nothing.
     */
    private static final String[][] SHARE_APPS = {
            {"com.facebook.katana", "Facebook"}, {"com.pinterest", "Pinterest"}, {"com.android.messaging", "Messages"}};

    /**
     * Every new Device sets the brand and the debuggable flag again; addActivityIfNotPresent
     * leaves an activity registered by an earlier Device in place.
     */
    public Device() {
        ShadowBuild.setBrand("generic");
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        for (String[] app : SHARE_APPS) {
            // Each app gets an activity named after its package plus ".Share", whose label is what
            // a share chooser lists.
            ActivityInfo share = shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(app[0], app[0] + ".Share"));
            share.nonLocalizedLabel = app[1];
            // ACTION_SEND with text/plain in the default category is what an implicit share intent
            // needs to resolve to the activity.
            IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(share.getComponentName(), filter);
        }
        // Facebook's app also takes the SDK's dialogs.
        ComponentName platform = new ComponentName("com.facebook.katana", "com.facebook.katana.Platform");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(platform);
        IntentFilter dialogs = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        dialogs.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(platform, dialogs);
    }

    /**
     * One screen of the back stack: its controller; the activity that started it, null for intents
     * from outside the app; the intent it was started with, which finish hands back with the
     * result; and whether it has been paused and stopped under another screen.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
        }
    }

    /** Starts the app as the launcher does: the activity of the MAIN/LAUNCHER intent. */
    public Device launch() {
        // setPackage limits resolution to this app, so no other app's launcher activity can
        // answer.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        send(intent, null);
        return settle();
    }

    /** A link opened elsewhere on the device: a VIEW intent that Android resolves. */
    public Device link(String uri) {
        // A link that no activity of this app takes ends up in externalIntents instead of failing.
        send(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE), null);
        return settle();
    }

    /**
     * The push service delivers a message (and a link, if given) to the app's receiver: Amazon Device
     * Messaging where the device provides it, Google Cloud Messaging elsewhere.
     */
    public Device push(String message, String link) {
        // The action depends only on whether the ADM class can be loaded in the test's classpath.
        Intent intent = new Intent(providesAdm() ? "com.amazon.device.messaging.intent.RECEIVE" : "com.google.android.c2dm.intent.RECEIVE");
        // Package and category are both the app's package, so only the app's own receivers match.
        intent.setPackage(context.getPackageName()).addCategory(context.getPackageName());
        intent.putExtra("message", message);
        if (link != null) {
            intent.putExtra("link", link);
        }
        // Sent ordered, so the matching receivers run one after another.
        context.sendOrderedBroadcast(intent, null);
        return settle();
    }

    /** Whether the device provides Amazon Device Messaging (its library is on the device). */
    public static boolean providesAdm() {
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A system broadcast (boot completed, an install referrer...) with string extras, to the receivers that take it. */
    public Device broadcast(String action, Map<String, String> extras) {
        Intent intent = new Intent(action);
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // A broadcast to an ended process starts a new one first, so the receivers run after the
        // Application is created again.
        startProcess();
        context.sendBroadcast(intent);
        return settle();
    }

    /**
     * The phone restarts: the app's process ends, the phone keeps no alarm and no notification (the
     * app's stored data stays), and the boot broadcast goes to the receivers that take it.
     */
    public Device reboot() {
        // The stack is cleared without lifecycle callbacks, as a killed process gets none.
        endProcess();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // broadcast then starts the new process, because endProcess has just set processEnded.
        return broadcast(Intent.ACTION_BOOT_COMPLETED, Collections.emptyMap());
    }

    /** An explicit intent with extras: texts, as `am start -n` sends, or other Serializable values. */
    public Device start(String className, Map<String, ? extends Serializable> extras) {
        // The class must belong to this app's package; send records it as outside the app if the
        // class cannot be loaded.
        Intent intent = new Intent().setClassName(context, className);
        for (Map.Entry<String, ? extends Serializable> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        send(intent, null);
        return settle();
    }

    public Activity top() {
        // Null once the stack is empty, after backing out of the last screen or after endProcess;
        // callers that use top().getWindow() need a screen.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Intent> externalIntents() {
        // The live list, so a caller also sees intents recorded later.
        return external;
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        // The shadow keeps every dialog shown so far in order; walking backwards returns the
        // newest one still showing and skips dismissed ones.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Clicks the shown view (or list item) whose text is the given one, the dialog first. */
    public Device tap(String text) {
        Dialog dialog = dialog();
        // A showing dialog takes the tap instead of the screen under it, as a modal dialog does.
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        boolean clicked;
        try {
            clicked = click(root, text);
        } catch (RuntimeException crash) {
            // An exception thrown by a click handler is treated as a crash on the main thread and
            // goes to crash, not to the test.
            return crash(crash);
        }
        // Fallbacks in order: a list row labelled by the text, then a web page's link or text,
        // tried only when no dialog shows. Example: tap("Later") with the rating dialog up clicks
        // the dialog's button and never reaches the screen.
        if (!clicked && !clickRowLabelledBy(root, text) && (dialog != null || !tapWebLink(text))) {
            throw new AssertionError("Nothing shows \"" + text + "\" on " + describe());
        }
        return settle();
    }

    /**
     * A tap on a link of the web page shown, if the screen shows one with that text; else a
     * finger's touch (down, then up) on the web view that shows the text, for its touch listeners.
     */
    private boolean tapWebLink(String text) {
        WebView web = webView(top().getWindow().getDecorView());
        try {
            // The web view's shadow answers whether its page had a link with that text; an
            // IOException from loading that link fails the test.
            if (web != null && ((WebEngine) Shadow.extract(web)).tapLink(text)) {
                return true;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Otherwise any shown, on-screen web view whose page text holds the words takes a plain
        // touch.
        View page = find(top().getWindow().getDecorView(), v -> v instanceof WebView && v.isShown()
                && v.getGlobalVisibleRect(new Rect()) && ((WebEngine) Shadow.extract(v)).texts().contains(text));
        if (page == null) {
            return false;
        }
        // Both events share one down time, as one gesture, and hit the view's centre, e.g. (240,
        // 400) on a 480 by 800 view.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, page.getWidth() / 2f, page.getHeight() / 2f, 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
        return true;
    }

    /**
     * The web page of the screen loads what the app asked for; with fields ("name=value&..."),
     * or on a page already shown, the user then sends the page's form with them.
     */
    public Device web(String fields) throws IOException {
        WebView web = webView(top().getWindow().getDecorView());
        if (web == null) {
            throw new AssertionError("No web page shows on " + describe());
        }
        Map<String, String> values = null;
        if (fields != null) {
            values = new LinkedHashMap<String, String>();
            // Each pair is split at its first '=', so every pair must hold one; e.g.
            // "q=shoes&size=M=L" maps q to "shoes" and size to "M=L", in the given order.
            for (String pair : fields.split("&")) {
                values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        ((WebEngine) Shadow.extract(web)).web(values);
        return settle();
    }

    private static WebView webView(View view) {
        // Only a shown web view counts; the first one in depth-first order wins.
        return (WebView) find(view, v -> v instanceof WebView && v.isShown());
    }

    /** The first view of the tree, depth first, that the test holds for; null if none does. */
    private static View find(View view, Predicate<View> test) {
        // The root is tested before its children (pre-order); a view that is not a ViewGroup ends
        // its branch.
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The app failed on the main thread: as Android's runtime does, the thread's uncaught exception
     * handler gets the error (the app's own, which hands it on to the host's), and the process ends.
     */
    private Device crash(RuntimeException crash) {
        // The current thread is the one that ran the click, so its handler is the one the app
        // installed there.
        Thread main = Thread.currentThread();
        main.getUncaughtExceptionHandler().uncaughtException(main, crash);
        // The test goes on with no screens; the next launch starts a new process.
        return endProcess();
    }

    /**
     * The app's process ends (it crashed, or the user swiped it away): its screens go without
     * further callbacks. The next launch, link, start or broadcast begins a new process.
     */
    public Device endProcess() {
        // No pause, stop or destroy runs, and the services list is left as it is.
        stack.clear();
        processEnded = true;
        return this;
    }

    /** The user types into the text field that shows this hint (or text), in place of what it holds. */
    public Device type(String field, String text) {
        // Only the top window is searched, not a dialog.
        EditText edit = textField(top().getWindow().getDecorView(), field);
        if (edit == null) {
            throw new AssertionError("No text field \"" + field + "\" on " + describe());
        }
        // The whole content is replaced and the field's text watchers run; settle then lets their
        // effects finish.
        edit.setText(text);
        return settle();
    }

    private static EditText textField(View view, String field) {
        // The hint matches as well as the current text, so an empty field is found by its hint and
        // a filled one also by what it holds.
        return (EditText) find(view, v -> v.isShown() && v instanceof EditText
                && (field.equals(String.valueOf(((EditText) v).getHint())) || shows(v, field)));
    }

    /**
     * A tile that shows its name only in its picture (a sale's banner image): the list row on
     * screen whose label holds the text, though the picture stands in for the label.
     */
    private static boolean clickRowLabelledBy(View view, String text) {
        // A row is a direct child of an AdapterView that shows on screen; the label may be any
        // TextView inside it, compared ignoring case and surrounding blanks, and need not itself
        // be shown.
        View row = find(view, v -> v.isShown() && v.getGlobalVisibleRect(new Rect()) && v.getParent() instanceof AdapterView
                && find(v, label -> label instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) label).getText()).trim())) != null);
        if (row == null) {
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // performItemClick calls the list's item click listener with the row's adapter position
        // and id, as a real tap does, and returns false when the list has none.
        int position = list.getPositionForView(row);
        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * The user swipes the visible list or grid up until its end shows (as a fling does), then the
     * screen settles: what the list loads at its end has then arrived.
     */
    public Device scroll() {
        AbsListView list = visibleList(top().getWindow().getDecorView());
        if (list == null) {
            throw new AssertionError("No list shows on " + describe());
        }
        // Each step scrolls half the list's height (at least 1 px, for an unmeasured list) and
        // idles the looper so the adapter binds new rows; 200 steps bound a list that keeps
        // growing.
        for (int i = 0; i < 200 && list.canScrollList(1); i++) {
            list.scrollListBy(Math.max(1, list.getHeight() / 2));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return settle();
    }

    private static AbsListView visibleList(View view) {
        return (AbsListView) find(view, v -> v instanceof AbsListView && v.isShown() && v.getGlobalVisibleRect(new Rect()));
    }

    /** Opens the newest notification whose title or text holds the given words, as a user pulls it down. */
    public Device notification(String text) throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Walks from the newest notification backwards; a null text opens the newest one.
        for (int i = all.size() - 1; i >= 0; i--) {
            Notification n = all.get(i);
            // Title and text are joined with a space, so the words may span both: a title "Sale
            // starts" and text "now" match "starts now".
            String shown = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text == null || shown.contains(text)) {
                // The content intent fires here; settle's pump then picks up the activity it
                // starts.
                n.contentIntent.send();
                return settle();
            }
        }
        throw new AssertionError("No notification shows \"" + text + "\"");
    }

    public Device back() {
        // A showing dialog gets back first; otherwise the top activity handles it, whose default
        // finishes it, and pump then removes it from the stack.
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        return settle();
    }

    /**
     * Time passes, for the device and the world (see {@link WorldClock}): the clock moves on a
     * minute at a time and what falls due (delayed work, alarms) is delivered.
     */
    public Device waitMinutes(long minutes) {
        // Minute steps let each alarm and delayed message fall due in its own minute, in order;
        // waitMinutes(35) runs 35 steps with a pump after each, so activities they start are taken
        // up.
        for (long i = 0; i < minutes; i++) {
            pass(TimeUnit.MINUTES.toMillis(1));
            pump();
        }
        return settle();
    }

    /** Waits as a user watching a loading screen does, until the text shows (about 20 s at most). */
    public Device waitFor(String text) {
        // Each settle lasts at least QUIET_ROUNDS rounds of 50 ms of sleep, 400 ms in all, so 50
        // tries give about 20 s.
        for (int i = 0; i < 50 && !visibleTexts().contains(text); i++) {
            settle();
        }
        if (!visibleTexts().contains(text)) {
            throw new AssertionError("\"" + text + "\" never showed on " + describe());
        }
        return this;
    }

    /** Runs the main looper and starts what the app asks for until nothing changes for a while. */
    public Device settle() {
        // quiet counts consecutive rounds with nothing to do; any change resets it to zero.
        int quiet = 0;
        for (int round = 0; round < MAX_ROUNDS && quiet < QUIET_ROUNDS; round++) {
            boolean changed = pump();
            // A round is busy when pump started or finished something, the looper still holds due
            // messages, a thread runs app or image code, or a finite view animation runs. With
            // nothing pending, rounds 0 to 7 each raise quiet and settle returns after 8 rounds.
            quiet = changed || !shadowOf(Looper.getMainLooper()).isIdle() || backgroundWorkRuns() || animationRuns(top() == null ? null : top().getWindow().getDecorView()) ? 0 : quiet + 1;
            try {
                // The real sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Device time also moves 50 ms each round, so posted delays and animations progress.
            pass(50);
            // A drawn frame moves view animations on, which animationRuns checks next round.
            drawFrame();
        }
        return this;
    }

    /** The device's clock moves on, and the world's (see {@link WorldClock}) to the same time first. */
    private static void pass(long millis) {
        // ShadowSystem.currentTimeMillis is still the device time before the move, so both clocks
        // land on the same instant.
        WorldClock.moveTo(ShadowSystem.currentTimeMillis() + millis);
        // Advances the main looper's clock and runs the messages that fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** True while a view animation that comes to an end (a slide, a turn) runs on the screen. */
    private static boolean animationRuns(View view) {
        // Infinite animations, such as a spinner, are left out because they never end and would
        // keep settle busy until MAX_ROUNDS.
        return view != null && find(view, v -> v.isShown() && v.getAnimation() != null && !v.getAnimation().hasEnded()
                && v.getAnimation().getRepeatCount() != Animation.INFINITE) != null;
    }

    /**
     * True while another thread runs inside the app's code or its image library (a request in
     * flight, a decode), not just parked or waiting for work.
     */
    private static boolean backgroundWorkRuns() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The test's own thread and threads that are blocked, waiting or sleeping are skipped.
            if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                // A runnable thread counts only while one of its frames is in app or com.squareup
                // code, so idle pool threads and the JVM's own threads don't keep settle busy.
                if (frame.getClassName().startsWith("com.amazon.") || frame.getClassName().startsWith("com.squareup.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One step of settle: draws, runs the due looper messages, sends queued activity starts,
     * removes finishing activities and handles services; true if the stack or the services
     * changed.
     */
    private boolean pump() {
        drawFrame();
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        // Each activity start the app queued is sent with the current top as caller, so its result
        // returns there; starts made by the new activity's own setup are drained by the same loop.
        while ((next = app.getNextStartedActivity()) != null) {
            send(next, top());
            changed = true;
        }
        // From the top down, every finishing activity is removed; one below the top goes without
        // the top being resumed again.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(entry);
                changed = true;
            }
        }
        // startServices is evaluated first so it runs even when something else already changed.
        return startServices() || changed;
    }

    /** Starts the services the app asked for; a service that has stopped itself is destroyed. */
    private boolean startServices() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // Each start builds a new service instance, created and given onStartCommand with
                // flags 0 and start id 1, even for a class already running.
                Class<? extends Service> serviceClass = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(serviceClass, next).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError("The app started a service it lacks: " + next, e);
            }
            changed = true;
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            // A service that called stopSelf is destroyed and dropped from the list.
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
                services.remove(i).destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** The display draws a frame, so scrolling and view animations move on as on a screen. */
    private void drawFrame() {
        View root = top() == null ? null : top().getWindow().getDecorView();
        // An unmeasured window, 0 wide or high, is not drawn, since a bitmap of that size cannot
        // be created.
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            // The bitmap is kept between frames and replaced only when the size changes, e.g. from
            // 480x800 to 800x480.
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    /**
     * A new process of the app, if the last one ended: Android creates the manifest's content
     * providers and its Application before anything else (Robolectric keeps one Application object
     * per test, so its onCreate runs again).
     */
    private void startProcess() {
        // Runs only after an ended process; the first launch uses the Application Robolectric has
        // already created.
        if (processEnded) {
            processEnded = false;
            try {
                // Providers from the package's provider entries are set up before
                // Application.onCreate, the order Android uses for a new process.
                for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            RuntimeEnvironment.getApplication().onCreate();
        }
    }

    /**
     * Starts an activity for the intent as Android would, with caller null when it comes from
     * outside the app; an intent meant for another app, or for none, is only recorded.
     */
    private void send(Intent intent, Activity caller) {
        startProcess();
        // An explicit intent keeps its component; an implicit one is resolved by the package
        // manager.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            // Resolution to another package, a share app for instance, or to nothing records the
            // intent as outside the app and starts nothing.
            if (info == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
                external.add(intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // The resolved component is written into the intent, so the started activity and its
            // Entry see an explicit intent.
            intent.setComponent(component);
        }
        Class<? extends Activity> activityClass;
        try {
            // A component whose class is not on the classpath counts as outside the app too.
            activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return;
        }
        int flags = intent.getFlags();
        // CLEAR_TASK takes effect only together with NEW_TASK, as on Android.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            // The whole task goes at once: no screen under the top one comes back on the way.
            clearingTask = true;
            while (!stack.isEmpty()) {
                finish(stack.get(stack.size() - 1));
            }
            clearingTask = false;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The loop keeps the last match, the instance nearest the top: in [Gateway, Sale,
            // Gateway, Cart] a CLEAR_TOP start of Gateway finds index 2 and finishes only Cart.
            int found = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == activityClass) {
                    found = i;
                }
            }
            if (found >= 0) {
                // The screens above it go at once, none coming back on the way.
                boolean covered = stack.size() > found + 1;
                clearingTask = true;
                while (stack.size() > found + 1) {
                    finish(stack.get(stack.size() - 1));
                }
                clearingTask = false;
                // With SINGLE_TOP the found instance stays and gets onNewIntent; it is restarted
                // and resumed only if screens covered it, since otherwise it was already resumed.
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    stack.get(found).controller.newIntent(intent);
                    if (covered) {
                        stack.get(found).controller.restart().resume();
                        stack.get(found).stopped = false;
                    }
                    return;
                }
                // Without SINGLE_TOP the found instance is finished too and a new one is created;
                // as clearingTask is off, finish resumes the screen below, which the pause below
                // then stops again.
                finish(stack.get(found));
            }
        }
        Activity previous = top();
        // The covered screen is paused and stopped before the new one is set up; a finishing top
        // is skipped, as pump will finish it.
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause().stop();
            stack.get(stack.size() - 1).stopped = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        stack.add(new Entry(controller, caller, intent));
        // setup runs create, start, post-create, resume and makes the window visible, so the new
        // screen shows when send returns.
        controller.setup();
    }

    /**
     * Removes the entry, gives it the lifecycle calls an ending screen gets, hands its result to
     * the caller, and brings back the screen below it.
     */
    private void finish(Entry entry) {
        // Read before removal: only the top screen was resumed and needs a pause.
        boolean wasTop = entry == stack.get(stack.size() - 1);
        stack.remove(entry);
        Activity activity = entry.controller.get();
        if (wasTop && !entry.stopped) {
            entry.controller.pause();
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        entry.controller.destroy();
        // The result goes back only while the caller still lives, carrying whatever code and data
        // the ending activity set.
        if (entry.caller != null && !entry.caller.isFinishing()) {
            try {
                shadowOf(entry.caller).receiveResult(entry.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // Only an activity started for a result gets one.
            }
        }
        // The screen beneath comes back only when the finished one was on top and no whole-stack
        // clear is under way.
        if (wasTop && !stack.isEmpty() && !clearingTask) {
            stack.get(stack.size() - 1).controller.restart().resume();
            stack.get(stack.size() - 1).stopped = false;
        }
    }

    /**
     * Depth-first search for the view to tap; true once something has taken the click.
     */
    private static boolean click(View view, String text) {
        // A hidden view and everything under it never take a tap.
        if (!view.isShown()) {
            return false;
        }
        // Linked words inside a text are tried before the view itself, so the link fires rather
        // than the text view's own click.
        if (clickLink(view, text)) {
            return true;
        }
        if (view instanceof DrawerLayout) {
            // An open drawer covers the screen: a tap reaches the drawer, not what lies under it.
            for (int i = 0; i < ((DrawerLayout) view).getChildCount(); i++) {
                View child = ((DrawerLayout) view).getChildAt(i);
                // Only children with a drawer gravity are drawers; the content child has
                // NO_GRAVITY and is skipped.
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                        && ((DrawerLayout) view).isDrawerOpen(child)) {
                    return click(child, text);
                }
            }
        }
        // A list row that shows the text: a control inside it takes the tap first, then the list's
        // item click; if the list has no item listener the search goes on into the row's children.
        if (view.getParent() instanceof AdapterView && shows(view, text)) {
            if (view instanceof ViewGroup && clickControl((ViewGroup) view, text)) {
                return true;
            }
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (list.performItemClick(view, position, list.getItemIdAtPosition(position))) {
                return true;
            }
        }
        // Children are searched before the view itself, so the deepest match wins: in a clickable
        // row holding a "Buy" button, tap("Buy") clicks the button, not the row.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // As a touch does, the tap goes to the deepest view showing the text that takes clicks
        // (a toggle button toggles itself, with or without a listener).
        if (shows(view, text) && (view.isClickable() || view.hasOnClickListeners())) {
            view.performClick();
            return true;
        }
        return false;
    }

    /** A tap on the words of a link inside a text (a ClickableSpan). */
    private static boolean clickLink(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (text.equals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().trim())) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        return false;
    }

    /** A button (or other clickable view) inside a list row takes the tap before the row does. */
    private static boolean clickControl(ViewGroup row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (!child.isShown() || !shows(child, text)) {
                continue;
            }
            // A child that shows the text and takes clicks is clicked; if its click returns false,
            // its own children are searched next.
            if ((child.isClickable() || child.hasOnClickListeners()) && child.performClick()) {
                return true;
            }
            if (child instanceof ViewGroup && clickControl((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the view or a shown descendant displays the text, as words, a picture named by its
     * resource, or a content description.
     */
    private static boolean shows(View view, String text) {
        // Compared exactly after trimming; part of a text never matches.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return true;
        }
        // A picture with no words: named by its image resource, "@drawable/NAME" (an empty bitmap has none).
        Drawable picture = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        // Example: an ImageView set from a drawable resource named logo matches "@drawable/logo".
        if (picture != null && !(picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() == null)
                && text.equals("@drawable/" + resourceName(shadowOf(picture).getCreatedFromResId()))) {
            return true;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))) {
            return true;
        }
        // A group shows the text when any shown descendant does, which is how a list row is
        // matched through one of its labels.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).isShown() && shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String resourceName(int id) {
        // Ids of 0 or below, for a drawable not made from a resource, give null rather than a
        // lookup that would throw.
        return id <= 0 ? null : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    /** The visible texts of a view tree, one a line. */
    public static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        // A web view contributes its page's texts through its shadow; its children are still
        // walked below.
        if (view instanceof WebView) {
            out.addAll(((WebEngine) Shadow.extract(view)).texts());
        } else if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            // Blank texts are left out.
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view.getContentDescription() != null) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Everything visible now: the screen's texts, then the dialog's. */
    public List<String> visibleTexts() {
        List<String> out = new ArrayList<String>();
        // With no screen on the stack, only a dialog's texts, if any, are listed.
        if (top() != null) {
            texts(top().getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /**
     * Serves as the message of failed assertions: the top activity's class, the dialog's class,
     * each visible text indented, then every intent sent outside the app.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(top() == null ? "none" : top().getClass().getName()).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
        }
        for (String text : visibleTexts()) {
            sb.append("  ").append(text).append('\n');
        }
        for (Intent intent : external) {
            sb.append("outside the app: ").append(describe(intent)).append('\n');
        }
        return sb.toString();
    }

    /** An intent as a user reads it: its action, whole data URI, component, and the text and subject it shares. */
    private static String describe(Intent intent) {
        // An intent without an action, such as an explicit one, starts with "null"; a share reads
        // like "android.intent.action.SEND text=...".
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getComponent() != null) {
            sb.append(' ').append(intent.getComponent().flattenToShortString());
        }
        if (intent.hasExtra(Intent.EXTRA_SUBJECT)) {
            sb.append(" subject=").append(intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT));
        }
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            sb.append(" text=").append(intent.getCharSequenceExtra(Intent.EXTRA_TEXT));
        }
        return sb.toString();
    }

    /** Draws the screen (and a dialog over it) into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = top() == null ? null : top().getWindow().getDecorView();
        // Nothing is written when no screen shows or its window is unmeasured.
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog is drawn centred: on a 480x800 screen a 400x300 dialog moves by (40,
            // 250).
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            // drawARGB fills the whole clip, not only the dialog's area, dimming the screen behind
            // it with black at alpha 96 of 255.
            canvas.drawARGB(96, 0, 0, 0);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        // Creates the target folders as needed.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless and ignores the quality of 100; the stream is closed even when
            // compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
