/*
 * Loads a promoted game and its image off the UI thread, then builds the large and small overlays
 * and reports that they are ready. doInBackground asks the strategy for a game and switches to a
 * landscape image name when needed. It takes the image from ImageCache, or downloads and caches
 * it, and stores it and a copy in Resources. onPostExecute creates both layouts from those
 * bitmaps, or deletes the strategy's stored game when none came back.
 */
package com.lorrotix.gamecenter.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lorrotix.gamecenter.Platform;
import com.lorrotix.gamecenter.cache.ImageCache;
import com.lorrotix.gamecenter.fullscreen.strategy.LoadNetworkElsePreference;
import com.lorrotix.gamecenter.net.DHttpClient;

import org.apache.http.NameValuePair;

public class FullScreenTask extends AsyncTask<NameValuePair, Integer, FullScreenGame>{
	private boolean hasCancelled = false;
	private Activity activity = null;
	private GetFSGameStrategy strategy;
	
	public FullScreenTask(){
		super();
		// The activity is read from Platform at construction; if it is null, doInBackground
		// returns null without doing any work.
		this.activity = Platform.getActivity();
		strategy = new LoadNetworkElsePreference(activity);
	}
	
	@Override
	protected FullScreenGame doInBackground(NameValuePair... arg0) {
		if(activity == null){
			return null;
		}
		
		try{
			Log.i("FullScreen", "get full screen game");
			FullScreenGame game = strategy.getFSGame();
			if(game == null){
				return null;
			}
			checkOrientation(game);
			// The image is downloaded and cached on first sight, as DFeatureGamesFactory does.
			ImageCache cache = ImageCache.getInstance(activity);
			Bitmap image = null;
			// Downloaded bytes are decoded and cached only when non-empty. The bytes are cached
			// even if decoding yields null, which then ends with a null result.
			if(!cache.isExist(game.imageURI)){
				byte[] data = DHttpClient.downloadImage(game.imageURI);
				if(data != null && data.length != 0){
					image = BitmapFactory.decodeByteArray(data, 0, data.length);
					cache.put(game.imageURI, data);
				}
			}else{
				image = cache.get(game.imageURI);
			}
			if(image == null){
				return null;
			}
			// Each overlay gets its own bitmap, since closing the large one recycles its own.
			Resources.fullScreenImage = image;
			Resources.fullScreenImage_small = image.copy(image.getConfig(), false);
			return game;
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(FullScreenGame result) {
		String resultStr = null;
		int resultCode = 0;
		// hasCancelled is set by cancelTask; the listener then receives code -1 and no layouts are
		// built.
		if(hasCancelled){
			resultStr = "FullScreenTask has cancelled!";
			resultCode = -1;
		}else{
			if(result == null){
				// A null result removes the stored game JSON and calls no listener.
				strategy.deleteCache();
				return;
			}
			
			Resources.fullScreen = new FullScreenLayout(activity, result, Resources.fullScreenImage);
			Resources.fullScreen_small = new FullScreenLayoutSmall(activity, result, Resources.fullScreenImage_small);
			resultStr = "FullScreenReady";
		}	
		if(Resources.getFullScreenResultListener != null){
			Resources.getFullScreenResultListener.onFullScreenResultRecived(resultStr, resultCode);
		}
	}
	
	@Override
	protected void onCancelled() {
		// Clears the large overlay and recycles its bitmap, skipping one that is already recycled.
		Resources.fullScreen = null;
		if(Resources.fullScreenImage != null && !Resources.fullScreenImage.isRecycled())
			Resources.fullScreenImage.recycle();
		Resources.fullScreenImage = null;
		super.onCancelled();
	}

	private void checkOrientation(FullScreenGame game){
		// In landscape, an image ending in promo.png is renamed to promo_l.png, and promo.jpg to
		// promo_l.jpg; other endings are left as they are.
		if(Configuration.ORIENTATION_LANDSCAPE == Platform.getOrientation()){	
			if(game.imageURI.endsWith(".jpg")){
				game.imageURI = game.imageURI.replaceAll(".jpg", "_l.jpg");
			}
			if(game.imageURI.endsWith(".png")){
				game.imageURI = game.imageURI.replaceAll(".png", "_l.png");
			}
		}
	}
	
	/**
	 * Marks the task so onPostExecute reports cancellation, then cancels it without interrupting,
	 * unless it has already finished.
	 */
	public void cancelTask(){
		hasCancelled = true;
		if(this.getStatus() != AsyncTask.Status.FINISHED){
			this.cancel(false);
		}
	}
}
