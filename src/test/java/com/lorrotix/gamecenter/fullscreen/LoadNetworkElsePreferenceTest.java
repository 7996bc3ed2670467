/*
 * Tests LoadNetworkElsePreference.getFSGame, which chooses the fullscreen game from the network
 * answer, else from the JSON cached under "fullscreen" in PreferencesCache. The network step is
 * overridden by answeringWith; otherwise the real network call gets no answer. The tests check the
 * view count kept in "times" against "entiretimes", the age taken from "lastmodified", and that
 * the cache is rewritten or removed to match the chosen game.
 */
package com.lorrotix.gamecenter.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.lorrotix.gamecenter.TestState;
import com.lorrotix.gamecenter.cache.PreferencesCache;
import com.lorrotix.gamecenter.fullscreen.strategy.LoadNetworkElsePreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fullscreen game strategy: network, else the cached game, and when a game expires. */
@RunWith(RobolectricTestRunner.class)
public class LoadNetworkElsePreferenceTest {
    private Activity activity;
    /**
     * The same PreferencesCache the strategy reads and writes, so the tests can seed it and
     * inspect it afterwards.
     */
    private PreferencesCache prefs;

    @Before
    public void setUp() throws Exception {
        TestState.reset(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferencesCache.getInstance(activity);
    }

    /** The blank fullscreen address never answers here; this one answers with the given text. */
    private LoadNetworkElsePreference answeringWith(String netAnswer) {
        return new LoadNetworkElsePreference(activity) {
            @Override
            protected String getGameJsonStringFromNet() {
                return netAnswer;
            }
        };
    }

    private void cache(String json) {
        prefs.putString("fullscreen", json);
    }

    @Test
    public void keptCachedGameIsSavedWithItsCountRaised() throws Exception {
        // times 1 of entiretimes 3, saved just now: the game is kept, and both the returned
        // counter and the stored times rise to 2.
        cache("{\"package\":\"p\",\"image\":\"http://127.0.0.1/i.png\",\"times\":1,\"entiretimes\":3,\"lastmodified\":"
                + System.currentTimeMillis() + "}");
        FullScreenGame game = new LoadNetworkElsePreference(activity).getFSGame();
        assertEquals("p", game.packageName);
        assertEquals(2, game.timesCounter);
        assertEquals(2, new JSONObject(prefs.getString("fullscreen")).getInt("times"));
    }

    @Test
    public void expiredCachedGamesAreDropped() {
        // times has reached entiretimes (3 of 3), so the game is expired: null is returned and the
        // key is removed.
        cache("{\"package\":\"p\",\"image\":\"i\",\"times\":3,\"entiretimes\":3}");
        assertNull(new LoadNetworkElsePreference(activity).getFSGame());
        assertFalse(prefs.isExist("fullscreen"));

        // Saved 25 hours ago, the game is also dropped as too old.
        cache("{\"package\":\"p\",\"image\":\"i\",\"lastmodified\":" + (System.currentTimeMillis() - 25 * 3600 * 1000L) + "}");
        assertNull(new LoadNetworkElsePreference(activity).getFSGame());
        assertFalse(prefs.isExist("fullscreen"));

        // The previous steps left nothing cached, so no game comes from either source.
        assertNull(new LoadNetworkElsePreference(activity).getFSGame()); // nowhere
    }

    @Test
    public void networkAnswersWinOverTheCache() throws Exception {
        cache("{\"package\":\"old\",\"image\":\"i\"}");
        // A network answer that is not game JSON gives null and clears the cache, even though an
        // older game was stored.
        assertNull(answeringWith("you have installed all fs games.").getFSGame());
        assertFalse(prefs.isExist("fullscreen"));

        // A network game wins over the cache: with entiretimes 1 its counter starts at 1, and it
        // replaces the stored JSON.
        FullScreenGame game = answeringWith("{\"package\":\"new\",\"image\":\"i\",\"entiretimes\":1}").getFSGame();
        assertEquals("new", game.packageName);
        assertEquals(1, game.timesCounter);
        assertEquals("new", new JSONObject(prefs.getString("fullscreen")).getString("package"));
    }
}
