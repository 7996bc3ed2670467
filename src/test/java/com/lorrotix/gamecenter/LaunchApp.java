package com.lorrotix.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrotix.gamecenter.cache.PreferencesCache;
import com.lorrotix.gamecenter.fullscreen.Resources;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Android host for the test app. Run with `mvn -B -q test -Dtest=LaunchApp`.
 * Surefire skips it in a plain `mvn test`, since its name matches none of the test patterns.
 * With -Dlaunch.fullscreen=true a fullscreen game is cached first, and the small fullscreen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Sends Robolectric's log lines to standard output, so the run shows what the app logged.
        ShadowLog.stream = System.out;
        LoopbackServer imageHost = null;
        // Boolean.getBoolean reads a system property; when the property is absent it is false and
        // the plain launch runs.
        if (Boolean.getBoolean("launch.fullscreen")) {
            // -Dlaunch.fullscreen=true: a device where an earlier run cached a fullscreen game,
            // whose image a loopback server hosts.
            imageHost = new LoopbackServer("/", 200, TestState.png(0xFF4CAF50));
            // The "fullscreen" preference holds the cached game as JSON with its package and image
            // URL.
            PreferencesCache.getInstance(RuntimeEnvironment.getApplication()).putString("fullscreen",
                    "{\"package\":\"com.example.game\",\"image\":\"" + imageHost.url("/fs.png") + "\"}");
        }
        ActivityController<DGameTestActivity> controller =
                Robolectric.buildActivity(DGameTestActivity.class).create().start().resume().visible();
        // Platform creates its interstitial 1.5 s after onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (imageHost != null) {
            // As the game does: create the fullscreen, then the user taps "Fullscreen".
            Platform.getHandler(controller.get()).sendEmptyMessage(Platform.CREATE_FULLSCREEN);
            // waitFor gives up quietly after about 5 s. If the layout was never built, the click
            // below then shows nothing.
            TestState.waitFor(() -> Resources.fullScreen_small != null);
            controller.get().findViewById(R.id.fullscreen).performClick();
            // Lets the main looper run the show for 600 ms of looper time before the screen is
            // printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Closed only after showing, since the image is fetched from this server while the
            // layout is built.
            imageHost.close();
        }
        System.out.println("== screen of " + controller.get().getClass().getSimpleName() + " ==");
        print(controller.get().getWindow().getDecorView(), "");
    }

    /**
     * Prints the view tree depth first, two spaces per level. It adds the id name, the text of
     * TextViews, and "(hidden)" for INVISIBLE or GONE views.
     */
    static void print(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Ids with no resource entry, such as generated ones, make the lookup throw, so the number is
     * printed instead.
     */
    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }
}
