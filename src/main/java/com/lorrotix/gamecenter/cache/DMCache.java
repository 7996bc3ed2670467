/*
 * Base for caches; reports whether external storage is mounted read-write.
 */
package com.lorrotix.gamecenter.cache;

import android.os.Environment;

public abstract class DMCache {
	
	protected boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
