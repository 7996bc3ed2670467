/*
 * Checks, under Robolectric, the game center's helpers: the DES text round trip, the image cache
 * keyed by URL, the first-launch and daily-bonus preferences, the HTTP client's answers (including
 * a server that never replies), the behavior upload on its handler thread, the Android id and the
 * crash handler chain. setUp runs TestState.reset before every test, so the process-wide
 * singletons point at that test's fresh application. Static state the tests touch, such as
 * DHttpClient's httpClient field or the default uncaught-exception handler, is reset or restored
 * when each test ends.
 */
package com.lorrotix.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.lorrotix.des.DDes;
import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.cache.ImageCache;
import com.lorrotix.gamecenter.event.CrashHandler;
import com.lorrotix.gamecenter.event.DHandlerThread;
import com.lorrotix.gamecenter.net.DHttpClient;
import com.lorrotix.gamecenter.net.DUploadUserBehavior;
import com.lorrotix.gamecenter.utils.AndroidID;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The rules the game center's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterRulesTest {
    /**
     * The Robolectric application of the current test; a new one exists per test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestState.reset(context);
    }

    @Test
    public void desRoundTrip() {
        // The text includes a non-ASCII character, so the round trip also covers the string's
        // encoding to bytes and back.
        String enc = DDes.getEncString("UploadUserBehavior é");
        assertNotEquals("", enc);
        assertEquals("UploadUserBehavior é", DDes.getDesString(enc));
    }

    @Test
    public void imageCacheKeepsUrlsWhoseBase64HoldsASlash() {
        String url = "http://127.0.0.1/img???.png";
        // Guards the test's premise: this URL's Base64 form must contain a '/'. If the URL were
        // edited so it did not, the test would stop covering the case its name describes.
        assertTrue(Base64.getEncoder().encodeToString(url.getBytes()).contains("/"));
        ImageCache cache = ImageCache.getInstance(context);
        assertFalse(cache.isExist(url));
        cache.put(url, TestState.png(0xFF00FF00));
        assertTrue(cache.isExist(url));
        Bitmap b = cache.get(url);
        // TestState.png always makes a 40 x 60 image, so a width of 40 shows the decoded bitmap is
        // the one stored.
        assertEquals(40, b.getWidth());
        cache.delete(url);
        assertFalse(cache.isExist(url));
        assertNull(cache.get(url));
    }

    @Test
    public void firstOpenHoldsForTheFirstLaunchOnly() {
        DGlobalPrefences.setIsFirstOpen(true); // a fresh process with nothing stored yet
        new DGlobalPrefences(context);
        assertTrue(DGlobalPrefences.isFirstOpen());
        new DGlobalPrefences(context); // the next launch
        assertFalse(DGlobalPrefences.isFirstOpen());
    }

    @Test
    public void bonusDaysFollowTheStreak() {
        // Times are in seconds (a day is 86400), and start sits 10 s past a day boundary, so start
        // + 3600 falls on the same day. Traced: no streak gives 0; after claiming at start, the
        // next day gives 1; after claiming that day, GetBonusAlreadyGet is 1 and the day after
        // gives 2; a jump to day 5 gives 0 and claiming there resets the count to 0.
        long day = 86400, start = 1000 * day + 10;
        assertEquals(-1, DGlobalPrefences.GetBonusDayCount(-1));
        assertEquals(0, DGlobalPrefences.GetBonusDayCount(start)); // no streak yet
        DGlobalPrefences.SetBonusDay(start);
        assertEquals(-1, DGlobalPrefences.GetBonusDayCount(start + 3600)); // same day
        assertEquals(1, DGlobalPrefences.GetBonusDayCount(start + day));
        DGlobalPrefences.SetBonusDay(start + day);
        assertEquals(1, DGlobalPrefences.GetBonusAlreadyGet());
        assertEquals(2, DGlobalPrefences.GetBonusDayCount(start + 2 * day));
        assertEquals(0, DGlobalPrefences.GetBonusDayCount(start + 5 * day)); // broken
        DGlobalPrefences.SetBonusDay(start + 5 * day);
        assertEquals(0, DGlobalPrefences.GetBonusAlreadyGet());
        // A new instance reloads the static bonus state from stored preferences; day 6 giving 1
        // shows the day-5 claim was saved.
        new DGlobalPrefences(context); // read back from the preferences
        assertEquals(1, DGlobalPrefences.GetBonusDayCount(start + 6 * day));
    }

    @Test
    public void httpClientGivesTheBodyOnlyFor200() throws Exception {
        byte[] image = TestState.png(0xFFFF0000);
        try (LoopbackServer ok = new LoopbackServer("/", 200, image);
             LoopbackServer text = new LoopbackServer("/", 200, "{\"date\":1}".getBytes());
             LoopbackServer missing = new LoopbackServer("/", 404, "gone".getBytes())) {
            // downloadImage must return exactly the served bytes on 200 and null on 404; post
            // returns the body text on 200, null on 404 and null for an empty address.
            assertArrayEquals(image, DHttpClient.downloadImage(ok.url("/a.png")));
            assertNull(DHttpClient.downloadImage(missing.url("/a.png")));
            assertEquals("{\"date\":1}", DHttpClient.post(text.url("/t"), new BasicNameValuePair("k", "v")));
            assertNull(DHttpClient.post(missing.url("/t")));
            assertNull(DHttpClient.post(""));
        }
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // The socket's backlog accepts the TCP connection, but nothing ever reads or answers, so
        // each call can only end through the client's own timeout. Both calls run on the pool so
        // they stall at the same time, and the 30 s bound makes the test fail instead of hanging.
        try (ServerSocket stalled = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/a.png"; // never answers
            Future<String> post = pool.submit(() -> DHttpClient.post(url));
            Future<byte[]> download = pool.submit(() -> DHttpClient.downloadImage(url));
            assertNull(post.get(30, TimeUnit.SECONDS));
            assertNull(download.get(30, TimeUnit.SECONDS));
        } finally {
            pool.shutdownNow();
            // Drops the shared client so the next test starts without one.
            DHttpClient.destroy();
        }
    }

    @Test
    public void uploadBuildsItsRequestAndReachesTheHttpClient() throws Exception {
        // Starting with httpClient null makes a non-null value after the upload the proof that the
        // upload got as far as DHttpClient.
        DHttpClient.destroy();
        Field client = DHttpClient.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        DUploadUserBehavior.UploadToServer(DUploadUserBehavior.ACTION_CLICK, DUploadUserBehavior.RESOURCE_FULLSCREEN);
        CountDownLatch queued = new CountDownLatch(1); // runs after the upload on the same thread
        // A looper runs posted messages in order, so once this countdown fires, the upload queued
        // before it has finished; the 5 s wait keeps a stuck thread from hanging the test.
        new Handler(DHandlerThread.getInstance().getLooper()).post(queued::countDown);
        assertTrue(queued.await(5, TimeUnit.SECONDS));
        assertNotNull(client.get(null)); // the blank address fails there, after the request was built
        assertTrue(ShadowLog.getLogsForTag("lmorgan").get(0).msg.contains("unknown="));
        DHttpClient.destroy();
    }

    @Test
    public void androidIdIsStable() {
        Platform.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        String id = new AndroidID().getAndroidId();
        assertNotNull(id);
        assertEquals(id, new AndroidID().getAndroidId());
    }

    @Test
    public void crashHandlerLogsAndHandsOn() {
        // The test replaces the JVM-wide default handler, so the previous one is saved here and
        // put back in finally; otherwise later tests would run with CrashHandler installed.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
            CrashHandler.getInstance().setCustomCrashHanler(context);
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, seen[0]);
            assertSame(boom, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
