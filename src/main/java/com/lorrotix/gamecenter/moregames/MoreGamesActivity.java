/*
 * Shows a store page in a full-window WebView with a progress bar in the title, and opens every
 * link the page tries to follow through an outside activity. onCreate turns on the window progress
 * feature and then calls initMoreGames. initMoreGames logs an appearance event and builds the
 * WebView. It then wires the progress title, back-key history, settings, cache rule and
 * MyWebViewClient before loading the page. The cache rule uses a timestamp kept in
 * DGlobalPrefences that MoreGamesLayout also reads and renews, so opening either one can restart
 * the 24-hour window.
 */
package com.lorrotix.gamecenter.moregames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorrotix.gamecenter.DoodleMobileAnaylise;
import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.net.DNetworkStatus;

import java.util.Date;

public class MoreGamesActivity extends Activity {

	private WebView mWebView = null;
	private Activity mActivity;
	/**
	 * Age in whole hours after which the cache is cleared while online; compared against the
	 * integer-divided hour difference in setWebSettingsCache.
	 */
	private static final long CACHE_HOURS = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which runs later in initMoreGames; a window rejects
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		mActivity = this;
		initMoreGames();
	}

	private void initMoreGames() {

		try {
			// Analytics is set up here only when getIsFirstInitialized returns true; the
			// appearance event is logged either way, under a category chosen by gAppType.
			if (DoodleMobileAnaylise.getIsFirstInitialized()) {
				DoodleMobileAnaylise.onCreate(this);
			}
			if (DoodleMobileAnaylise.gAppType == 1) {
				DoodleMobileAnaylise.logEvent(2, "moreapps", "Appear", "MoreGamesActivity",
						false);
			} else {
				DoodleMobileAnaylise.logEvent(2, "moregames", "Appear", "MoreGamesActivity",
						false);
			}

			mWebView = new WebView(this);

			setContentView(mWebView);

			mWebView.requestFocus();

			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Activity和Webview根据加载程度决定进度条的进度大小
					MoreGamesActivity.this.setTitle("Loading...");
					// WebView progress runs 0 to 100 while the window bar spans 0 to 10000, hence
					// the factor: 57 becomes 5700. The title returns to the loading text on every
					// update until progress reaches 80.
					MoreGamesActivity.this.setProgress(progress * 100);

					if (progress >= 80) {
						if (DoodleMobileAnaylise.gAppType == 1) {
							MoreGamesActivity.this.setTitle(" Rate us : World Craft");
						} else {
							MoreGamesActivity.this.setTitle(" Rate us : World Craft");
						}
					}
				}

			});
			mWebView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back first walks the WebView's own history; when there is none, returning
					// false leaves the key to the activity's default handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
					return false;
				}
			});

			WebSettings webSettings = mWebView.getSettings();

			if (webSettings != null) {
				webSettings.setAllowFileAccess(false);

				webSettings.setJavaScriptEnabled(false);

				if (android.os.Build.VERSION.SDK_INT >= 16) {
					webSettings.setAllowFileAccessFromFileURLs(false);

					webSettings.setAllowUniversalAccessFromFileURLs(false);
				}

				webSettings.setDefaultTextEncodingName("utf-8");

				// Applied before loadUrl so that the chosen cache mode, or the cleared cache,
				// already governs the first page load.
				setWebSettingsCache(webSettings);
			}
			
            if (DoodleMobileAnaylise.gAppType == 1) {
            	
            	mWebView.loadUrl("https://play.google.com/store/apps/details?id=com.galnemex.worldcraft.pixelmap");
            	
            } else {
            	
            	mWebView.loadUrl("https://play.google.com/store/apps/details?id=com.galnemex.worldcraft.pixelmap");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hours are whole numbers from integer division. A stamp 23 h 59 min old gives 23 and keeps
	 * the cache, while one 30 hours old gives 30 and, if the network is up, clears cache and
	 * history. In that branch the cache mode is left unchanged, so the page comes from the
	 * network. Otherwise LOAD_CACHE_ELSE_NETWORK serves any cached copy however old, and fetches
	 * only on a miss.
	 */
	private void setWebSettingsCache(WebSettings webSettings) {
		try {
			if (DGlobalPrefences.isFirstOpen()) {
				// Initialize global preference settings
				new DGlobalPrefences(this);
			}

			long currentTimeInMills = new Date().getTime();
			// Clear local cache every 1 day if app is online mode, and load
			// from cache every time
			long diffHours = (currentTimeInMills - DGlobalPrefences.getMoreGamesCacheTime()) / 3600000;
			if (DNetworkStatus.isNetworkAvailable(mActivity) && (diffHours >= CACHE_HOURS)) {
				// Clear local cache every 1 day if app is online mode
				mWebView.clearCache(true);
				mWebView.clearHistory();

				// Set as current time
				DGlobalPrefences.setMoreGamesCacheTime(currentTimeInMills);
			} else {
				// otherwise load from cache every time
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!DoodleMobileAnaylise.getIsFirstInitialized()) {
			DoodleMobileAnaylise.onStop(this);
		}
	}

	/**
	 * Returning true for every URL means the WebView never navigates itself; each link becomes an
	 * ACTION_VIEW intent.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				MoreGamesActivity.this.startActivity(intent);
				// 发送事件统计
				String[] query = url.split("=");
				// The label is the text between the first and second '=': for "details?id=pkg&x=1"
				// the split gives three pieces and "pkg&x" is logged; with no '=' the whole URL is
				// used.
				DoodleMobileAnaylise.logEvent(2, query.length > 1 ? query[1] : url, "Clicks", "MoreGamesActivity",
						false);

			} catch (Exception e) {
				e.printStackTrace();
				if (DNetworkStatus.isNetworkAvailable(mActivity)) {
					view.loadUrl(url.replace("market://", "http://play.google.com/store/apps/"));
				} else {
					DNetworkStatus.OpenNetWork(mActivity);
				}
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(mActivity, "Load url error, " + description, Toast.LENGTH_LONG).show();
			// Stepping back keeps the failed page from staying on screen when there is an earlier
			// page to return to.
			if (view.canGoBack()) {
				view.goBack();
			}
		}

	}

}
