/*
 * Implements IFileIO with plain files in a hidden directory on external storage, where each key is
 * appended directly to the directory path as a file name. The directory is picked and created once
 * in the constructor; read and write errors are printed and turned into a null result or a silent
 * no-op.
 */
package com.lorrotix.gamecenter.cache;

import android.os.Environment;

import com.lorrotix.gamecenter.DoodleMobileAnaylise;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalStorageIO implements IFileIO {
	private static final String DIR_PLATFORM_APPS = ".dmplatform/.dmapps";
	private static final String DIR_PLATFORM_GAMES = ".dmplatform/.dmgames";
	
	private String SDCARD_FILE_DIR = "";
	
	public ExternalStorageIO(){
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		// gAppType 1 selects the apps subdirectory; any other value selects the games one.
		if (DoodleMobileAnaylise.gAppType == 1) {
			SDCARD_FILE_DIR = sdcardPath + File.separator + DIR_PLATFORM_APPS + File.separator;
		} else {
			SDCARD_FILE_DIR = sdcardPath + File.separator + DIR_PLATFORM_GAMES + File.separator;
		}
		
		File file = new File(SDCARD_FILE_DIR);
		// mkdirs also creates the parent directory; if it cannot, later reads and writes fail and
		// are reported through their catch blocks.
		if(!file.exists()){
			file.mkdirs();
		}
	}

	@Override
	public boolean hasFile(String key) {
		File file = new File(SDCARD_FILE_DIR + key);
		return file.exists();
	}

	@Override
	public byte[] getFile(String key) {
		byte[] bytes = null;
				
		try (InputStream inputStream = new FileInputStream(SDCARD_FILE_DIR + key)) {
			bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
		
		return bytes;
	}

	@Override
	public void saveFile(String key, byte[] bytes) {
		try (OutputStream outputStream = new FileOutputStream(SDCARD_FILE_DIR + key)) {
			outputStream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void deleteFile(String key) {
		try {
			File file = new File(SDCARD_FILE_DIR + key);
			if(file.exists()){
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
