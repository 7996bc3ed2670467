/*
 * Runs platform UI commands sent as messages on the creating thread's looper: full-screen promos,
 * the feature view, more-games screens, the store rating page and AdMob/Facebook interstitials.
 * Rectangles arrive in 800x480 design coordinates and are mapped to the real screen with scale
 * factors computed in the constructor. Views and listeners are shared through static fields of
 * Resources and Platform rather than held here. A CREATE_ADMOB message must be handled before
 * SHOW_FULLSCREEN_SMALL can fall back to interstitials, since those fields stay null until then.
 */
package com.lorrotix.gamecenter.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.lorrotix.gamecenter.DoodleMobileAnaylise;
import com.lorrotix.gamecenter.Platform;
import com.lorrotix.gamecenter.featuregames.DFeatureGameMutiCountryTask;
import com.lorrotix.gamecenter.featuregames.FeatureView;
import com.lorrotix.gamecenter.fullscreen.FullScreenTask;
import com.lorrotix.gamecenter.fullscreen.Resources;
import com.lorrotix.gamecenter.moregames.MoreGamesActivity;
import com.lorrotix.gamecenter.moregames.MoreGamesLayout;
import com.lorrotix.gamecenter.net.DNetworkStatus;

import java.util.concurrent.Executors;

public class PlatformHandler extends Handler {
	/**
	 * Static, so the 500 ms more-games debounce applies across all handler instances.
	 */
	private static long lastMoreGameClickTime = 0L;

	private Activity activity = null;

	/**
	 * Cleared by closeFullScreen; once false, later CREATE_FULLSCREEN messages on this handler
	 * start no task but still fire the begin listener.
	 */
	private boolean should_show = true;
	/**
	 * Ratio of the real screen to an 800x480 layout in landscape or 480x800 in portrait; stays 0
	 * if the activity is null.
	 */
	private float scaleX = 0;
	private float scaleY = 0;

	/**
	 * Used when reflection in get_sdk fails; 3 turns off every branch that needs 11 or 15.
	 */
	private int sdk_version = 3;

	private com.google.android.gms.ads.InterstitialAd interstitial;
	private InterstitialAd facebook_interstitialAd;
	private AdRequest adRequest = new AdRequest.Builder().build();
	/**
	 * True while a Facebook load started by this class is in flight; cleared by onAdLoaded or
	 * onError so another load can start.
	 */
	private boolean callFbAd = false;

	public PlatformHandler(Activity activity) {
		this.activity = activity;
		// Platform receives the activity even when it is null, before the early return.
		Platform.setActivity(activity);
		if (null == this.activity) {
			return;
		}
		// getRealMetrics reports the full display size; for a 1920x1080 landscape screen scaleX =
		// 1920/800 = 2.4 and scaleY = 1080/480 = 2.25.
		if (Build.VERSION.SDK_INT >= 19) {
			Display display = this.activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getRealMetrics(metrics);
			if (metrics.widthPixels > metrics.heightPixels) {
				scaleX = ((float) metrics.widthPixels) / 800;
				scaleY = ((float) metrics.heightPixels) / 480;
			} else {
				scaleX = ((float) metrics.widthPixels) / 480;
				scaleY = ((float) metrics.heightPixels) / 800;
			}
		} else {
			// Below API 19, cached metrics from Platform are preferred, with the display queried
			// only when none are cached.
			DisplayMetrics metrics = null;
			if (Platform.getMetrics() == null) {
				metrics = new DisplayMetrics();
				this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			} else {
				metrics = Platform.getMetrics();
			}
			if (metrics.widthPixels > metrics.heightPixels) {
				scaleX = ((float) metrics.widthPixels) / 800;
				scaleY = ((float) metrics.heightPixels) / 480;
			} else {
				scaleX = ((float) metrics.widthPixels) / 480;
				scaleY = ((float) metrics.heightPixels) / 800;
			}
		}
		get_sdk();
	}

	private void get_sdk() {
		try {
			// Any failure here leaves the default 3.
			sdk_version = (Integer) Build.VERSION.class.getField("SDK_INT").get(new Build.VERSION());
		} catch (Exception e) {
		}

	}

	@Override
	public void handleMessage(Message msg) {
		// Unknown message codes fall through to default and are ignored.
		switch (msg.what) {
		case Platform.CREATE_FULLSCREEN:
			showFullScreen();
			break;
		case Platform.CLOSE_FULLSCREEN:
			closeFullScreen();
			break;
		case Platform.START_MOREGAMES_ACTIVITY:
			startMoreGamesActivity();
			break;
		case Platform.SHOW_MOREGAMES_LAYOUT:
			showMoreGamesLayout();

			break;
		case Platform.CREATE_FEATURE_VIEW:
			createFeatureView();
			break;
		case Platform.SHOW_FEATURE_VIEW:
			// The flag is set even when no feature view exists yet.
			Platform.fvShouldShow = true;
			// A Rect gives the placement in design coordinates, with arg1 and arg2 as
			// RelativeLayout rule verbs; without one the view is just made visible.
			if (msg.obj != null && msg.obj instanceof Rect) {
				Rect rect = (Rect) msg.obj;
				showFeatureView(rect, msg.arg1, msg.arg2);

			} else {
				Log.d("DoodleMobile", "no param");
				showFeatureView();

			}
			break;
		case Platform.CLOSE_FEATURE_VIEW:
			Platform.fvShouldShow = false;
			closeFeatureView();
			break;
		case Platform.RELEASE_FEATURE_VIEW:
			releaseFeatureView();
			break;
		case Platform.GOTO_RATE:
			gotoRate();
			break;
		case Platform.SHOW_FULLSCREEN_SMALL: {

			try {
				// On API 11+, only the first request, counted by Platform.ShowFullScreenTimes,
				// shows the small promo; later requests try interstitials.
				if (sdk_version >= 11) {
					if (Platform.ShowFullScreenTimes < 1) {
						Platform.ShowFullScreenTimes++;
						if (msg.obj != null && msg.obj instanceof Boolean) {
							showFullScreenSmall((Boolean) msg.obj);
						} else {
							showFullScreenSmall(false);
						}
					} else {

						// A loaded Facebook ad comes first, then a loaded AdMob ad; if neither is
						// ready, both loads are started so a later request can show one.
						if (facebook_interstitialAd != null && facebook_interstitialAd.isAdLoaded()) {
							if (sdk_version >= 15)
								facebook_interstitialAd.show();
						} else {
							if (interstitial != null && interstitial.isLoaded()) {
								interstitial.show();
							} else {
								if (facebook_interstitialAd != null) {
									// Skips starting a second Facebook load while one is still
									// pending.
									if (!callFbAd) {
										callFbAd = true;
										facebook_interstitialAd.loadAd();
										Log.e("Ads", "fbad: loading");
									}
								}
								if (interstitial != null)
									interstitial.loadAd(adRequest);
							}
						}
					}
				} else {
					// Below API 11 there is no counter, so every request shows the small promo.
					if (msg.obj != null && msg.obj instanceof Boolean) {
						showFullScreenSmall((Boolean) msg.obj);
					} else {
						showFullScreenSmall(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;

		case Platform.SHOW_FULLSCREEN_SMALLEXIT:
			// Same as the small promo, but prepare is called with 58 and 60 instead of 82 and 85.
			if (msg.obj != null && msg.obj instanceof Boolean) {
				showFullScreenSmallExit((Boolean) msg.obj);
			} else {
				showFullScreenSmallExit(false);
			}
			break;
		case Platform.CLOSE_FULLSCREEN_SMALL:
			closeFullScreenSmall();
			break;
		case Platform.CREATE_ADMOB:
			createAdmob();
			break;
		default:
			break;
		}
	}

	private void gotoRate() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
			// OutOfMemoryError is logged and rethrown, while ordinary exceptions are swallowed.
			throw e2;
		}
	}

	private void closeFeatureView() {
		// Only hides the view, which stays attached and can be shown again; releaseFeatureView
		// detaches it.
		if (Resources.featureView != null) {
			Resources.featureView.setVisibility(View.GONE);
		}
	}

	private void showFeatureView() {
		try {
			if (Resources.featureView != null) {
				Resources.featureView.setVisibility(View.VISIBLE);
				// Expects a RelativeLayout whose first child is a RelativeLayout holding the
				// FeatureView; another structure throws ClassCastException, caught below.
				View child = ((RelativeLayout) ((RelativeLayout) Resources.featureView).getChildAt(0)).getChildAt(0);
				if (child != null && child instanceof FeatureView) {
					((FeatureView) child).logAppearEvent();
					((FeatureView) child).forceRefreshNewGame();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showFeatureView(Rect rect, int anchorHorizontal, int anchorVertical) {
		if (Resources.featureView != null) {
			Resources.featureView.setVisibility(View.VISIBLE);
			RelativeLayout root = (RelativeLayout) Resources.featureView;

			View outer = root.getChildAt(0);
			if (outer != null) {
				// For rect (100,50,300,150) with scales 2.4 and 2.25: width 480, height 225,
				// leftMargin 240, topMargin 112 (112.5 truncated).
				int width = (int) ((rect.right - rect.left) * scaleX);
				int height = (int) ((rect.bottom - rect.top) * scaleY);
				RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(width, height);

				pp.topMargin = (int) (rect.top * scaleY);
				pp.leftMargin = (int) (rect.left * scaleX);
				outer.setLayoutParams(pp);

				View inner = ((RelativeLayout) outer).getChildAt(0);
				if (inner != null) {
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// default position: bottom, horizontally centered
					if (anchorVertical == 0) {
						// 0 means no anchor was given, so verb 0 (LEFT_OF) cannot be requested
						// through this path.
						anchorVertical = RelativeLayout.ALIGN_PARENT_BOTTOM;
					}
					if (anchorHorizontal == 0) {
						anchorHorizontal = RelativeLayout.CENTER_HORIZONTAL;

					}
					// addRule(int) sets the verb as a boolean rule with no anchor view.
					p.addRule(anchorHorizontal);
					p.addRule(anchorVertical);
					inner.setLayoutParams(p);
				}
				// instanceof is false for null, so a missing inner child skips event logging.
				if (inner instanceof FeatureView) {
					((FeatureView) inner).logAppearEvent();
					((FeatureView) inner).forceRefreshNewGame();
				}

			}
		}
	}

	private void createFeatureView() {
		DFeatureGameMutiCountryTask task = new DFeatureGameMutiCountryTask();
		// On API 11+ the task runs on a new cached pool instead of the default serial AsyncTask
		// executor, so it does not queue behind other tasks.
		if (sdk_version >= 11)
			task.executeOnExecutor(Executors.newCachedThreadPool());
		else
			task.execute();
	}

	private void releaseFeatureView() {
		// Detaches the view from its parent and drops the static reference.
		if (Resources.featureView != null) {
			((ViewManager) Resources.featureView.getParent()).removeView(Resources.featureView);
			Resources.featureView = null;
		}
	}

	/**
	 * The current full-screen task, cancelled and cleared by closeFullScreen.
	 */
	FullScreenTask task = null;

	private void showFullScreen() {

		Log.e("zhaoming", "handle show_fullscreen");

		// Without a network the listener gets "No network" with code -1, and the begin listener is
		// not called.
		if (!DNetworkStatus.isNetworkAvailable(activity)) {
			if (Resources.getFullScreenResultListener != null)
				Resources.getFullScreenResultListener.onFullScreenResultRecived("No network", -1);
			return;
		}
		if (should_show) {
			task = new FullScreenTask();
			if (sdk_version >= 11)
				task.executeOnExecutor(Executors.newCachedThreadPool());
			else
				task.execute();
		}
		// Runs whether or not a task was started.
		if (Resources.fullScreenTaskBeginListener != null) {
			Resources.fullScreenTaskBeginListener.onFullScreenTaskBegined();
		}
	}

	private void showFullScreenSmallExit(boolean isCache) {
		try {
			if (Resources.fullScreen_small != null && Resources.fullScreenImage_small != null) {

				// A promo already showing is not prepared again; isCache is passed through to
				// prepare.
				if (!Resources.fullScreen_small.isShowing()) {
					Resources.fullScreen_small.prepare(58, 60, isCache).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
			throw e2;
		}

	}

	private void showFullScreenSmall(boolean isCache) {
		try {
			if (Resources.fullScreen_small != null && Resources.fullScreenImage_small != null) {

				if (!Resources.fullScreen_small.isShowing()) {
					Resources.fullScreen_small.prepare(82, 85, isCache).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
			throw e2;
		}

	}

	private void closeFullScreen() {
		// Drops queued CLOSE_FULLSCREEN messages so duplicate closes do not run again.
		removeMessages(Platform.CLOSE_FULLSCREEN);
		should_show = false;
		if (task != null) {
			task.cancelTask();
		}
		if (Resources.fullScreen != null && Resources.fullScreen.getParent() != null) {

			Resources.fullScreen.setVisibility(View.GONE);
			((ViewManager) Resources.fullScreen.getParent()).removeView(Resources.fullScreen);
			Resources.fullScreen = null;

		}
		// Recycling frees the bitmap's pixel memory, and nulling it keeps later code from drawing
		// a recycled bitmap.
		if (Resources.fullScreenImage != null && !Resources.fullScreenImage.isRecycled()) {
			Resources.fullScreenImage.recycle();
		}
		Resources.fullScreenImage = null;

		task = null;
	}

	private void closeFullScreenSmall() {
		// Drops queued duplicate close messages.
		removeMessages(Platform.CLOSE_FULLSCREEN_SMALL);
		// The close listener is notified only when the view was attached; unlike closeFullScreen,
		// the view reference is kept so it can be shown again.
		if (Resources.fullScreen_small != null && Resources.fullScreen_small.getParent() != null) {
			Resources.fullScreen_small.setVisibility(View.GONE);
			((ViewManager) Resources.fullScreen_small.getParent()).removeView(Resources.fullScreen_small);
			if (Resources.fullScreenCloseListener != null) {
				Resources.fullScreenCloseListener.onFullSCreenClosed();
			}
		}
	}

	/**
	 * True for null or the empty string.
	 */
	public boolean isNull(String s) {
		return s == null || s.equals("");
	}

	private void createAdmob() {
		try {
			// AdMob needs API 11+ and a configured unit ID; otherwise interstitial stays null.
			if (sdk_version >= 11 && !isNull(Platform.MY_AD_UNIT_ID)) {
				interstitial = new com.google.android.gms.ads.InterstitialAd(activity);
				if (null == Platform.MY_AD_UNIT_ID)
					throw new RuntimeException("Admob ID can't be null, init MY_AD_UNIT_ID first");
				interstitial.setAdUnitId(Platform.MY_AD_UNIT_ID);
				// Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Begin loading your interstitial.
				interstitial.loadAd(adRequest);
				// When an ad is closed, the next one is loaded, and on API 15+ a Facebook load
				// starts if none is loaded or pending.
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						if (Resources.admobFullCloseListener != null) {
							Resources.admobFullCloseListener.onAdmobFullClosed();
						}
						if (sdk_version >= 15) {
							if (facebook_interstitialAd != null) {
								if (!facebook_interstitialAd.isAdLoaded()) {
									if (!callFbAd) {
										callFbAd = true;
										facebook_interstitialAd.loadAd();
									}
								}
							}
						}
						interstitial.loadAd(adRequest);
					}
				});

			}
			// Facebook needs API 15+ and a configured ID.
			if (sdk_version >= 15 && !isNull(Platform.MY_FACEBOOK_ADID)) {
				facebook_interstitialAd = new InterstitialAd(activity, Platform.MY_FACEBOOK_ADID);
				facebook_interstitialAd.setAdListener(new InterstitialAdListener() {

					@Override
					public void onAdLoaded(Ad ad) {
						// Success and failure both clear the pending flag so a later request may
						// load again.
						callFbAd = false;
						Log.e("Ads", "FaceBookAd loaded!");
					}

					@Override
					public void onError(Ad ad, AdError error) {
						callFbAd = false;
						Log.e("Ads", "FaceBookAd loaded Error! " + error.getErrorMessage() + ", error code: " + error.getErrorCode());
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Reloads after dismissal so the next request has an ad ready.
						if (!callFbAd) {
							callFbAd = true;
							facebook_interstitialAd.loadAd();
						}
					}

					@Override
					public void onAdClicked(Ad ad) {

					}

					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}
				});
				// First load right after setup.
				facebook_interstitialAd.loadAd();
			}
		} catch (Exception e) {
			// Any setup exception is printed, leaving whatever ad fields were already assigned.
			e.printStackTrace();
		}
	}

	private void startMoreGamesActivity() {
		try {
			// Explicit intent for the more-games screen inside this app.
			Intent intent = new Intent(activity, MoreGamesActivity.class);
			activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
			throw e2;
		}

	}

	private void showMoreGamesLayout() {

		// Debounce: with a show at 1000 ms, a call at 1300 (300 < 500) returns without updating
		// the time, and one at 1600 (600 ≥ 500) shows again.
		long now = System.currentTimeMillis();
		if (now - lastMoreGameClickTime < 500L)
			return;

		try {
			MoreGamesLayout moreGamesLayout = new MoreGamesLayout(activity);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			activity.addContentView(moreGamesLayout, layoutParams);
			moreGamesLayout.setVisibility(View.VISIBLE);
			// App type 1 logs the appearance under "moreapps"; any other type logs it under
			// "moregames".
			if (DoodleMobileAnaylise.gAppType == 1) {
				DoodleMobileAnaylise.logEvent(2, "moreapps", "Appear", "MoreGamesLayout", false);
			}else {
				DoodleMobileAnaylise.logEvent(2, "moregames", "Appear", "MoreGamesLayout", false);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
			throw e2;
		}

		// Also updated when the layout threw an ordinary exception, but not when OutOfMemoryError
		// is rethrown.
		lastMoreGameClickTime = now;

	}
}
