package com.lorrotix.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.cache.ImageCache;
import com.lorrotix.gamecenter.cache.PreferencesCache;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the game center keeps process-wide singletons; each Robolectric test has a new
 * application, so they are pointed at it again before the test.
 */
public final class TestState {
    private TestState() {
    }

    /**
     * Nulling the static instances makes the next getInstance bind to the current application.
     * DGlobalPrefences reloads its statics from it.
     */
    public static void reset(Context context) throws Exception {
        clear(PreferencesCache.class, "instance");
        clear(ImageCache.class, "imageCache");
        new DGlobalPrefences(context);
    }

    /** Lets worker threads and the main looper run until done holds (at most 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms is about 5 s. On timeout it returns without failing, so callers
        // assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The sleep gives worker threads real time. The idle advances the paused main looper
            // so posted and delayed messages run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A small solid PNG, 40 x 60. */
    public static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // Static fields take a null target.
        f.set(null, null);
    }
}
