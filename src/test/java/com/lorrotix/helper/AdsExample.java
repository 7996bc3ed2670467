package com.lorrotix.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: plays the game's part for DoodleAds, with one AdMob banner, two AdMob interstitials and
 * one AdMob rewarded video, shows each and prints the listener's callbacks.
 * Run with `mvn -B -q test -Dtest=AdsExample` (a plain `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    /**
     * Idles the main looper's clock so posted loads and closes run, then sleeps because idling
     * never moves the wall clock.
     */
    private static void step(String what, long millis) throws InterruptedException {
        System.out.println("-- " + what);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(250); // DoodleAds keeps a minimum interval between two shows
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingAdsListener game = new RecordingAdsListener(activity);
        game.banners = new BannerConfig[] {new BannerConfig(AdsType.Admob, "banner-id")};
        game.interstitials = new DAdsConfig[] {
                new DAdsConfig(AdsType.Admob, "interstitial-1", null, 0, null),
                new DAdsConfig(AdsType.Admob, "interstitial-2", null, 1, null)};
        game.videos = new DAdsConfig[] {new DAdsConfig(AdsType.Admob, "video-id")};

        // The ads are created after a delay, so the first step idles 1000 ms to let them be
        // created and loaded.
        DoodleAds.onCreate(activity, game);
        step("created, ads loading", 1000);
        DoodleAds.showBanner(true);
        step("showBanner(true)", 10);
        System.out.println("   banner showing=" + DoodleAds.isBannerShowing());
        DoodleAds.showInterstitial();
        step("showInterstitial()", 10);
        // Its flag is 1, so after the first show this call gives the second interstitial its turn.
        DoodleAds.showInterstitial();
        step("showInterstitial() again", 10);
        System.out.println("   video ready=" + DoodleAds.isVideoAdsReady());
        DoodleAds.showVideoAds();
        step("showVideoAds()", 10);
        DoodleAds.onDestroy();
    }
}
