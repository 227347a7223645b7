/*
 * Static file helpers that save a bitmap as JPEG, rotate a bitmap, build cache file names from
 * URLs, and store and load Java-serialized objects. Failures are printed rather than thrown.
 * Callers see them only as a -1 status, a null result or an empty digest, and saveObject gives no
 * sign at all. saveObject relies on createFile to make the parent directories and the file before
 * writing.
 */
package com.pribelio.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class FileUtil {

	/**
	 * 根据路径保存图片
	 * @param bm
	 * @param filePath
	 * @return
	 */
	public static int saveBitmap(Bitmap bm, String filePath) {
		// -1 means failure and 1 means the bitmap was passed to the stream; quality 100 is the
		// highest JPEG setting.
		int backStatu = -1;
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bos = null;
		try {
			fileOutputStream = new FileOutputStream(filePath);
			bos = new BufferedOutputStream(fileOutputStream);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			backStatu = 1;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// once the file was opened, the result is returned here, also after an unchecked exception
			try {
				if (bos != null)
					bos.flush();
				if (bos != null)
					bos.close();
				if (fileOutputStream != null) {
					fileOutputStream.close();
					return backStatu;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed flush or close turns an earlier success into -1.
				return -1;
			}

		}
		return backStatu;
	}

	/**
	 * 旋转图片
	 * @param bitmap
	 * @param rotate
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap , int rotate ) {

		Matrix m = new Matrix();
		m.postRotate(rotate);
		Bitmap rotateBitmap = null;
		try{
			rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		}catch(OutOfMemoryError e){
			rotateBitmap = null;
		}
		// If createBitmap ran out of memory, the unrotated input is returned.
		if(rotateBitmap == null){
			rotateBitmap = bitmap;
		}

		// The input is recycled only when a new bitmap replaced it, so after this call the caller
		// must use only the returned bitmap.
		if (bitmap != rotateBitmap) {
			bitmap.recycle();
		}

		return rotateBitmap;
	}

	/**
	 * 创建一个需要key的二级缓存的文件名<br>
	 * 1.算url的hash通过hash判断该图片处于几级缓存目录 内<br>
	 * 2.url进行md5<br>
	 * 3.返回的格式为目录 文件名字<br>
	 * 
	 * @param url
	 * @return
	 */
	public static String buildCacheKey(String url) {
		CRC32 hash = new CRC32();
		hash.update(url.getBytes());
		// CRC32 values are non-negative, so modulo 256 gives a bucket from 0 to 255; e.g. 10 is
		// padded to "0a", which yields "0a/" followed by the 32-character MD5.
		int hcode = (int) (hash.getValue() % 256);
		StringBuffer sb = new StringBuffer();
		if (hcode < 16) {
			sb.append("0");
		}
		sb.append(Integer.toHexString(hcode)).append("/").append(md5(url));
		return sb.toString();
	}

	/**
	 * md5摘要
	 * 
	 * @param str
	 * @return
	 */
	private static String md5(String str) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte hashByte[] = digest.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < hashByte.length; i++) {
				// Java bytes are signed, so adding 256 maps e.g. -1 to 255; padding values below
				// 16 keeps two hex digits per byte, 32 digits in all.
				int num = (int) hashByte[i];
				if (num < 0) {
					num += 256;
				}
				if (num < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(num));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void saveObject(Object o, String path) {
		FileOutputStream fo = null;
		ObjectOutputStream oo = null;
		try {

			File file = createFile(path);
			fo = new FileOutputStream(file);
			oo = new ObjectOutputStream(fo);
			// The object graph must be Serializable; otherwise the resulting IOException is only
			// printed.
			oo.writeObject(o);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oo != null) {
				try {
					oo.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断外部存储是否挂载
	 * 
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		// Read-only media is a separate state, so it returns false.
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 
	 * 通过路径创建一个文件
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		// 创建文件
		File parent = file.getParentFile();
		// Requires a path with a parent directory, since getParentFile returns null for a bare
		// file name.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (file.exists() == false) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 返回关于当前app存储文件的文件夹
	 * @return
	 */
	public static String getAppDirectory() {
		File rootFile = new File(Environment.getExternalStorageDirectory()
				.toString() + "/pribelio_doctor");
		if (!rootFile.exists()) {
			// mkdir creates only the last level, and the path string is returned whether or not it
			// succeeded.
			rootFile.mkdir();
		}

		return (new StringBuffer(Environment.getExternalStorageDirectory()
				.toString()).append("/pribelio_doctor").toString());
	}

	public static Object readObject(String path) {
		FileInputStream fi = null;
		ObjectInputStream oi = null;
		Object o = null;
		File file = new File(path);
		// A missing file, or any read or class-loading failure, returns null.
		if (file.exists()) {
			try {

				fi = new FileInputStream(file);
				oi = new ObjectInputStream(fi);
				o = oi.readObject();

			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			} finally {
				if (oi != null) {
					try {
						oi.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return o;
	}

}
