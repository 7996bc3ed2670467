package com.lorrotix.gamecenter.fullscreen.strategy;

import android.app.Activity;

import com.lorrotix.gamecenter.fullscreen.FullScreenGame;
import com.lorrotix.gamecenter.fullscreen.GetFSGameStrategy;

/**
 * Strategy that always yields no game: getFSGame returns null regardless of network or cache
 * state.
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
		return null;
	}
}
