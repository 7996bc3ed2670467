package com.lorrotix.gamecenter;

import android.content.Context;

import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.cache.ImageCache;
import com.lorrotix.gamecenter.cache.PreferencesCache;

import java.lang.reflect.Field;

/**
 * Test helper: the game center keeps process-wide singletons; each Robolectric test has a new
 * application, so they are pointed at it again before the test.
 */
public final class TestState {
    private TestState() {
    }

    public static void reset(Context context) throws Exception {
        clear(PreferencesCache.class, "instance");
        clear(ImageCache.class, "imageCache");
        new DGlobalPrefences(context);
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
