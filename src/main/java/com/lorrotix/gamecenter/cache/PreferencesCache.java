/*
 * Wraps one SharedPreferences file, the same ".dmgames_prefs" file DGlobalPrefences uses, behind a
 * lazily created singleton. Reads return fixed defaults for missing keys; each write goes through
 * one shared Editor and is committed at once.
 */
package com.lorrotix.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesCache {
	private static final String DM_PREFERENCES_FILE = ".dmgames_prefs";
	
	/**
	 * Missing strings read as "none", so use isExist to tell a stored "none" from an absent key;
	 * missing numbers read as 0 and booleans as false.
	 */
	private static final String DEFAULT_STRING = "none";
	private static final long DEFAULT_LONG = 0;
	private static final int DEFAULT_INT = 0;
	private static final boolean DEFAULT_BOOLEAN = false;
	
	private static PreferencesCache instance;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * The first call's context opens the file; later calls ignore their argument.
	 */
	public static PreferencesCache getInstance(Context context){
		if(instance == null){
			instance = new PreferencesCache(context);
		}
		
		return instance;
	}
		
	private PreferencesCache(Context context){
		preferences = context.getSharedPreferences(DM_PREFERENCES_FILE, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	public boolean isExist( String key){
		return preferences.contains(key);
	}
	
	public String getString(String key){
		return preferences.getString(key, DEFAULT_STRING);
	}
	
	public int getInt(String key){
		return preferences.getInt(key, DEFAULT_INT);
	}
	
	public long getLong(String key){
		return preferences.getLong(key, DEFAULT_LONG);
	}
	
	public boolean getBoolean(String key){
		return preferences.getBoolean(key, DEFAULT_BOOLEAN);
	}
	
	public void putString(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putInt(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putLong(String key, long value){
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void putBoolean(String key, boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void delete(String key){
		editor.remove(key).commit();
	}

}
