/*
 * Implements IFileIO with files in the app's private storage directory, where each key is used as
 * a file name through the Context file methods. Failures are printed; reads then return null, and
 * a failed save deletes what it wrote.
 */
package com.lorrotix.gamecenter.cache;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InternalStorageIO implements IFileIO{
	private Context context = null;
	
	public InternalStorageIO(Context context){
		this.context = context;
	}
	
	@Override
	public boolean hasFile(String key) {
		return context.getFileStreamPath(key).exists();
	}

	@Override
	public byte[] getFile(String key){
		// Checks existence first so a missing key returns null without an exception.
		if(hasFile(key)){
			try (FileInputStream inputStream = context.openFileInput(key)) {
				byte[] bytes = new byte[inputStream.available()];
				inputStream.read(bytes);
				
				return bytes;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void saveFile(String key, byte[] imageBytes) {
		// MODE_PRIVATE replaces any existing file for the key.
		try (FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE)) {
			fos.write(imageBytes);
			fos.flush();
		} catch (Exception e) {
			// The stream is closed by now; removes a partly written file so that a later hasFile
			// does not report a corrupt entry.
			deleteFile(key);
			e.printStackTrace();
		}
	}

	@Override
	public void deleteFile(String key) {
		try {
			if(hasFile(key)){
				context.deleteFile(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
