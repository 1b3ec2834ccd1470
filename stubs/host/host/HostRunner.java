package host;

import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands for the Android TV device: runs the app (Application and launcher from the manifest) in
 * Robolectric until stopped, printing the screen whenever it changes. Lines on standard input act as
 * the remote: "back", or "click <view id name>"; "deny" / "allow" answer the next permission requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HostRunner {

    public static void main(String[] args) throws InterruptedException {
        // The app runs in the top thread group, as on the device: an uncaught exception of its threads
        // reaches Thread's default handler (mvn exec:java's own group would swallow it).
        ThreadGroup top = Thread.currentThread().getThreadGroup();
        while (top.getParent() != null) {
            top = top.getParent();
        }
        Thread app = new Thread(top, () -> JUnitCore.runClasses(HostRunner.class).getFailures()
                .forEach(f -> System.out.println(f.getTrace())), "device");
        app.start();
        app.join();
        System.exit(0);
    }

    @Test
    public void run() {
        ConcurrentLinkedQueue<String> keys = new ConcurrentLinkedQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    keys.add(line.trim());
                }
            } catch (Exception ignored) {
            }
        });
        input.setDaemon(true);
        input.start();
        Screen screen = Screen.launch();
        String shown = null;
        while (true) {
            screen.step(100);
            for (String toast : screen.newToasts()) {
                System.out.println("toast: " + toast);
            }
            String now = screen.show();
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            String key;
            while ((key = keys.poll()) != null && screen.top() != null) {
                if (key.equals("deny") || key.equals("allow")) {
                    screen.denyPermissions = key.equals("deny");
                } else if (key.equals("back")) {
                    screen.top().onBackPressed();
                } else if (key.startsWith("click ")) {
                    int id = screen.top().getResources().getIdentifier(key.substring(6).trim(), "id", screen.top().getPackageName());
                    View v = id == 0 ? null : screen.top().findViewById(id);
                    if (v != null) {
                        v.performClick();
                    }
                }
            }
        }
    }
}
