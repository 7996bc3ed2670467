package com.lorrotix.gamecenter.featuregames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lorrotix.gamecenter.DoodleMobileAnaylise;

/**
 * Shows the promoted games of DFeatureGamesFactory one at a time, turning to the next with a 3D
 * rotation. A view without an id from its layout is numbered from index.
 */
public class FeatureView extends View {
	/**
	 * Shared by all instances and never reset, so generated ids keep rising for the life of the
	 * process.
	 */
	public static int index = 0;
	/**
	 * This is static and holds the last game shown by any FeatureView.
	 */
	private static String featurePkg = "";
	public int featureGameIndex = -1;
	private DFeatureGame game;

	public FeatureView(Context context) {
		this(context, null);
	}

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getId() == View.NO_ID) {
			// Pre-increment, so generated ids start at 1.
			setId(++index);
		}
		// The view registers itself during construction, before it has been measured.
		DFeatureGamesFactory.gInstance.registerFeatureView(this);
	}

	/**
	 * Package of the game last shown, "" before any.
	 */
	public static String getFeaturePkg() {
		return featurePkg;
	}

	public void forceRefreshNewGame() {
		DFeatureGame next = DFeatureGamesFactory.gInstance.getNextUninstalledGame(this);
		// When no uninstalled game is left, the view keeps its current game.
		if (next == null) {
			return;
		}
		game = next;
		featurePkg = next.pkg;
		// Turns in from -90 degrees to face-on about the centre; before layout the size is 0, so
		// the pivot is the corner.
		DRotate3dAnimation rotation = new DRotate3dAnimation(-90, 0, getWidth() / 2.0f,
				getHeight() / 2.0f, 0, false);
		rotation.setDuration(500);
		startAnimation(rotation);
		invalidate();
	}

	public void logAppearEvent() {
		DoodleMobileAnaylise.logEvent(2, featurePkg, "Appear", "FeatureView_" + featurePkg, false);
	}

	/**
	 * Starts again from the first game of the list.
	 */
	public void reset() {
		featureGameIndex = -1;
		forceRefreshNewGame();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (game != null && game.bitmap != null) {
			canvas.drawBitmap(game.bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
