/*
 * Stores Java-serialized objects as files named by a key inside a "serialize" folder under the app
 * folder, and reads them back. save replaces any existing file for the key and then writes, while
 * loadObject returns null when the file is absent or cannot be read. readFile is synchronized on
 * the class, but writeFile and save are not.
 */
package com.pribelio.doctor.hxchat.chatutil;

import android.support.annotation.NonNull;

import com.pribelio.doctor.app.DoctorApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class ChatDataCache {


	/**
	 * Creates the directory on first use, so every lookup through getFile points into an existing
	 * folder.
	 */
	private static File getSerializeDir() {
		File file = new File(DoctorApplication.getAppFolderPath() + File.separator + "serialize");
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}

	public static synchronized Object readFile(File file) throws IOException, ClassNotFoundException {
		Object readObject = null;
		ObjectInputStream ois = null;

		try {
			FileInputStream inputStream = new FileInputStream(file);
			ois = new ObjectInputStream(inputStream);
			readObject = ois.readObject();
		}finally{
			if(ois != null){
				ois.close();
			}
		}

		return readObject;
	}

	/**
	 * Any exception, including a ClassNotFoundException or a damaged file, is printed and turned
	 * into null, so a caller cannot tell a missing entry from an unreadable one. The cast to T is
	 * unchecked, so a wrong type fails only where the caller uses the result.
	 */
	public static <T> T loadObject(@NonNull String keyCached) {
		try {
			File file = getFile(keyCached);
			if (file == null || !file.exists())
				return null;
			Object obj = readFile(file);
			if(obj != null){
				return (T)obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean writeFile(File file, Serializable nowClass) throws IOException {
		ObjectOutputStream oos = null;
		try {
			OutputStream outputStream = new FileOutputStream(file);
			oos = new ObjectOutputStream(outputStream);
			oos.writeObject(nowClass);
			outputStream.close();
			outputStream.flush();
		} finally {
			if (oos != null)
				oos.close();
		}
		return true;
	}

	/**
	 * 将类序列化缓存到文件中
	 */
	public static boolean save(String keyCached, Serializable obj) throws IOException {
		// The key is used unchanged as the file name inside the serialize directory.
		File file = getFile(keyCached);
		// The old file is deleted before the new one is written, so if writing fails the earlier
		// cached value is already gone.
		if(file.exists()){
			file.delete();
		}
		file.createNewFile();
		return writeFile(file, obj);
	}

	public static File getFile(String keyCached) {
		File dir = getSerializeDir();
		return new File(dir, keyCached);
	}

}
