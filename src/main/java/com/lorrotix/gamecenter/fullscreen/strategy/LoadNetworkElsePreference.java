package com.lorrotix.gamecenter.fullscreen.strategy;

import android.app.Activity;

import com.lorrotix.gamecenter.fullscreen.FullScreenGame;
import com.lorrotix.gamecenter.fullscreen.GetFSGameStrategy;

/**
 * Strategy that takes the game from the network, else the one saved in preferences. A cached game
 * counts one more showing each time it is read back, and is dropped once it has expired.
 */
public class LoadNetworkElsePreference extends GetFSGameStrategy {

	enum From {
		Net, Cache, Nowhere
	}

	public LoadNetworkElsePreference(Activity ctx) {
		super(ctx);
	}

	@Override
	public FullScreenGame getFSGame() {
		From from = From.Net;
		String gameStr = getGameJsonStringFromNet();
		if (gameStr == null) {
			gameStr = getGameJsonStringFromPreference();
			from = (gameStr == null) ? From.Nowhere : From.Cache;
		}
		if (from == From.Nowhere) {
			return null;
		}
		if (gameStr.equals("you have installed all fs games.")) {
			deleteCache();
			return null;
		}
		FullScreenGame game = parseJsonStringToFSGame(gameStr);
		if (game == null) {
			return null;
		}
		if (from == From.Cache) {
			game.timesCounter++;
			if (game.isEntiredAccrodingToTimes() || game.isEntiredAccrodingToLastModified()) {
				deleteCache();
				return null;
			}
		}
		saveFSGameToPreference(game);
		return game;
	}
}
