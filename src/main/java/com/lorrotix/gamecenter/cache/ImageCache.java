/*
 * Caches image bytes under a key made by Base64-encoding the image URL, and decodes them back to
 * Bitmaps. One instance is created on the first getInstance call, and its storage choice then
 * stays fixed: external files when storage is mounted and the write permission flag is set,
 * otherwise app-private files.
 */
package com.lorrotix.gamecenter.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorrotix.des.DBase64;

public class ImageCache extends DMCache {
	private static ImageCache imageCache;
	IFileIO fileIO = null;

	private ImageCache(Context context){
		// DGlobalPrefences must already be constructed, since this getter uses its stored context.
		if (hasSDCard() && DGlobalPrefences.getPermission_WRITE_EXTERNAL_STORAGE()) {
			fileIO = new ExternalStorageIO();
		} else {
			fileIO = new InternalStorageIO(context);
		}
	}

	public static ImageCache getInstance(Context context) {
		if (imageCache == null) {
			imageCache = new ImageCache(context);
		}
		return imageCache;
	}

	public boolean isExist(final String url) {
		String key = new String(DBase64.encode(url.getBytes()));
		return fileIO.hasFile(key);
	}

	public void put(final String url,final byte[] imageBytes) {
		
		String key = new String(DBase64.encode(url.getBytes()));
		fileIO.saveFile(key, imageBytes);
	}

	public Bitmap get(final String url) {
		byte[] bytes = null;
		try{
			String key = new String(DBase64.encode(url.getBytes()));
			bytes = fileIO.getFile(key);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public void delete(final String url) {
		String key = new String(DBase64.encode(url.getBytes()));
		fileIO.deleteFile(key);
	}
}
