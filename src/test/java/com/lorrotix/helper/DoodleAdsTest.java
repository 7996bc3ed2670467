/*
 * Drives DoodleAds through Robolectric the way a game would: each test fills a
 * RecordingAdsListener with banner, interstitial or video configs, calls DoodleAds.onCreate, then
 * advances the paused main looper with idle so that ad creation, load answers and show callbacks
 * posted there run, and finally checks DoodleAds' state queries or the listener's counted
 * callbacks. DoodleAds is driven only through static calls, and AdRequest, RewardedAd and
 * DoodleAds each hold static switches, so state outlives a single test; tearDown therefore
 * destroys the ads and resets every switch a test may have changed.
 */
package com.lorrotix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** DoodleAds as a game calls it, over the Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoodleAdsTest {
    private Activity activity;
    private RecordingAdsListener listener;

    @Before
    public void setUp() {
        // A fresh activity for each test, taken through its lifecycle by setup() so DoodleAds can
        // attach banner views to its layout.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new RecordingAdsListener(activity);
    }

    @After
    public void tearDown() {
        // DoodleAds is used only through static members, so each test ends with onDestroy before
        // the next test's onCreate.
        DoodleAds.onDestroy();
        // -1 restores successful loads; any value of 0 or more makes every later load fail with
        // that error code.
        AdRequest.failLoadsWith = -1;
        RewardedAd.withholdReward = false;
        // true is the value the other tests rely on; videosLoadWithoutTheCreationDelay is the only
        // test that turns it off.
        DoodleAds.DELAY_CreateVideoAds = true;
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; nothing
     * posted to the main looper happens until a test calls this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * An empty places list becomes null rather than an empty array: admob("i1", -1) has no places,
     * while admob("i1", -1, "level") serves only "level".
     */
    private static DAdsConfig admob(String id, int flag, String... places) {
        return new DAdsConfig(AdsType.Admob, id, null, flag, places.length == 0 ? null : places);
    }

    @Test
    public void loadedBannerShowsWhenAskedAndHides() {
        listener.banners = new BannerConfig[] {new BannerConfig(AdsType.Admob, "banner")};
        DoodleAds.onCreate(activity, listener);
        // One second of looper time covers the delayed creation after onCreate plus the load
        // answer.
        idle(1000);
        assertTrue(DoodleAds.isBannerLoaded());
        assertFalse(DoodleAds.isBannerShowing());
        DoodleAds.showBanner(true);
        idle(10);
        assertTrue(DoodleAds.isBannerShowing());
        // The banner is expected as the first child of the bottom container in the activity's
        // layout.
        View banner = activity.findViewById(com.lorrotix.helper.admobhigh.R.id.adContainerBottom);
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) banner).getChildAt(0).getVisibility());
        DoodleAds.showBanner(false);
        idle(10);
        assertFalse(DoodleAds.isBannerShowing());
    }

    @Test
    public void bannerViewGoesToTheGameWithABannerViewLoadedListener() {
        // With false as the third argument the test expects the view to go only to the listener:
        // loaded, without a parent, and with no top container added.
        listener.banners = new BannerConfig[] {new BannerConfig(AdsType.Admob, "banner", false)};
        DoodleAds.onCreate(activity, listener);
        View[] handed = new View[1];
        // The one-element array lets the lambda hand the view out of its scope.
        DoodleAds.setBannerViewLoadedListener((name, view) -> handed[0] = view);
        idle(1000);
        assertTrue(handed[0] instanceof AdView);
        assertNull(handed[0].getParent());
        assertNull(activity.findViewById(com.lorrotix.helper.admobhigh.R.id.adContainerTop));
    }

    @Test
    public void shownInterstitialClosesToTheListenerAndReloads() {
        listener.interstitials = new DAdsConfig[] {admob("i1", -1)};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        assertTrue(DoodleAds.hasInterstitialAdsReady());
        DoodleAds.showInterstitial();
        idle(10);
        assertEquals(1, listener.count("onInterstitialAdClosed"));
        // Two loads: the first at creation and the reload after the close.
        assertEquals(2, listener.count("onInterstitialAdLoaded"));
        assertTrue(DoodleAds.hasInterstitialAdsReady());
    }

    @Test
    public void showByPlaceShowsOnlyAnAdServingThatPlace() {
        listener.interstitials = new DAdsConfig[] {admob("i1", -1, "level")};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        DoodleAds.showInterstitial("menu");
        idle(10);
        assertEquals(0, listener.count("onInterstitialAdClosed"));
        DoodleAds.showInterstitial("level");
        idle(10);
        assertEquals(1, listener.count("onInterstitialAdClosed"));
    }

    @Test
    public void showOnLoadedShowsTheFirstAdThatLoadsInTime() {
        listener.interstitials = new DAdsConfig[] {admob("i1", -1), admob("i2", -1)};
        // NO_FILL is 3, so each of the two configs is expected to report
        // "onInterstitialAdLoadError Admob 3".
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_NO_FILL;
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        assertEquals(2, listener.count("onInterstitialAdLoadError Admob 3"));
        AdRequest.failLoadsWith = -1;
        // No ad is ready here; the test expects one to load and be shown within the next 10 ms of
        // looper time, well inside the 5000 ms given.
        DoodleAds.showInterstitialOnLoaded(5000);
        idle(10);
        assertEquals(1, listener.count("onInterstitialAdClosed"));
    }

    @Test
    public void showFlagsTakeTurns() throws Exception {
        listener.interstitials = new DAdsConfig[] {admob("flag0", 0), admob("flag1", 1)};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        // both stay loaded between shows; the rounds pick flag 0, then 1, then 0 again
        for (int round = 0; round < 3; round++) {
            Thread.sleep(250); // the minimum show interval reads the wall clock
            DoodleAds.showInterstitial();
            idle(10);
        }
        List<String> flags = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DoodleAds.LogMainTitle)) {
            // The greedy pattern drops everything up to the last "flag=", so each success message
            // leaves only its flag, such as "1".
            if (item.msg.contains("show interstitial success")) flags.add(item.msg.replaceAll(".*flag=", ""));
        }
        assertEquals(Arrays.asList("0", "1", "0"), flags);
    }

    @Test
    public void allFailingSchedulesARetry() {
        listener.interstitials = new DAdsConfig[] {admob("i1", -1), admob("i2", -1)};
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_NETWORK_ERROR;
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        assertFalse(DoodleAds.hasInterstitialAdsReady());
        AdRequest.failLoadsWith = -1;
        // The looper clock stands at 10 s now; the retry, scheduled after both loads failed in the
        // first second, has not yet loaded an ad.
        idle(9000);
        assertFalse(DoodleAds.hasInterstitialAdsReady());
        idle(2000); // the first retry waits 10 s
        assertTrue(DoodleAds.hasInterstitialAdsReady());
    }

    @Test
    public void videoReportsClosedWithItsRewardAndSkippedWithout() throws Exception {
        listener.videos = new DAdsConfig[] {admob("v1", -1)};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        assertTrue(DoodleAds.isVideoAdsReady());
        DoodleAds.showVideoAds();
        idle(10);
        assertEquals(1, listener.count("onVideoAdsClosed Admob"));
        idle(1000); // the next video loads
        Thread.sleep(250); // the minimum show interval reads the wall clock
        // The next show closes without onUserEarnedReward, which the test expects to be reported
        // as a skip instead of a close.
        RewardedAd.withholdReward = true;
        DoodleAds.showVideoAds();
        idle(10);
        assertEquals(1, listener.count("onVideoAdsSkipped Admob"));
        // Both shows report a start, whether they end rewarded or skipped.
        assertEquals(2, listener.count("onVideoShowStart Admob"));
    }

    @Test
    public void videoReadinessFollowsThePlace() {
        listener.videos = new DAdsConfig[] {admob("v1", -1, "shop")};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        assertTrue(DoodleAds.isVideoAdsReady("shop"));
        assertFalse(DoodleAds.isVideoAdsReady("menu"));
    }

    @Test
    public void videosLoadWithoutTheCreationDelay() {
        // With the delay off the test expects the video ad to exist right after onCreate, before
        // any looper time, and to be ready after 10 ms.
        DoodleAds.DELAY_CreateVideoAds = false;
        listener.videos = new DAdsConfig[] {admob("v1", -1)};
        DoodleAds.onCreate(activity, listener);
        assertEquals(1, DoodleAds.getVideoAdsManager().getAds().length);
        idle(10);
        assertEquals(1, listener.count("onVideoAdsReady Admob"));
    }

    @Test
    public void bannerHiddenBeforeItsDelayedCreationStaysHidden() {
        listener.banners = new BannerConfig[] {new BannerConfig(AdsType.Admob, "banner")};
        DoodleAds.onCreate(activity, listener);
        // Shown and then hidden before any looper time passes, so the test expects the hide to
        // hold once the delayed creation runs.
        DoodleAds.showBanner(true);
        DoodleAds.showBanner(false);
        idle(1000);
        assertTrue(DoodleAds.isBannerLoaded());
        assertFalse(DoodleAds.isBannerShowing());
    }

    @Test
    public void destroyReleasesTheAdsBeforeAndAfterTheirCreation() {
        listener.banners = new BannerConfig[] {new BannerConfig(AdsType.Admob, "banner")};
        listener.interstitials = new DAdsConfig[] {admob("i1", -1)};
        DoodleAds.onCreate(activity, listener);
        // Destroyed before any looper time passes: neither the banner container nor a single
        // interstitial load may appear afterwards.
        DoodleAds.onDestroy(); // before the delayed creation
        idle(1000);
        assertNull(activity.findViewById(com.lorrotix.helper.admobhigh.R.id.adContainerBottom));
        assertEquals(0, listener.count("onInterstitialAdLoaded"));

        // the UnityAds banner has no class here, so its container is empty
        listener.banners = new BannerConfig[] {new BannerConfig(AdsType.UnityAds, "unity"), new BannerConfig(AdsType.Admob, "banner")};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        DoodleAds.showBanner(true);
        idle(10);
        assertTrue(DoodleAds.isBannerShowing());
        DoodleAds.onDestroy();
        View banner = activity.findViewById(com.lorrotix.helper.admobhigh.R.id.adContainerBottom);
        // After onDestroy the first child of the bottom container is expected to be hidden with
        // GONE.
        assertEquals(View.GONE, ((android.view.ViewGroup) banner).getChildAt(0).getVisibility());
    }

    @Test
    public void showAdmobInterstitialShowsOneAdAndNeedsNone() {
        // With no configs at all, both index-based shows are expected to return without throwing.
        DoodleAds.onCreate(activity, listener); // no interstitials
        DoodleAds.showAdmobInterstitial(0);
        DoodleAds.showFacebookInterstitial(0);
        idle(10);
        DoodleAds.onDestroy();

        listener.interstitials = new DAdsConfig[] {admob("i1", -1), admob("i2", -1)};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        // Index 0 with two loaded ads: exactly one close is expected.
        DoodleAds.showAdmobInterstitial(0);
        idle(10);
        assertEquals(1, listener.count("onInterstitialAdClosed"));
    }

    @Test
    public void interstitialCallsBeforeTheDelayedCreation() {
        listener.interstitials = new DAdsConfig[] {admob("i1", -1), admob("i2", -1)};
        DoodleAds.onCreate(activity, listener);
        // The manager exists right after onCreate, before its ads are created; show and
        // showInterstitialOnLoaded made now must not fail, and the latter is expected to show the
        // ad that loads in the following second.
        InterstitialManager manager = DoodleAds.getInterstitialManager();
        assertFalse(manager.hasAdsReady());
        manager.show("level");
        DoodleAds.showInterstitialOnLoaded(5000);
        idle(1000);
        assertEquals(1, listener.count("onInterstitialAdClosed"));
    }

    @Test
    public void emptySlotsDoNotStopTheShows() {
        // Null entries in both config arrays must not stop the other ads from loading and showing.
        listener.interstitials = new DAdsConfig[] {admob("i1", -1), null};
        listener.videos = new DAdsConfig[] {admob("v1", -1), null};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        DoodleAds.showInterstitial();
        DoodleAds.showVideoAds();
        idle(10);
        assertEquals(1, listener.count("onInterstitialAdClosed"));
        assertEquals(1, listener.count("onVideoAdsClosed Admob"));
    }

    @Test
    public void videoThatFailsToShowIsReportedAndReplaced() {
        listener.videos = new DAdsConfig[] {admob("v1", -1)};
        DoodleAds.onCreate(activity, listener);
        idle(1000);
        // With one Admob video config the first ad is expected to be a VideoAdmobSingle; its
        // callback is called directly to feed in a show failure.
        VideoAdmobSingle video = (VideoAdmobSingle) DoodleAds.getVideoAdsManager().getAds()[0];
        video.mAdCallBack.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INTERNAL_ERROR); // as the service reports it
        idle(10);
        assertEquals(1, listener.count("onVideoAdShowFailed Admob"));
        // Two readies: the first load and the replacement loaded after the failed show.
        assertEquals(2, listener.count("onVideoAdsReady Admob"));
    }
}
