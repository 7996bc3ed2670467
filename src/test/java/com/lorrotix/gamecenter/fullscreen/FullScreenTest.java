/*
 * Exercises the house fullscreen ad in the test activity. A game JSON is cached under "fullscreen"
 * with an image served by LoopbackServer, then Platform's CREATE_FULLSCREEN message builds the ad,
 * and the test waits for the result listener. The small layout is then opened from the activity's
 * buttons and driven by MotionEvents sent straight to its onTouchEvent. The state shared between
 * steps lives in the static fields of Resources.
 */
package com.lorrotix.gamecenter.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lorrotix.gamecenter.DGameTestActivity;
import com.lorrotix.gamecenter.LoopbackServer;
import com.lorrotix.gamecenter.Platform;
import com.lorrotix.gamecenter.R;
import com.lorrotix.gamecenter.TestState;
import com.lorrotix.gamecenter.cache.PreferencesCache;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The house fullscreen ad, from a game cached in preferences and an image on a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
    /**
     * A fresh, fully set-up test activity for each test, built after TestState.reset.
     */
    private DGameTestActivity activity;

    @Before
    public void setUp() throws Exception {
        TestState.reset(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(DGameTestActivity.class).setup().get();
    }

    /**
     * Runs main-looper tasks due within the next 10 ms, such as views added or removed by posted
     * work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Down time and event time are both the current uptime, with meta state 0; the event bypasses
     * view dispatch.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        Resources.fullScreen_small.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    @Test
    public void cachedGameShowsTheSmallFullscreenThatClosesAndOpensTheMarket() throws Exception {
        byte[] png = TestState.png(0xFF2196F3);
        String[] heard = new String[1];
        // Starts at 99, so a 0 afterwards shows the listener really was called with code 0.
        int[] code = {99};
        try (LoopbackServer server = new LoopbackServer("/", 200, png)) {
            PreferencesCache.getInstance(activity).putString("fullscreen",
                    "{\"package\":\"com.example.promoted\",\"image\":\"" + server.url("/fs.png") + "\"}");
            Platform.setGetFullScreenResultListener((result, c) -> {
                heard[0] = result;
                code[0] = c;
            });
            Platform.getHandler(activity).sendEmptyMessage(Platform.CREATE_FULLSCREEN);
            // The image is fetched before the ready result arrives, so the server can close once
            // the wait ends.
            TestState.waitFor(() -> heard[0] != null);
        }
        assertEquals("FullScreenReady", heard[0]);
        assertEquals(0, code[0]);
        assertNotNull(Resources.fullScreen);
        // The full-size and small images must be separate bitmaps.
        assertNotSame(Resources.fullScreenImage, Resources.fullScreenImage_small);

        activity.findViewById(R.id.fullscreen).performClick();
        idle();
        FullScreenLayoutSmall small = Resources.fullScreen_small;
        assertTrue(small.isShowing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The small fullscreen shows by being added to the activity's content view.
        assertTrue(small.getParent() == content);

        // the image box is centred on the real screen; its close corner is the top-right fifth
        DisplayMetrics m = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(m);
        ViewGroup.LayoutParams box = small.findViewById(R.id.dm_fullscreen_imagelayout).getLayoutParams();
        // The box is centred, so its corner is half the leftover space in from each edge; e.g. a
        // 320-pixel-wide screen and a 200-pixel box give left 60 and a touch at x 240.
        float left = (m.widthPixels - box.width) / 2f, top = (m.heightPixels - box.height) / 2f;
        // A release inside the close corner must remove the layout and log "FullScreen Closed!".
        touch(MotionEvent.ACTION_UP, left + box.width * 0.9f, top + box.height * 0.1f);
        assertNull(small.getParent());
        assertEquals("FullScreen Closed!", ShadowLog.getLogsForTag("FullScreen").stream()
                .filter(l -> l.msg.startsWith("FullScreen Closed")).findFirst().get().msg);

        activity.findViewById(R.id.fullscreen_small).performClick(); // the exit variant acts on touch down
        idle();
        assertTrue(small.isShowing());
        // A press at the screen centre, away from the close corner, opens the market page for the
        // cached package, logs the click, stores "hasclicked" as true and removes the layout.
        touch(MotionEvent.ACTION_DOWN, m.widthPixels / 2f, m.heightPixels / 2f);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.promoted&referrer=utm_source%3DFS_com.galnemex.worldcraft.pixelmap",
                market.getDataString());
        assertTrue(ShadowLog.getLogsForTag("FullScreen").stream().anyMatch(l -> l.msg.equals("FullScreen Clicked!")));
        assertTrue(PreferencesCache.getInstance(activity).getBoolean("hasclicked"));
        assertNull(small.getParent());
        // The small image must still be usable after the layout closes.
        assertFalse(Resources.fullScreenImage_small.isRecycled());
    }

    @Test
    public void aFullscreenThatCannotBeBuiltIsNotShown() {
        FullScreenGame game = new FullScreenGame("com.example.promoted", "http://127.0.0.1/fs.png", 0);
        // The layout gets no image, while the shared small image at 729 is set, so the refusal to
        // show can only come from the layout itself.
        FullScreenLayoutSmall small = new FullScreenLayoutSmall(activity, game, null); // no image
        Resources.fullScreen_small = small;
        Resources.fullScreenImage_small = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.fullscreen_small).performClick();
        idle();
        assertFalse(small.isShowing());
        assertNull(small.getParent());
    }
}
