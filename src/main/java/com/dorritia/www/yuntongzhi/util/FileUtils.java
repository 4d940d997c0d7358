/*
 * Manages one working directory on external storage, media/cache or media/temp as chosen by the
 * constructor's type, and the files in it. exists and mergeAudioFiles both set tempFile, and
 * saveFile writes into whichever file was set last, so a download needs exists before saveFile.
 * mergeAudioFiles joins AMR files from the directory into one new file.
 */
package com.dorritia.www.yuntongzhi.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

class FileUtils {

	/**
	 * Working directory chosen by the constructor; every file name passed in is resolved against
	 * it.
	 */
	private File file;

	private File tempFile;

	/**
	 * 
	 * @param type
	 *            0:临时 1:缓存
	 */
	public FileUtils(int type) {
		if (type == 1) {
			file = new File(getSdcardPath() + File.separator + "media"
					+ File.separator + "cache");
		} else if (type == 0) {
			file = new File(getSdcardPath() + File.separator + "media"
					+ File.separator + "temp");
		} else {
			Log.e("FileUtils", "type must be 0 or 1");
		}
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * The file name is the text after the last '/'. Returns the path if the file already exists
	 * with content. Otherwise it creates an empty file, returns null, and leaves tempFile set for
	 * saveFile.
	 */
	public String exists(String url) throws IOException {

		int idx=url.lastIndexOf("/");

		String fileName = url.substring(idx+ 1);
		tempFile = new File(file, fileName);
		if (tempFile.exists() && tempFile.length() > 0) {
			return tempFile.getAbsolutePath();
		} else {
			tempFile.createNewFile();
		}
		return null;
	}

	public void saveFile(InputStream is) throws IOException {
		// Overwrites tempFile from the start and closes both streams once the input reaches its
		// end.
		FileOutputStream fos = new FileOutputStream(tempFile);
		byte[] b = new byte[1024];
		int byteCount;
		while ((byteCount = is.read(b)) != -1) {
			fos.write(b, 0, byteCount);
		}
		fos.close();
		is.close();
	}

	public void deleteFiles(List<String> fileNames) {
		// A null or empty list does nothing, and names with no file behind them are skipped.
		if (fileNames != null && fileNames.size() > 0) {
			for (String temp : fileNames) {
				File f = new File(file, temp);
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	public File mergeAudioFiles(List<String> fileNames) throws IOException {
		// The current time in the name gives each merge a fresh file.
		tempFile = new File(file, System.currentTimeMillis() + "_temp.amr");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		tempFile.createNewFile();
		FileOutputStream os = new FileOutputStream(tempFile);
		for (int i = 0; i < fileNames.size(); i++) {
			RandomAccessFile raf = new RandomAccessFile(new File(file,
					fileNames.get(i)), "r");
			// Each file after the first skips its 6-byte header, so the output holds one header
			// followed by every file's audio frames.
			if (i != 0) {
				//#!AMR\n
				raf.seek(6);
			}
			byte[] bytes = new byte[1024];
			int len = -1;
			while ((len = raf.read(bytes)) != -1) {
				os.write(bytes, 0, len);
			}
			raf.close();
		}
		os.close();
		return tempFile;
	}

	private String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public String getFileDirector() {
		return file.getAbsolutePath();
	}
}
