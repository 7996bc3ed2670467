/*
 * Runs a test screen for the Platform game-center layer. onCreate goes full screen, gives Platform
 * an ad unit ID and starts it, registers logging and state-changing callbacks, then wires each
 * button to post a command to Platform's handler. Lifecycle events are forwarded to Platform. Key
 * events go first to whichever full-screen view is showing, and Back otherwise opens an exit
 * dialog. The static mActivity holds the current instance for that dialog.
 */
package com.lorrotix.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lorrotix.gamecenter.billing.util.IabHelper;
import com.lorrotix.gamecenter.billing.util.Purchase;
import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.fullscreen.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DGameTestActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Set in onCreate; the exit dialog is built on it, and its Yes button finishes it.
	 */
	private static Activity mActivity;
	static final int MSG_MOREGAMES = 1;
	/**
	 * Only MSG_MOREGAMES is handled, by relabelling the show_next button; other message codes fall
	 * through with no effect.
	 */
	public Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOREGAMES:
				((Button) findViewById(R.id.show_next))
				        .setText("Moregameschanged!!");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Window window = getWindow();
		// Lets the window draw past the screen edges on every API level.
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
		        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// The immersive flags below need API 19; they hide the status and navigation bars, and the
		// sticky flag brings them back only briefly after a swipe.
		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			window.setAttributes(params);
		}
		// fullscreen
		Platform.setFull_Admob_ID("ca-app-pub-0000000000000000/0000000000");
		Platform.onCreate(this, false, true);
		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {

			@Override
			public void onFullScreenTaskBegined() {
				Log.e("FullScreen","task begin now");
			}
		});
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {

			// The timestamp is in seconds, hence the multiplication by 1000 for Date; a negative
			// value signals failure and leaves serverTime untouched.
			@Override
			public void onServerTimeRecived(long timestamp) {
				Log.e("ServerTime", "ServerTime: " + timestamp);
				Log.e("ServerTime", "TimeNow: "
				        + new SimpleDateFormat("yy/MM/dd HH:mm")
				                .format(new Date(timestamp * 1000)));
				if (timestamp == -1 || timestamp < 0) {
					Log.e("ServerTime",
					        "Get ServerTime +, you should ues local time instead.");
				} else {
					// Stores server time shifted by the local time zone offset in seconds; both
					// bonus-day calls read that shifted value.
					DGlobalPrefences.serverTime = timestamp
					        + DGlobalPrefences.GetTimeZoneOffsetSecond();
					DGlobalPrefences
					        .GetBonusDayCount(DGlobalPrefences.serverTime);
					DGlobalPrefences
					        .SetBonusDay(DGlobalPrefences.serverTime);
				}
			}
		});
		Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener() {

			@Override
			public void onFullScreenResultRecived(String result, int type) {
				Log.e("FullScreen", "Result is: " + result);

			}
		});
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
				Log.e("FullScreen", "FullScreen Closed!");
			}
		});
		Platform.setFullScreenClickListener(new Resources.FullScreenClickListener() {

			@Override
			public void onFullScreenClicked() {
				Log.e("FullScreen", "FullScreen Clicked!");
			}
		});
		Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {
			@Override
			public void onAdmobFullClosed() {
				Log.e("Admob", "Admob Closed!");
			}
		});
		Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {

			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper,
			        Purchase purchase,
			        IabHelper.OnConsumeFinishedListener mConsumeFinishedlistener) {
				Log.e("InAppBillingStartConsume",
				        "Starting Consume, but connect server first.");
				try {
					// Consumption starts only when helper, purchase and listener are all present;
					// otherwise the three values are logged and nothing is consumed.
					if (mHelper != null && purchase != null
					        && mConsumeFinishedlistener != null) {
						mHelper.consumeAsync(purchase,
						        mConsumeFinishedlistener);
					} else {
						Log.e("DoodleStore",
						        "StartConsumeListener failed, mHelper = "
						                + mHelper + ", purchase = " + purchase
						                + ", mConsumeFinishedlistener = "
						                + mConsumeFinishedlistener);
					}
				} catch (IllegalStateException e) {
					// An IllegalStateException from consumeAsync is printed and swallowed, so the
					// callback returns normally.
					e.printStackTrace();
				}
			}
		});

		// The buttons below are looked up in this layout, so it must be set before any
		// findViewById call.
		setContentView(R.layout.gamecenter_main);
		mActivity = this;

		findViewById(R.id.moregames).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each button only posts a message code to Platform's handler; Platform decides
				// what the code does.
				Platform.getHandler(DGameTestActivity.this)
				        .sendEmptyMessage(Platform.START_MOREGAMES_ACTIVITY);
			}
		});
		findViewById(R.id.moregames_layout).setOnClickListener(
		        new View.OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        Platform.getHandler(DGameTestActivity.this)
				                .sendEmptyMessage(Platform.SHOW_MOREGAMES_LAYOUT);
			        }
		        });
		findViewById(R.id.show_all).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// arg1 and arg2 carry centring rules and obj the target area: Rect(0, 720, 480,
				// 800), an 80-pixel strip at the bottom of a 480 by 800 area.
				Message.obtain(Platform.getHandler(DGameTestActivity.this),
				        Platform.SHOW_FEATURE_VIEW, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL,
				        new Rect(0, 800 - 80, 480, 800)).sendToTarget();
			}
		});
		findViewById(R.id.show_next).setOnClickListener(
		        new View.OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        Platform.getHandler(DGameTestActivity.this)
				                .sendEmptyMessage(Platform.CLOSE_FEATURE_VIEW);
			        }
		        });
		findViewById(R.id.fullscreen).setOnClickListener(
		        new View.OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        // obj carries false here and true for the small exit view below; the
				        // message is obtained and sent on the same handler.
				        Message msg = Platform.getHandler(
				                DGameTestActivity.this)
				                .obtainMessage(Platform.SHOW_FULLSCREEN_SMALL,
				                        false);
				        Platform.getHandler(DGameTestActivity.this)
				                .sendMessage(msg);
			        }
		        });
		findViewById(R.id.fullscreen_small).setOnClickListener(
		        new View.OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        Message msg = Platform.getHandler(
				                DGameTestActivity.this).obtainMessage(
				                Platform.SHOW_FULLSCREEN_SMALLEXIT, true);
				        Platform.getHandler(DGameTestActivity.this)
				                .sendMessage(msg);
			        }
		        });
		findViewById(R.id.function_button).setOnClickListener(
		        new View.OnClickListener() {

			        @Override
			        public void onClick(View arg0) {
				        // Shows the device's primary ABI in a long toast.
				        Toast.makeText(DGameTestActivity.this,
				                "CPU: " + Build.CPU_ABI, Toast.LENGTH_LONG)
				                .show();
			        }
		        });
		// The native express ad is loaded only on API 9 and above.
		if (Build.VERSION.SDK_INT >= 9) {
			final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.eeepressadView);

			// Create an ad request.
			final AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Reloads the same request when the ad is closed, so the slot gets a new ad.
					adView.loadAd(adRequest);
				}
			});
		}
	}

	/**
	 * Inflates example_dialog as the body; Yes finishes the activity, and No only dismisses the
	 * dialog.
	 */
	private void showExitDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = li.inflate(R.layout.example_dialog, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity)
		        .setTitle("Are you sure exit?").setView(textEntryView)
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
				        mActivity.finish();
			        }
		        })
		        .setNegativeButton("No", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.dismiss();
			        }
		        });
		alertDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle callback calls super first, then forwards to Platform.
		Platform.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Routes the key to the large full-screen view if it is showing, then to the small one,
		// and otherwise to the default handling.
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing()) {
			return Resources.fullScreen.onKeyUp(keyCode, event);
		} else if (Resources.fullScreen_small != null
		        && Resources.fullScreen_small.isShowing())
			return Resources.fullScreen_small.onKeyUp(keyCode, event);
		else {
			return super.onKeyUp(keyCode, event);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same order as onKeyUp, but the small view is checked through
		// Platform.isFullScreenSmallShowing. Back with no view showing opens the exit dialog and
		// returns true, so the activity does not close at once.
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing()) {
			return Resources.fullScreen.onKeyDown(keyCode, event);
		} else if (Platform.isFullScreenSmallShowing()) {
			return Resources.fullScreen_small.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Receives permission results for the ActivityCompat callback; no state changes here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String[] permissions, int[] grantResults) {
	}
}
