package com.amazon.myhabit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host of the app under Robolectric: it does what Android and a user's finger do and nothing
 * else. It starts the activities the app asks for (keeping their back stack), delivers results,
 * runs the main looper until the screen settles, taps on what shows, presses back, and reports
 * the screen. Every screen is reached through the app's own code.
 */
public class Device {

    /** Rounds of 50 ms in a row with no change before the screen counts as settled. */
    private static final int QUIET_ROUNDS = 8;
    private static final int MAX_ROUNDS = 600;

    private final List<Entry> stack = new ArrayList<Entry>();
    private final List<Intent> external = new ArrayList<Intent>();
    private final Context context = RuntimeEnvironment.getApplication();

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
        }
    }

    /** Starts the app as the launcher does: the activity of the MAIN/LAUNCHER intent. */
    public Device launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        send(intent, null);
        return settle();
    }

    /** A link opened elsewhere on the device: a VIEW intent that Android resolves. */
    public Device link(String uri) {
        send(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE), null);
        return settle();
    }

    /** An explicit intent with string extras, as `am start -n` sends. */
    public Device start(String className, Map<String, String> extras) {
        Intent intent = new Intent().setClassName(context, className);
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        send(intent, null);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Intent> externalIntents() {
        return external;
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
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
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        if (!click(root, text) && (dialog != null || !tapWebLink(text))) {
            throw new AssertionError("Nothing shows \"" + text + "\" on " + describe());
        }
        return settle();
    }

    /** A tap on a link of the web page shown, if the screen shows one with that text. */
    private boolean tapWebLink(String text) {
        WebView web = webView(top().getWindow().getDecorView());
        try {
            return web != null && ((WebEngine) Shadow.extract(web)).tapLink(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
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
            for (String pair : fields.split("&")) {
                values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        ((WebEngine) Shadow.extract(web)).web(values);
        return settle();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the newest notification whose title or text holds the given words, as a user pulls it down. */
    public Device notification(String text) throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            Notification n = all.get(i);
            String shown = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text == null || shown.contains(text)) {
                n.contentIntent.send();
                return settle();
            }
        }
        throw new AssertionError("No notification shows \"" + text + "\"");
    }

    public Device back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        return settle();
    }

    /** Time passes: the clock moves on and what falls due (delayed work, alarms) is delivered. */
    public Device waitMinutes(long minutes) {
        for (long i = 0; i < minutes; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
            pump();
        }
        return settle();
    }

    /** Runs the main looper and starts what the app asks for until nothing changes for a while. */
    public Device settle() {
        int quiet = 0;
        for (int round = 0; round < MAX_ROUNDS && quiet < QUIET_ROUNDS; round++) {
            boolean changed = pump();
            quiet = changed || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            drawFrame();
        }
        return this;
    }

    /**
     * The display draws a frame: a drawer sliding open or shut moves on (a DrawerLayout slides in
     * computeScroll, which drawing a frame calls; Robolectric draws none).
     */
    private void drawFrame() {
        if (top() != null) {
            slide(top().getWindow().getDecorView());
        }
    }

    private static void slide(View view) {
        if (view instanceof DrawerLayout) {
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                slide(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private boolean pump() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            send(next, top());
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(entry);
                changed = true;
            }
        }
        return changed;
    }

    private void send(Intent intent, Activity caller) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
                external.add(intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                finish(stack.get(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == activityClass) {
                    found = i;
                }
            }
            if (found >= 0) {
                while (stack.size() > found + 1) {
                    finish(stack.get(stack.size() - 1));
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    stack.get(found).controller.newIntent(intent);
                    return;
                }
                finish(stack.get(found));
            }
        }
        Activity previous = top();
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        stack.add(new Entry(controller, caller, intent));
        controller.setup();
    }

    private void finish(Entry entry) {
        boolean wasTop = entry == stack.get(stack.size() - 1);
        stack.remove(entry);
        Activity activity = entry.controller.get();
        if (wasTop) {
            entry.controller.pause();
        }
        entry.controller.stop().destroy();
        if (entry.caller != null && !entry.caller.isFinishing()) {
            try {
                shadowOf(entry.caller).receiveResult(entry.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // Only an activity started for a result gets one.
            }
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    private static boolean click(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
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
        if (shows(view, text) && (view.isClickable() || view.hasOnClickListeners()) && view.performClick()) {
            return true;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            // a link inside a text: the finger lands on the words of its ClickableSpan
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (text.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim())) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        if (shows(view, text) && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            while (parent != null) {
                if (parent.isClickable() || parent.hasOnClickListeners()) {
                    return parent.performClick();
                }
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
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
            if ((child.isClickable() || child.hasOnClickListeners()) && child.performClick()) {
                return true;
            }
            if (child instanceof ViewGroup && clickControl((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return true;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))) {
            return true;
        }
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

    /** The visible texts of a view tree, one a line. */
    public static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            out.addAll(((WebEngine) Shadow.extract(view)).texts());
        } else if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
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
        if (top() != null) {
            texts(top().getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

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
            sb.append("outside the app: ").append(intent).append('\n');
        }
        return sb.toString();
    }

    /** Draws the screen (and a dialog over it) into a PNG file. */
    public void screenshot(File file) throws IOException {
        if (top() == null) {
            return;
        }
        View root = top().getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            canvas.drawARGB(96, 0, 0, 0);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
