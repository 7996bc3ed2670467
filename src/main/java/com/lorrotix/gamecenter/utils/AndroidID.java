/*
 * Resolves one user id per install when constructed and keeps it for getAndroidId. With external
 * storage (hasSDCard, inherited from DMCache) it reads the "UID" file; otherwise it reads the
 * "UID" preference. If nothing is found, it takes the platform ANDROID_ID, or "_" plus a random
 * UUID when that id is null, empty or the one excluded value. It then saves the id to the file
 * (storage branch only) and always to preferences.
 */
package com.lorrotix.gamecenter.utils;

import android.provider.Settings;

import com.lorrotix.gamecenter.Platform;
import com.lorrotix.gamecenter.cache.DMCache;
import com.lorrotix.gamecenter.cache.ExternalStorageIO;
import com.lorrotix.gamecenter.cache.IFileIO;
import com.lorrotix.gamecenter.cache.PreferencesCache;

import java.util.UUID;

public class AndroidID extends DMCache{
	private static final String ID_FILE_NAME = "UID";
	private String  USERID = null;
	private IFileIO fileIO = null;
	public AndroidID (){
		if (hasSDCard ()){
			fileIO = new ExternalStorageIO ();
			// On the storage branch preferences are never read, so a missing file produces a new
			// id even when preferences still hold one.
			if (fileIO.hasFile (ID_FILE_NAME)){
				byte[] data = fileIO.getFile (ID_FILE_NAME);
				// Decoded with the platform default charset, matching the getBytes call that
				// writes the file.
				USERID = new String (data);
			}
		} else {
			PreferencesCache preferencesCache = PreferencesCache.getInstance (Platform.getActivity ());
			if (preferencesCache.isExist (ID_FILE_NAME)){
				USERID = preferencesCache.getString (ID_FILE_NAME);
			}
		}
		if (USERID == null){
			USERID = Settings.Secure.getString (Platform.getActivity ().getContentResolver (), Settings.Secure.ANDROID_ID);
			if (USERID == null || USERID.equals ("") || USERID.equals ("9774d56d682e549c")){
				// The leading underscore marks an id generated here, as opposed to one read from
				// the platform.
				USERID = "_" + UUID.randomUUID ();
			}
			// fileIO is only set on the storage branch, so the file write is skipped otherwise.
			if (fileIO != null){
				fileIO.saveFile (ID_FILE_NAME, USERID.getBytes ());
			}
			PreferencesCache.getInstance (Platform.getActivity ()).putString (ID_FILE_NAME, USERID);
		}
	}

	public String getAndroidId () {
		return USERID;
	}
}
