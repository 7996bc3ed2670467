/*
 * Base for ways of choosing the promoted game. It offers shared helpers to fetch the game's JSON
 * from the server, store and read it in PreferencesCache, and turn it into a FullScreenGame.
 * Subclasses implement getFSGame by combining these helpers. Saving writes the same Key names that
 * parsing reads, so a stored game parses back to the same fields.
 */
package com.lorrotix.gamecenter.fullscreen;

import android.app.Activity;
import android.util.Log;

import com.lorrotix.gamecenter.cache.PreferencesCache;
import com.lorrotix.gamecenter.net.DHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strategy to get the fullscreen game bundle.
 */
public abstract class GetFSGameStrategy {
	protected final static String GET_FULLSCREEN_HOST = "";
	protected Activity mainActivity;
	
	public GetFSGameStrategy(Activity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Strategy to get the fullscreen game object.
	 */
	public abstract FullScreenGame getFSGame();
	
	/**
	 * Delete local cache
	 */
	public void deleteCache(){
		// Removes only the stored game JSON; the "hasclicked" flag remains.
		PreferencesCache.getInstance(mainActivity).delete(Key.CACHE_ID);
		return;
	}
	
	/**
	 * Returns null when nothing is stored under Key.CACHE_ID.
	 */
	protected String getGameJsonStringFromPreference(){
		PreferencesCache cacheStorage = PreferencesCache.getInstance(mainActivity);
		String gameStr = null;
		
		if(cacheStorage.isExist(Key.CACHE_ID)){
			gameStr = cacheStorage.getString(Key.CACHE_ID);
			Log.i("getFullScreenGame", "from SharedPreferences");
		}
		return gameStr;
	}
	
	protected FullScreenGame parseJsonStringToFSGame(String gameStr){
		FullScreenGame game = null;
		if(gameStr != null){
			Log.i("getFullScreenGame", gameStr);
			try {
				// A game is created before the required fields are read, so a JSON error after
				// this point drops it in the catch below and null is returned.
				JSONObject jsonObj = new JSONObject(gameStr);
				game = new FullScreenGame();
				game.packageName = jsonObj.getString(Key.PACKAGE);
				game.imageURI = jsonObj.getString(Key.IMAGEURI);
				// Missing optional fields get defaults: index 0, times 1, and entiretimes 0, which
				// means no view limit. lastmodified becomes the current time, so the 24-hour age
				// check counts from this parse.
				game.gameIndex = jsonObj.has(Key.INDEX) ? jsonObj.getInt(Key.INDEX) : 0;
				game.timesCounter = jsonObj.has(Key.TIMES) ? jsonObj.getInt(Key.TIMES) : 1;
				game.entireTimes = jsonObj.has(Key.ENTIRE_TIMES) ? jsonObj.getInt(Key.ENTIRE_TIMES) : 0;
				game.lastModified = jsonObj.has(Key.LAST_MODIFIED) ? jsonObj.getLong(Key.LAST_MODIFIED) : System.currentTimeMillis();
			} catch (JSONException e) {
				Log.e("getFullScreenGame", e.getMessage());
				e.printStackTrace();
				game = null;
			}
		}
		return game;
	}
	
	/**
	 * Posts clicked=1 or 0 from the stored flag and returns the inner "game" object as JSON text.
	 * It returns null on no response, a negative retcode or malformed JSON. When every game is
	 * installed it returns that server message itself, and parseJsonStringToFSGame would give null
	 * for it.
	 */
	protected String getGameJsonStringFromNet() {		
		String gameStr = null;
		NameValuePair reqParam;
		PreferencesCache cacheStorage = PreferencesCache.getInstance(mainActivity);
		boolean hasClicked = cacheStorage.isExist("hasclicked") ? cacheStorage.getBoolean("hasclicked") : false;
		reqParam = new BasicNameValuePair("clicked", hasClicked ? "1" : "0");
			
		gameStr = DHttpClient.post(GET_FULLSCREEN_HOST, reqParam);
		
		Log.i("FullScreen", "game json str: " + gameStr);
		
		if(gameStr == null){
			return null;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(gameStr);
			int retcode = jsonObject.getInt("retcode");
			if(retcode < 0){
				Log.e("FullScreen", jsonObject.getString("message"));
				return null;
			}
			
			// A missing "message" raises JSONException, so the method returns null.
			String message = jsonObject.getString("message");
			if(message.equals("you have installed all fs games.")){
				return "you have installed all fs games.";
			}
			
			JSONObject gameObject = jsonObject.getJSONObject("game");
			gameStr = gameObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			gameStr = null;
		}
		
		return gameStr;
	}

	/**
	 * Writes every field, including the counters and lastModified. If building the JSON fails,
	 * nothing is written and the previous stored value stays.
	 */
	protected void saveFSGameToPreference(FullScreenGame game) {		
		JSONObject json = new JSONObject();
		String gameStr = null;
		try {
			json.put(Key.PACKAGE, game.packageName);
			json.put(Key.IMAGEURI, game.imageURI);
			json.put(Key.INDEX, game.gameIndex);
			json.put(Key.ENTIRE_TIMES, game.entireTimes);
			json.put(Key.TIMES, game.timesCounter);
			json.put(Key.LAST_MODIFIED, game.lastModified);
			gameStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			gameStr = null;
			Log.e("Platform", "JSONException when saving full screen game:" + e.getMessage());
		}
		
		if(gameStr != null){
			PreferencesCache.getInstance(this.mainActivity).putString(Key.CACHE_ID, gameStr);
		}
		
		return;
	}
	
	/**
	 * JSON field names, plus the preference key under which the whole game string is stored.
	 */
	protected static class Key{
		public static final String PACKAGE = "package";
		public static final String IMAGEURI = "image";
		public static final String INDEX = "index";
		public static final String ENTIRE_TIMES = "entiretimes";
		public static final String LAST_MODIFIED = "lastmodified";
		public static final String TIMES = "times";
		public static final String CACHE_ID = "fullscreen";
	}
}
