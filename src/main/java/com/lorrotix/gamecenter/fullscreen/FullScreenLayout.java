package com.lorrotix.gamecenter.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The large overlay of the promoted game, built beside FullScreenLayoutSmall. It starts hidden.
 */
public class FullScreenLayout extends RelativeLayout {
	private Activity activity;
	private FullScreenGame game;
	private Bitmap image;

	public FullScreenLayout(Activity activity, FullScreenGame game, Bitmap img) {
		super(activity);
		this.activity = activity;
		this.game = game;
		this.image = img;
		// Hidden from construction, so isShowing stays false until a caller sets the view VISIBLE.
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		// Only VISIBLE counts as showing; INVISIBLE does not.
		return this.getVisibility() == View.VISIBLE;
	}
}
