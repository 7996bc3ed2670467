/*
 * Keeps app-wide launch, version, more-games, daily bonus and permission state in the private
 * preferences file ".dmgames_prefs", which PreferencesCache also opens by the same name. The
 * constructor must run before any static setter or file-reading getter, because it stores the
 * Context they all use and loads most values into static fields. Getters for the loaded values
 * return those fields, and setters commit to the file, while the full-screen, order id and
 * permission getters read the file on every call. The bonus methods count a streak of consecutive
 * calendar days measured from a stored start timestamp.
 */
package com.lorrotix.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.TimeZone;

public class DGlobalPrefences {
	public static final String FVtail = "&referrer=utm_source%3DFV_";
	public static final String FStail = "&referrer=utm_source%3DFS_";
	
	private static final String FILE_DM_PREFERENCES = ".dmgames_prefs";
	
	private static final String KEY_ISFIRSTOPEN = "isfirstopen";
	
	private static final String KEY_LASTSAVED_LOCALTIME   = "lastsavedlocaltime";
	private static final String KEY_LASTSAVED_SERVERTIME  = "lastsavedservertime";
	private static final String KEY_LASTSAVED_RUNNINGTIME = "lastsavedrunningtime";
	private static final String KEY_LASTSAVED_NETWORKAVILABLE = "lastsavednetworkavilable";
	
	private static final String KEY_APPVERSIONCODE = "appversioncode";
	private static final String KEY_APPVERSIONNAME = "appversionname";
	private static final String KEY_MOREGAMESCACHETIME = "moregamescachetime";
	private static final String KEY_MOREGAMESSHOULDUPDATE = "moregamesshouldupdate";
	private static final String KEY_MOREGAMESUPDATE = "moregamesupdatetime";
	
	private static final String KEY_USERCOUNTRY_CACHE_CONTROL = "usercountrycachecontrol";
	private static final String KEY_USERCOUNTRY_LAST_MODIFIDE = "usercountrylastmodified";
	private static final String KEY_USERCOUNTRY = "usercountry";
	private static final String KEY_CONSUMORDERID = "consumorderid";
	private static final String KEY_WRITE_EXTERNAL_STORAGE = "writeexternalstorage";
	private static final String KEY_FULLSCREENGAME = "fullscreengame";//全屏广告
	
	private static final String BONUS_COUNT = "BonusCount";
	private static final String BONUS_TIME = "BonusTime";

	private static boolean mFirstOpen = true;//是否第一次打开游戏
	private static Integer mAppVersionCode = -1;//上次打开游戏的版本号	
	private static String mAppVersionName = null;//上次打开游戏版本名	
	private static long mMoreGamesCacheTime = -1;//更多游戏缓存时间
	
	private static boolean mIsMoreGamesShouldReload = false;//是否检测到更多游戏需要更新
	private static int mFullScreenShowTimes = 0;
	private static String mMoreGamesUpdateTime = null;
	private static String mConsumOrderId = "";
	public static long serverTime = 0;

	private static Context mContext;

	private static int bonusCount = 0;
	private static long bonusTime = 0;
	private static boolean mbWRITE_EXTERNAL_STORAGE = false;
	/**
	 * Seconds per day, so bonus timestamps are taken in seconds, and dividing by this gives a day
	 * index.
	 */
	private static final long DAY = 86400;
	/**
	 * Milliseconds per hour, used to turn the millisecond raw UTC offset into hours.
	 */
	private static final int HOUR = 3600000;
	
	/**
	 * Returns the default zone's standard offset in whole hours, ignoring daylight saving and
	 * truncating toward zero: a +5:30 zone gives 19800000 / 3600000 = 5. Also prints the value and
	 * the current millisecond time to standard output.
	 */
	public static int GetTimeZone(){
		
		
		java.util.TimeZone tz = java.util.TimeZone.getDefault();                       
		int time_zone = tz.getRawOffset() / HOUR;  

		System.out.println("time_zone: "+time_zone + "  Unix TimeStamp: "+System.currentTimeMillis());
		return time_zone;
	}
	
	/**
	 * Same raw offset in seconds, so half-hour zones keep their precision, e.g. +5:30 gives 19800.
	 */
	public static int GetTimeZoneOffsetSecond(){
		
		return TimeZone.getDefault().getRawOffset()/1000;
	}
	public static int GetTimeZoneOffsetMills(){
		return TimeZone.getDefault().getRawOffset();
	}	
	
	public static int GetBonusAlreadyGet(){
		return bonusCount;
	}
	/**
	 * Compares day indices (timestamp / 86400, so days split at UTC midnight) of now and the
	 * streak start. With bonusCount = 2 and the start on day 100: day 103 gives 3 == 2+1, so it
	 * returns 3 % 7 = 3; day 104 gives 4 > 3, so 0 marks a broken streak; day 102 or earlier gives
	 * -1, as does a now of -1. The % 7 wraps within a week, so with bonusCount = 6 the next day
	 * returns 7 % 7 = 0.
	 */
	public static int GetBonusDayCount(long nowTimeStamp){
		if(nowTimeStamp == -1)
			return -1;
			
		long time = nowTimeStamp/DAY-bonusTime/DAY;

		if(time > bonusCount+1)
			return 0;
		if(time == bonusCount+1)
			return (bonusCount+1)%7;
			
		return -1;
		}
	
	/**
	 * Applies the same day test as GetBonusDayCount and persists the outcome: a broken streak
	 * resets the count to 0 and moves the start to now; the next due day increments the count; a
	 * same-day call or a now of -1 changes nothing. After a reset, the next day gives 1 == 0+1, so
	 * the count rises to 1.
	 */
	public static void SetBonusDay(long nowTimeStamp){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		if(nowTimeStamp == -1)
			return;
		long time = nowTimeStamp/DAY-bonusTime/DAY;
		Log.e("123","daySpan: "+time);
		if(time > bonusCount+1){
			bonusCount = 0;
			bonusTime = nowTimeStamp;
			prefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
			prefs.edit().putLong(BONUS_TIME, bonusTime).commit();
		}else if(time == bonusCount+1){
			bonusCount++;
			prefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
		}
	}
	
	/**
	 * Throws for a null context, then stores it for every static method and loads the cached
	 * fields; values never written come back as their defaults (-1, null, false).
	 */
	public DGlobalPrefences(Context appContext){	
		if (appContext == null) 
			throw new RuntimeException( "SharedPreferences init failed: context can't be null");	
		mContext = appContext;
		
		// The stored flag is read first, so isFirstOpen() reports a genuine first launch for this
		// process; false is stored for the next one.
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mFirstOpen = prefs.getBoolean(KEY_ISFIRSTOPEN, true);
		if(isFirstOpen())
		    prefs.edit().putBoolean(KEY_ISFIRSTOPEN, false).commit();
		mAppVersionCode = prefs.getInt(KEY_APPVERSIONCODE, -1);
		mAppVersionName = prefs.getString(KEY_APPVERSIONNAME, null);
		mMoreGamesCacheTime = prefs.getLong(KEY_MOREGAMESCACHETIME, -1);
		mIsMoreGamesShouldReload = prefs.getBoolean(KEY_MOREGAMESSHOULDUPDATE, false);
		mMoreGamesUpdateTime = prefs.getString(KEY_MOREGAMESUPDATE, null);
		
		
		// Bonus state defaults to count 0 and start 0, so the first day test measures days since
		// the epoch, far above 1, and reports a reset.
		bonusCount = prefs.getInt(BONUS_COUNT, 0);
		bonusTime = prefs.getLong(BONUS_TIME, 0);

		// Cleared on every construction, so a value assigned before creating another instance is
		// lost.
		serverTime = 0;
	}
	
	/**
	 * Overrides the flag both for this process and for the next constructor run.
	 */
	public static void setIsFirstOpen(boolean isFirstOpen){		
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mFirstOpen = isFirstOpen;
		prefs.edit().putBoolean(KEY_ISFIRSTOPEN, mFirstOpen).commit();
	}
	
	public static boolean isFirstOpen(){
		return mFirstOpen;
	}	
	
	public static int getAppVersionCode(){
		return mAppVersionCode;
	}
	
	public static void setAppVersionCode(int versionCode){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mAppVersionCode = versionCode ;
		prefs.edit().putInt(KEY_APPVERSIONCODE, mAppVersionCode).commit();		
	}
	
	public static String getAppVersionName(){
		return mAppVersionName;
	}
	
	public static void setAppVersionName(String versionName){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mAppVersionName = versionName ;
		prefs.edit().putString(KEY_APPVERSIONNAME, mAppVersionName).commit();	
	}
	

	public static long getMoreGamesCacheTime(){
		return mMoreGamesCacheTime;
	}
	
	public static void setMoreGamesCacheTime(long time){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mMoreGamesCacheTime = time ;
		prefs.edit().putLong(KEY_MOREGAMESCACHETIME, mMoreGamesCacheTime).commit();	
	}	
	
	public static void setMoreGamesReload(boolean reload){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(KEY_MOREGAMESSHOULDUPDATE,reload ).commit();
		mIsMoreGamesShouldReload = reload;
	}
	
	public static boolean getMoreGamesReload(){
		return mIsMoreGamesShouldReload;
	}	
	
	public static void setMoreGamesUpdateTime(String reload){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_MOREGAMESUPDATE,reload).commit();
	}
	
	public static String getMoreGamesUpdateTime(){
		return mMoreGamesUpdateTime;
	}		
	
	/**
	 * Uses the game string itself as the key in the shared file, so it shares a namespace with the
	 * fixed keys above; the count reads as 0 until written.
	 */
	public static void setFullScreenShowTimes(String game, int cnt){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putInt(game, cnt).commit();
	}
	
	/**
	 * Reads the file on each call rather than a cached value, so it sees every committed write.
	 */
	public static int getFullScreenShowTimes(String game){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mFullScreenShowTimes = prefs.getInt(game,  0);		
		return mFullScreenShowTimes;
	}
	
	public static void setConsumOrderId(String orderId){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_CONSUMORDERID, orderId).commit();
	}
	
	/**
	 * Returns null, not the empty string the field starts with, when no order id was stored.
	 */
	public static String getConsumOrderId(){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mConsumOrderId = prefs.getString(KEY_CONSUMORDERID, null);
		return mConsumOrderId;
	}
	
	public static void setPermission_WRITE_EXTERNAL_STORAGE(boolean bSet){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(KEY_WRITE_EXTERNAL_STORAGE, bSet).commit();
	}
	
	/**
	 * Read from the file on each call; false until true has been committed by the setter.
	 * ImageCache consults it to choose external storage.
	 */
	public static boolean getPermission_WRITE_EXTERNAL_STORAGE(){
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mbWRITE_EXTERNAL_STORAGE = prefs.getBoolean(KEY_WRITE_EXTERNAL_STORAGE, false);
		return mbWRITE_EXTERNAL_STORAGE;
	}	

}
