/*
 * Shows a promoted game's bitmap as a centered, animated overlay on top of the activity. The
 * constructor captures screen metrics and hides the view. prepare inflates the layout by resource
 * name, sizes the image and frame to the bitmap's aspect ratio, and records the close and download
 * hit rectangles. show then attaches the view to the activity's content on the UI thread. Touches
 * inside those rectangles and the back key post close messages to the Platform handler, and a
 * download touch also opens the market page. prepare must run before any touch, since closeRect
 * and downloadRect stay null until then.
 */
package com.lorrotix.gamecenter.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrotix.gamecenter.DoodleMobileAnaylise;
import com.lorrotix.gamecenter.Platform;
import com.lorrotix.gamecenter.cache.PreferencesCache;

public class FullScreenLayoutSmall extends RelativeLayout {
	private Activity activity;
	/**
	 * Full screen size in pixels. On API 19 and above it is the real display size including system
	 * bars; otherwise it comes from Platform's metrics or the display's default metrics.
	 */
	private DisplayMetrics metrics;
	private FullScreenGame game;
	private Bitmap image = null;
	/**
	 * Set by a download touch and saved under "hasclicked", which GetFSGameStrategy sends to the
	 * server as clicked=1.
	 */
	private boolean hasClicked = false;
	private Rect closeRect, downloadRect;

	private boolean isExitFullScreen = false;

	public FullScreenLayoutSmall(Activity activity, FullScreenGame game, Bitmap img) {
		super(activity);
		this.activity = activity;
		if(android.os.Build.VERSION.SDK_INT >= 19){
			metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		}else{
			if(Platform.getMetrics() == null){
				metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			}else{
				metrics = Platform.getMetrics();
			}
		}
		this.game = game;
		this.image = img;
		// Focus in touch mode lets this view receive back-key events in onKeyDown and onKeyUp. The
		// view stays GONE until show makes it visible.
		setFocusableInTouchMode(true);
		requestFocus();
		setVisibility(View.GONE);
	}

	/**
	 * Builds the view tree. widthPercent sizes the image area and frameWidthPercent sizes the
	 * frame, both as a percentage of the screen. isExitFullScreen hides the mask and switches
	 * touch handling to ACTION_DOWN. An Exception is logged and thrown on, so a partly set up or
	 * null view is never added.
	 */
	public FullScreenLayoutSmall prepare(int widthPercent, int frameWidthPercent, boolean isExitFullScreen){
		this.isExitFullScreen = isExitFullScreen;
		View view = null;
		try {
			// Clears the tree from any earlier prepare so repeated calls don't stack layouts.
			this.removeAllViews();
			String packageName = activity.getPackageName();
			LayoutInflater lf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout and ids are looked up by name in the host app's package. The inflated
			// tree has no parent until it is added at the end.
			view = lf.inflate(activity.getResources().getIdentifier("dm_fullscreen_small", "layout", packageName), null);
					
			if(this.isExitFullScreen){
				ImageView mask = (ImageView) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_mask", "id", packageName));
				mask.setVisibility(View.GONE);
			}
			RelativeLayout root = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_relativelayout", "id", packageName));
			ImageView iv = (ImageView) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_image", "id", packageName));
			iv.setBackgroundDrawable(new BitmapDrawable(this.image));
			
			RelativeLayout imageLayout = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_imagelayout", "id", packageName));
			// The factors give the bitmap's size relative to the screen, and the box is shrunk
			// along one axis to keep the image's ratio. For example, a 1080x1920 screen, a 540x480
			// image and widthPercent 80 give wFactor 0.5 and hFactor 0.25. That takes the else
			// branch: lw = 864 and lh = 1536*0.25/0.5 = 768, which is 1.125 like 540/480.
			float wFactor = ((float)image.getWidth()) / metrics.widthPixels;
			float hFactor = ((float)image.getHeight()) / metrics.heightPixels;
			int lw, lh;
			
			// A zero factor comes from a zero-sized bitmap, so the ratio is skipped and each side
			// is simply the given percentage of the screen.
			if(wFactor == 0 || hFactor == 0){
				lw = metrics.widthPixels * widthPercent / 100;
				lh = metrics.heightPixels * widthPercent / 100;
			}else{
				if(wFactor < hFactor){
					lw = (int) ((metrics.widthPixels * widthPercent / 100) * wFactor / hFactor);
					lh = (metrics.heightPixels * widthPercent / 100);
				}else{
					lw = metrics.widthPixels * widthPercent / 100;
					lh = (int) ((metrics.heightPixels * widthPercent / 100) * hFactor / wFactor);
				}
			}
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lw, lh);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
			imageLayout.setLayoutParams(lp);
			
			// Rectangles are in screen coordinates and match only because show lays this view over
			// the full screen. With 864x768 on 1080x1920, left is 108 and top is 576.
			int left = (metrics.widthPixels - lw) / 2;
			int top = (metrics.heightPixels - lh) / 2;
			int right = left + lw;
			int bottom = top + lh;
			// the "Close" area is the top-right fifth of the image
			closeRect = new Rect(left+lw*4/5, top, right, top+lh/5);
			// The download area covers the whole image, including the close corner. onTouchEvent
			// tests closeRect first, so that corner closes instead of downloading.
			downloadRect = new Rect(left, top, right, bottom);
			
			RelativeLayout frameLayout = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_framelayout", "id", packageName));
			int frameLW, frameLH;
			
			// The frame is sized by the same ratio rule, using frameWidthPercent.
			if(wFactor == 0 || hFactor == 0){
				frameLW = metrics.widthPixels * frameWidthPercent/ 100;
				frameLH = metrics.heightPixels * frameWidthPercent / 100;
			}else{
				if(wFactor < hFactor){
					frameLW = (int) ((metrics.widthPixels * frameWidthPercent / 100) * wFactor / hFactor);
					frameLH = (metrics.heightPixels * frameWidthPercent / 100);
				}else{
					frameLW = metrics.widthPixels * frameWidthPercent / 100;
					frameLH = (int) ((metrics.heightPixels * frameWidthPercent / 100) * hFactor / wFactor);
				}
			}
			
			RelativeLayout.LayoutParams frameLP = new RelativeLayout.LayoutParams(frameLW, frameLH);
			frameLP.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
			frameLayout.setLayoutParams(frameLP);	
			
			// Fades in from transparent while growing from 10% to full size around the parent's
			// center, over 500 ms.
			Animation animation = new AlphaAnimation(0.0F, 1.0F);
			Animation animation2 = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
			AnimationSet animationset = new AnimationSet(true);
			animationset.addAnimation(animation);
			animationset.addAnimation(animation2);
			animationset.setDuration(500);
			root.startAnimation(animationset);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("FullScreenSmall", "Exception status: dm_fullscreen_small view=" + view );
			throw e;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("FullScreenSmall", "OutOfMemoryError status: dm_fullscreen_small view=" + view );
			throw e;
		}
		
		// Reached only when nothing was thrown; the inflated tree becomes this view's only child.
		this.addView(view);
		return this;
	}
	
	/**
	 * Returns without effect when activity is null. Otherwise it posts to the UI thread and sizes
	 * the view to the full metrics, so the hit rectangles from prepare line up with the screen.
	 */
	public void show(){
		if(activity == null){
			return;
		}
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				FullScreenLayoutSmall.this.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels, Gravity.CENTER);
				activity.addContentView(FullScreenLayoutSmall.this, fl);
				// Records an "Appear" analytics event tagged with the game's package.
				DoodleMobileAnaylise.logEvent(2, game.packageName, "Appear", 
						"FullScreen_Small_" + game.packageName, false);
			}
		});
		
	}
	
	/**
	 * True only after show's runnable has run, since the constructor leaves the view GONE.
	 */
	public boolean isShowing(){
		return this.getVisibility() == View.VISIBLE;
	}
	/**
	 * In the default mode every non-UP event is consumed, so the activity beneath gets no touches,
	 * and the action fires on release. In exit mode only ACTION_DOWN acts. Any other event, or a
	 * touch outside both rectangles, falls through to return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!this.isExitFullScreen){
			if(event.getAction() != MotionEvent.ACTION_UP){
				return true;
			}else{
				if(inRect(event, closeRect)){
					// Close only sends CLOSE_FULLSCREEN_SMALL when Platform has a current activity.
					// The event is consumed either way.
					if(Platform.getActivity() != null){
						Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					}
					
					return true;
					
				}else if(inRect(event, downloadRect)){
					// The flag is persisted before the market opens, so the next server request
					// reports clicked=1.
					hasClicked = true;
					PreferencesCache.getInstance(activity).putBoolean("hasclicked", hasClicked);
					Intent intent;
					try {
						// Optional host callback, run before the market intent.
						if( Resources.fullScreenClisckListener != null){
							Resources.fullScreenClisckListener.onFullScreenClicked();
						}

						String uri = game.getMarketURI();
						uri+=("&referrer=utm_source%3DFS_"+DoodleMobileAnaylise.getPackageName());
						Uri mUri = Uri.parse(uri);

						intent = new Intent(Intent.ACTION_VIEW,mUri);
						activity.startActivity(intent);
						// The small overlay is closed here only if startActivity did not throw; on
						// failure a toast is shown instead.
						Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					} catch (Exception e) {
						Toast.makeText(this.activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// Logged as a click whether or not the market page opened.
					DoodleMobileAnaylise.logEvent(2, game.packageName, "Clicks", 
							"FullScreen_Small_" + game.packageName, false);
					// CLOSE_FULLSCREEN is sent even if opening the market failed and only the toast
					// was shown.
					Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN);
					return true;
				}
			}
		}else{
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(inRect(event, closeRect)){
					// Unlike the default mode, close here does not check Platform.getActivity().
					Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					return true;
				}else if(inRect(event, downloadRect)){
					hasClicked = true;
					PreferencesCache.getInstance(activity).putBoolean("hasclicked", hasClicked);
					Intent intent;
					try {
						if( Resources.fullScreenClisckListener != null){
							Resources.fullScreenClisckListener.onFullScreenClicked();
						}

						String uri = game.getMarketURI();
						uri+=("&referrer=utm_source%3DFS_"+DoodleMobileAnaylise.getPackageName());
						Uri mUri = Uri.parse(uri);

						intent = new Intent(Intent.ACTION_VIEW,mUri);
						activity.startActivity(intent);
						Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					} catch (Exception e) {
						Toast.makeText(this.activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					DoodleMobileAnaylise.logEvent(2, game.packageName, "Clicks", 
							"FullScreen_Small_" + game.packageName, false);
					Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN);
					return true;
				}
			}
			
		}
		
		return false;
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the small overlay only when Platform has a current activity; otherwise the
		// key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && Platform.getActivity() != null){
			Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back on key down keeps it from reaching the activity, so back is handled only
		// on release in onKeyUp.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean inRect(MotionEvent event, Rect rect){
		// The comparisons are strict, so edges are outside. With the close corner spanning x 799
		// to 972 and y 576 to 729, (800, 600) hits and (799, 600) misses.
		return event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top && event.getY() < rect.bottom;
	}
}
