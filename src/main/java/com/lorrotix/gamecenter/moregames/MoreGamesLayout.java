/*
 * Embeds the same page as MoreGamesActivity inside a RelativeLayout that can be added over an
 * existing screen, with a spinner dialog while loading instead of a title bar. The constructor
 * needs an Activity context. It inflates a layout found by resource name into itself, then
 * configures the WebView, its daily cache rule and link handling, and starts the load. Back
 * removes the whole layout from its parent. The cache timestamp in DGlobalPrefences is shared with
 * MoreGamesActivity, and link clicks are logged under this class's own source name.
 */
package com.lorrotix.gamecenter.moregames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrotix.gamecenter.DoodleMobileAnaylise;
import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.net.DNetworkStatus;

import java.util.Date;

public class MoreGamesLayout extends RelativeLayout {
	private static final String TAG = "MoreGamesLayout";
	private WebView mWebView = null;
	private ProgressDialog mProgressDialog = null;
	private Activity mActivity = null;
	
	private static final int CACHE_HOURS = 24;
	
	public MoreGamesLayout(Context context) {
		super(context);
		// Any Context that is not an Activity fails this cast with ClassCastException before
		// anything is built.
		mActivity = (Activity)context;
		initMoreGames();
		// Focus is claimed after setup so that key events such as back can reach this layout's
		// onKeyDown.
		setFocusableInTouchMode(true);
		requestFocus();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides and detaches the whole layout; getParent must be a ViewManager, which every
		// ViewGroup is.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setVisibility(View.GONE);
			ViewManager viewManager = (ViewManager) getParent();
			viewManager.removeView(this);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void initMoreGames() {
		LayoutInflater li = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String pkgName = mActivity.getPackageName();
		try {
			// Resources are found by name, so the host package must supply the dm_moregames_layout
			// layout and the dm_moregames_webview id. Inflating with this as root attaches the
			// views and returns this layout itself, so the cast holds. If a lookup fails, mWebView
			// stays null and all setup below is skipped.
			RelativeLayout rl = (RelativeLayout) li.inflate(
					mActivity.getResources().getIdentifier(
							"dm_moregames_layout", "layout", pkgName),
					MoreGamesLayout.this);

			mWebView = (WebView) rl.findViewById(mActivity.getResources().getIdentifier("dm_moregames_webview", "id", pkgName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mWebView != null) {

			mWebView.requestFocus();
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			WebSettings webSettings = mWebView.getSettings();

			if (webSettings != null) {
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setJavaScriptEnabled(true);
				setWebSettingsCache(webSettings);
			}

			mWebView.setWebViewClient(new MyWebViewClient());
			
			// Shown before loadUrl and closed from onProgressChanged at 50 percent rather than at
			// full load; later progress events call dismiss again on the already closed dialog.
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的形式为圆形转动的进度条
			mProgressDialog.setMessage("Loading...");// 设置对话框 显示的内容
			mProgressDialog.setMax(100);//设置进度条的最大值
			mProgressDialog.setCancelable(true);//设置是否可以通过点击Back键取消
			mProgressDialog.show();
			
			mWebView.setWebChromeClient(new WebChromeClient() {       
		           public void onProgressChanged(WebView view, int progress) { 
		        	    mProgressDialog.setProgress(progress); 
		                if (progress >= 50) { 
		                    // 网页加载完毕，则取消等待框。 
		                	mProgressDialog.dismiss(); 
		                } 
		           } 
		        });
			
			mWebView.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// With no page history the WebView leaves the back key unhandled by returning
					// false.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
					return false;
				}
			});
            // Settings and cache mode were applied above, before this first load, so they take
            // effect for it.
            if (DoodleMobileAnaylise.gAppType == 1) {
            	
            	mWebView.loadUrl("https://play.google.com/store/apps/details?id=com.galnemex.worldcraft.pixelmap");
            	
            } else {
            	
            	mWebView.loadUrl("https://play.google.com/store/apps/details?id=com.galnemex.worldcraft.pixelmap");
            }
		}
	}
	
	/**
	 * Same 24-hour rule as MoreGamesActivity, except that first-open setup also clears the
	 * first-open flag. If that setup throws, LOAD_DEFAULT is set, but the branch below can still
	 * replace it with LOAD_CACHE_ELSE_NETWORK.
	 */
	private void setWebSettingsCache(WebSettings webSettings) {
		if (DGlobalPrefences.isFirstOpen()) {
			try {
				// Initialize global preference settings
				new DGlobalPrefences(mActivity);
				DGlobalPrefences.setIsFirstOpen(false);
			} catch (Exception e) {
				e.printStackTrace();
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			}
		}

		Date currentTime = new Date();

		try {
			long timeInMills = currentTime.getTime();
			// Clear local cache every 1 day if app is online mode, and load
			// from cache every time
			long diffHours = (timeInMills - DGlobalPrefences.getMoreGamesCacheTime()) / 3600000;
			// Example: a stamp 25 hours old gives 25 and, online, clears cache and history; one 10
			// hours old gives 10 and reuses the cache even when online.
			if (DNetworkStatus.isNetworkAvailable(mActivity) && (diffHours >= CACHE_HOURS)) {
				// Clear local cache every 1 day if app is online mode
				mWebView.clearCache(true);
				mWebView.clearHistory();
				// Set as current time
				DGlobalPrefences.setMoreGamesCacheTime(timeInMills);
			} else {
				// otherwise load from cache every time
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		} catch (Exception e) {
			// A failure here keeps whatever cache mode was set before and only logs a warning.
			Log.w(TAG, "setWebSettingsCache() error, " + e.getMessage());
		}
	}
	
	/**
	 * Every URL returns true, so links open through an ACTION_VIEW intent instead of inside this
	 * WebView.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
				// 发送事件统计
				String[] query = url.split("=");
				// Logs the text between the first and second '=' of the URL, or the full URL when
				// it has no '='.
				DoodleMobileAnaylise.logEvent(2, query.length > 1 ? query[1] : url, "Clicks", "MoreGamesLayout", false);

			} catch (Exception e) {
				e.printStackTrace();
				if (DNetworkStatus.isNetworkAvailable(mActivity)) {
					view.loadUrl(url
							.replace("market://",
									"http://play.google.com/store/apps/"));
				} else {
					DNetworkStatus.OpenNetWork(mActivity);
				}
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the WebView's error text, then steps back one page when history allows.
			Toast.makeText(mActivity, "Load url error, " + description,
					Toast.LENGTH_LONG).show();
			if (view.canGoBack()) {
				view.goBack();
			}
		}

	}
	
}
