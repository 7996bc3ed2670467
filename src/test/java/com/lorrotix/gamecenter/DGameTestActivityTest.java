/*
 * Robolectric tests that drive DGameTestActivity through its lifecycle and check the shared
 * Platform, Resources and DoodleMobileAnaylise state afterwards. Each test starts from
 * TestState.reset and a freshly created, resumed and visible activity, acts by clicking buttons or
 * sending Platform handler messages, then advances the main looper's clock a few milliseconds so
 * posted work runs before asserting. Results are read from the view tree, started intents, shadow
 * dialogs, shadow WebViews and Android log tags.
 */
package com.lorrotix.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorrotix.gamecenter.event.CrashHandler;
import com.lorrotix.gamecenter.fullscreen.Resources;
import com.lorrotix.gamecenter.moregames.MoreGamesActivity;
import com.lorrotix.gamecenter.moregames.MoreGamesLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The test app as the game runs it: DGameTestActivity over Platform and PlatformHandler. */
@RunWith(RobolectricTestRunner.class)
public class DGameTestActivityTest {
    /**
     * The page both more-games paths must load, compared with the WebView's last loaded address.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.galnemex.worldcraft.pixelmap";
    private ActivityController<DGameTestActivity> controller;
    private DGameTestActivity activity;

    @Before
    public void start() throws Exception {
        // Static state outlives a test within the process, so it is reset before each new activity
        // is built.
        TestState.reset(RuntimeEnvironment.getApplication());
        // visible() attaches the window, which the content-view lookups and clicks rely on.
        controller = Robolectric.buildActivity(DGameTestActivity.class).create().start().resume().visible();
        activity = controller.get();
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given span of the looper's clock; the wall clock
        // does not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Lets work that the click posts to the main thread run before the test asserts.
        idle(10);
    }

    private void send(int what) {
        // The message goes through the Handler that Platform keeps for this activity, and the idle
        // after it lets that handler process it.
        Platform.getHandler(activity).sendEmptyMessage(what);
        idle(10);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void startsWithButtonsCrashHandlerAndVersion() {
        assertEquals("More games", ((Button) activity.findViewById(R.id.moregames)).getText().toString());
        assertEquals("Fullscreen", ((Button) activity.findViewById(R.id.fullscreen)).getText().toString());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // onCreate of DoodleMobileAnaylise copies the version code and name from the package
        // manager, so these expect the test build's own values.
        assertEquals(10, DoodleMobilePublic.getAppVersionCode());
        assertEquals("2.0", DoodleMobilePublic.getAppVersionName());
        // onCreate set the flag to false, and only onStop turns it back to true.
        assertFalse(DoodleMobileAnaylise.getIsFirstInitialized());
    }

    @Test
    public void backOpensExitDialogAndYesFinishes() {
        // The back key must be consumed, opening a dialog instead of finishing at once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesStartsActivityThatLoadsTheStorePage() {
        click(R.id.moregames);
        // The click only records the start; the activity is then built from that intent to check
        // what it loads.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreGamesActivity.class.getName(), started.getComponent().getClassName());
        MoreGamesActivity more = Robolectric.buildActivity(MoreGamesActivity.class, started).setup().get();
        assertEquals(STORE_PAGE, shadowOf(findWebView(more.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search returning the first WebView in the tree, or null when there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private MoreGamesLayout moreGamesLayout() {
        MoreGamesLayout layout = null;
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof MoreGamesLayout) {
                // A second MoreGamesLayout under the content view fails here, which is what makes
                // the double-click check below meaningful.
                assertNull("only one overlay", layout);
                layout = (MoreGamesLayout) content().getChildAt(i);
            }
        }
        return layout;
    }

    @Test
    public void moreGamesLayoutOpensOnceAndBackRemovesIt() throws Exception {
        click(R.id.moregames_layout);
        MoreGamesLayout layout = moreGamesLayout();
        assertEquals(STORE_PAGE, shadowOf(findWebView(layout)).getLastLoadedUrl());
        // The back key goes to the layout itself, which must then be gone from the content view.
        layout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(moreGamesLayout());

        Thread.sleep(600); // the guard reads the wall clock
        // After the sleep the first click opens a layout again; the second lands inside the guard
        // window, so two layouts would fail moreGamesLayout.
        click(R.id.moregames_layout);
        click(R.id.moregames_layout); // within 500 ms: dropped
        assertNotNull(moreGamesLayout());
    }

    private void createFeatureView() throws InterruptedException {
        send(Platform.CREATE_FEATURE_VIEW);
        // The view is not there right after the message, so the test waits until Resources holds
        // it.
        TestState.waitFor(() -> Resources.featureView != null);
        assertNotNull(Resources.featureView);
        idle(10); // the banner's load answers
    }

    @Test
    public void featureViewShowsAtTheScaledRectHidesAndIsReleased() throws Exception {
        createFeatureView();
        View feature = Resources.featureView;
        // It is added straight to the content view and stays hidden until a show request.
        assertTrue(feature.getParent() == content());
        assertEquals(View.GONE, feature.getVisibility());

        click(R.id.show_all);
        assertEquals(View.VISIBLE, feature.getVisibility());
        DisplayMetrics m = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(m);
        // The scale divides the real screen height by 480 in landscape or 800 in portrait; a
        // portrait screen 800 pixels high gives 1.0, so margin 720 and height 80.
        float scaleY = m.widthPixels > m.heightPixels ? m.heightPixels / 480f : m.heightPixels / 800f;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ViewGroup) feature).getChildAt(0).getLayoutParams();
        // The int casts truncate, so with scaleY 0.9 the margin is 648 and the height 72.
        assertEquals((int) (720 * scaleY), lp.topMargin);
        assertEquals((int) (80 * scaleY), lp.height);

        click(R.id.show_next);
        assertEquals(View.GONE, feature.getVisibility());

        // Release must both clear Resources.featureView and detach the view from its parent.
        send(Platform.RELEASE_FEATURE_VIEW);
        assertNull(Resources.featureView);
        assertNull(feature.getParent());
    }

    @Test
    public void secondFullscreenShowsTheInterstitialAndItsCloseIsHeard() {
        idle(2000); // Platform creates and loads its interstitial after 1.5 s
        click(R.id.fullscreen); // the first request is the house fullscreen, not ready here
        // Nothing is logged under that tag until the second click.
        assertTrue(ShadowLog.getLogsForTag("Admob").isEmpty());
        click(R.id.fullscreen);
        // The second click leads to logging under that tag, and its first entry is the close
        // message.
        assertEquals("Admob Closed!", ShadowLog.getLogsForTag("Admob").get(0).msg);
    }

    @Test
    public void gotoRateOpensTheMarketPage() {
        send(Platform.GOTO_RATE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Rating opens a view intent on the market scheme for this app's id.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.galnemex.worldcraft.pixelmap", intent.getDataString());
    }

    @Test
    public void withoutNetworkTheServerTimeListenerHearsMinusOne() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the listener is expected to log -1 at once, without any idle.
        shadowOf(cm).setActiveNetworkInfo(null);
        Platform.getServerTime();
        assertEquals("ServerTime: -1", ShadowLog.getLogsForTag("ServerTime").get(0).msg);
    }

    @Test
    public void onDestroyRemovesTheFeatureViewAndClearsResources() throws Exception {
        createFeatureView();
        View feature = Resources.featureView;
        // Destroying the activity must detach the feature view, zero Resources.admobViewR and drop
        // Platform's activity.
        controller.pause().stop().destroy();
        assertNull(Resources.featureView);
        assertNull(feature.getParent());
        assertEquals(0, Resources.admobViewR);
        assertNull(Platform.getActivity());
    }
}
