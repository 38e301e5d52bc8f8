/*
 * Drives the app through its screens under Robolectric, as a user would. launch registers fake
 * cameras and a pass-through H.264 codec, stores the server host and starts the launcher activity.
 * waitFor then advances the main looper in real time, starting newly requested activities, popping
 * finished ones and printing new toasts. The activity controllers form a stack whose top is
 * current(). find, tap, type and the other helpers search that activity's windows, dialogs and
 * popups by id name or text. close destroys whatever is still on the stack.
 */
package com.example.dell.goodmeet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.dell.goodmeet.utils.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a user would: starts the launcher activity, follows the
 * activities it starts, and taps, types and reads views by their id names or texts.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in start order; every controller below the top has been paused and stopped.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Compared by reference in waitFor, so each toast object is printed once.
     */
    private CharSequence lastToast;

    /** Points the server address setting at host and starts the manifest's launcher activity. */
    public AppDriver launch(String host) throws Exception {
        // The devices are added before the activity starts, so it finds the cameras and codec when
        // it is created.
        addDevices();
        SharedPreferenceUtil.put(app, "HDSIPADDRESS", host);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return this;
    }

    /** The host's hardware: a back and a front camera, and an H.264 codec that passes bytes through. */
    private static void addDevices() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Input and output buffers of 2 << 20 bytes, 2 MiB each; the codec copies every input
        // buffer to its output unchanged.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(2 << 20, 2 << 20, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", copy);
        ShadowMediaCodec.addDecoder("video/avc", copy);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) { // the system's permission request: the user allows all
            // Grants exactly the permission names that were requested; the request itself starts
            // no activity.
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (asked != null) shadowOf(app).grantPermissions(asked);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The previous top is paused and stopped first, as when a real activity is covered.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // setup runs create, start, post-create and resume, and makes the activity visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Destroys the started activities, topmost first, as leaving the app does. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            // Only the top activity can still be running; the others were stopped when covered,
            // and a finishing top skips straight to destroy.
            if (i == stack.size() - 1 && !c.get().isFinishing()) c.pause().stop();
            if (!c.get().isDestroyed()) c.destroy();
        }
        stack.clear();
    }

    public Activity current() {
        // Throws when the stack is empty, so launch must be called first.
        return stack.get(stack.size() - 1).get();
    }

    /** Lets the main thread and the app's network threads run for ms milliseconds of real time. */
    public AppDriver waitFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Because this is a do-while loop, even waitFor(0) runs one round.
        do {
            // Sleeping in real time lets the app's own threads progress; idling then runs the
            // main-thread work posted meanwhile, up to 20 ms of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            // A finished activity is removed and the one below is restarted and resumed; the
            // bottom activity is never removed this way, even when it is finishing.
            while (stack.size() > 1 && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).restart().start().resume();
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                System.out.println("toast: " + toast);
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Waits until the current activity is of type cls, at most ms milliseconds. */
    public boolean waitForActivity(Class<? extends Activity> cls, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cls.isInstance(current()) && System.currentTimeMillis() < end) waitFor(50);
        // False when time ran out before an activity of that type came to the top.
        return cls.isInstance(current());
    }

    public String lastToast() {
        return lastToast == null ? null : lastToast.toString();
    }

    /** The current activity's window roots, topmost last: the activity, its dialogs and popups. */
    @SuppressWarnings("unchecked")
    public List<View> windows() throws Exception {
        // Reads WindowManagerGlobal's hidden list of window roots by reflection; it holds every
        // window added in the process, not only this activity's.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<>();
        // A root belongs to the current activity when its layout token is in this list. Each
        // accepted root adds its own token, so a popup anchored in a dialog is found when the
        // dialog appears earlier in the list.
        List<Object> owners = new ArrayList<>(Arrays.asList(current().getWindow().getAttributes().token,
                current().getWindow().getDecorView().getWindowToken()));
        for (View v : (List<View>) views.get(instance))
            if (v.isShown() && owners.contains(token(v))) { // a dialog's popup hangs on the dialog's window
                shown.add(v);
                owners.add(v.getWindowToken());
            }
        // Sorting by window type puts the activity's base window first and dialogs and panels
        // above it; the sort is stable, so windows of the same type keep their add order.
        shown.sort((a, b) -> Integer.compare(type(a), type(b)));
        return shown;
    }

    private static int type(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).type;
    }

    private static Object token(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).token;
    }

    /** The view whose id name or text is key, searched from the topmost window down. */
    public View find(String key) throws Exception {
        List<View> roots = windows();
        // Later roots lie on top, so a view in a dialog wins over a view with the same key
        // underneath.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + key);
    }

    /**
     * Searches depth-first, parent before children; a hidden view hides its whole subtree, and the
     * first match in child order wins.
     */
    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            // Ids created at run time have no resource entry, so the lookup throws for them and
            // they count as having no name.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public AppDriver tap(String key) throws Exception {
        View v = find(key);
        if (!v.performClick()) v.callOnClick();
        // Each action ends with a short wait, so posted work and newly started activities take
        // effect before the next step.
        return waitFor(50);
    }

    /**
     * Sets the text directly, without focus or keyboard input; text watchers still run.
     */
    public AppDriver type(String key, String text) throws Exception {
        ((TextView) find(key)).setText(text);
        return waitFor(20);
    }

    public AppDriver check(String key, boolean checked) throws Exception {
        ((CompoundButton) find(key)).setChecked(checked);
        return waitFor(20);
    }

    /** Clicks item position of the RecyclerView named key. */
    public AppDriver item(String key, int position) throws Exception {
        RecyclerView list = (RecyclerView) find(key);
        // The list is measured and laid out at up to 1920 by 1080 so its view holders exist; a
        // position outside that area has no holder, and the click then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1920, 1080);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return waitFor(50);
    }

    public AppDriver back() throws Exception {
        // A finishing activity is popped by the waitFor that follows.
        current().onBackPressed();
        return waitFor(50);
    }

    public String text(String key) throws Exception {
        return ((TextView) find(key)).getText().toString();
    }

    /** A line per visible view: id name, class and text, indented by depth. */
    public String show() throws Exception {
        StringBuilder out = new StringBuilder("activity: " + current().getClass().getSimpleName() + "\n");
        for (View root : windows()) show(root, 0, out);
        return out.toString();
    }

    private void show(View v, int depth, StringBuilder out) {
        if (!v.isShown()) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // A view with neither id nor text prints no line of its own.
        if (id != null || (text != null && text.length() > 0)) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(id == null ? "-" : id).append(" ").append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            // A checkable view adds [x] or [ ] to show its state.
            if (v instanceof CompoundButton) out.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            out.append('\n');
        }
        // Children are visited even under views that printed nothing, and they are indented by
        // their real depth in the tree.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) show(((ViewGroup) v).getChildAt(i), depth + 1, out);
    }
}
