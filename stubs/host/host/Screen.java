/*
 * Keeps the app's activities on a stack of Robolectric controllers, which step() drives by idling
 * the main looper in 10 ms slices, starting each newly asked-for intent and popping finished
 * activities; top(), texts() and show() read the top one.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for the device's screen and activity manager under Robolectric: starts the launcher from the
 * manifest, turns the main looper in step with the wall clock, starts the activities the app asks for
 * and finishes them, answers permission requests as the user would, and reads what the top activity
 * shows.
 */
public class Screen {

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastCount;
    /** the user's answer to permission requests */
    public boolean denyPermissions;

    public static Screen launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        Screen screen = new Screen();
        screen.start(intent);
        return screen;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            answerPermissions();
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!stack.isEmpty()) {
                // The activity below is paused and stopped before the new one is created, whereas
                // Android stops it only after the new one resumes; launch flags such as clearing
                // the task are ignored, so every intent adds an activity.
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent.setComponent(component)).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("no class " + component.getClassName());
        }
    }

    private void answerPermissions() {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, denyPermissions ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        if (denyPermissions) {
            shadowOf(top.getApplication()).denyPermissions(request.requestedPermissions);
        } else {
            shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(top).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** Runs the main looper for ms of wall time, then starts asked-for activities and removes finished ones. */
    public void step(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (wasTop) {
                        c.pause().stop();
                    }
                    // The finished activity is destroyed without passing its result to the
                    // activity below, unlike Android, which calls onActivityResult there before
                    // resuming it.
                    c.destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Steps until the condition holds or timeoutMs passes; returns the condition. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            step(20);
        }
        return true;
    }

    /** The texts of the shown TextViews of the top activity, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            collect(top.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    /** The texts of the toasts shown since the last call (a reused toast gives its latest text). */
    public List<String> newToasts() {
        List<String> toasts = new ArrayList<>();
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        return toasts;
    }

    /** What the screen shows: the top activity's name and its visible texts. */
    public String show() {
        Activity top = top();
        return (top == null ? "-" : top.getClass().getSimpleName()) + ": " + String.join(" | ", texts());
    }
}
