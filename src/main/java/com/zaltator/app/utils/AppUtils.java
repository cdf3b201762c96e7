/*
 * Static helpers plus process-wide shared state: the weak-reference check used by QueryTaskBase,
 * app-name lookup, hex logging of one byte, a character test on a bit string, and file handling
 * for a Firmware folder on external storage, including copying an asset there. The public static
 * fields hold state shared across the app, such as update data, a main presenter and several
 * flags.
 */
package com.zaltator.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.zaltator.app.MainPresenter;
import com.zaltator.protocol.features.update.UpdateData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AppUtils {
	public static final String SHP_KEY_MAINPRESENTER = "SHP_KEY_MAINPRESENTER";

	public static UpdateData updateData = null;

	public static long startTime;
	public static long endTime;

	public static boolean isSearch;
	public static boolean isFirst;
	public static boolean isSwatch;
	public static boolean isShare = false;

	public static MainPresenter mMainPresenter;
	/**
	 * True only when the reference exists and its referent has not been cleared.
	 */
	public static boolean isWeakPreferenceValid(WeakReference reference) {
		return (reference != null && reference.get() != null);
	}
	public static String getAppName(Context context) {
		try {
			PackageInfo packageInfo;
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Resolves the label resource id to text; any failure, such as the package not being
			// found, returns an empty string.
			int labelRId = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRId);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@SuppressLint("DefaultLocale")
	public static void printHexString(byte b) {
		StringBuffer stringBuffer = new StringBuffer();

		// Masking with 0xFF drops sign extension, e.g. (byte)-1 gives ff and is logged as "FF ";
		// single digits get a leading zero, so 10 is logged as "0A ".
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) hex = '0' + hex;
		Log.i("printHex", " " + stringBuffer.append(hex.toUpperCase()).append(" ").toString());
	}

	public static boolean isFunction(String bit, int count) {
		// count is a zero-based index from the left, e.g. "0100" with count 1 is true; an index
		// outside the string throws.
		if (String.valueOf(bit.charAt(count)).equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean initFolder() {
		File f = new File(getAppFoler());
		// An existing directory counts as success; an existing plain file at that path makes
		// mkdirs return false.
		if (f.exists() && !f.isFile()) {
			return true;
		}
		return f.mkdirs();
	}

	public static boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void removeFile(String strFile) {
		if (strFile == null || strFile.length() == 0) {
			return;
		}
		try {
			File myDelFile = new File(strFile);
			if (myDelFile.exists()) {
				myDelFile.delete();
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	public static String getAppFoler() {
		return Environment.getExternalStorageDirectory() + "/Firmware";
	}

	public static void copyFileFromAssets(Context context, String fileName, String path) {
		Log.d("Tag","copyFileFromAssets ");
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(fileName); //拿到我们需要的Assets下面的资源
			copyFile(inputStream, path, fileName); //Copy
		} catch (IOException e) {
			Log.d("Tag","copyFileFromAssets IOException-"+e.getMessage());
			e.printStackTrace();
		}
	}

	private static void copyFile(InputStream inputStream, String path, String name) {
		try {
			// path and name are joined with no separator, so path must end in one, e.g. "dir/"
			// plus "a.bin" gives "dir/a.bin".
			path=path+name;
			FileOutputStream fos = new FileOutputStream(new File(path));
			byte[] buffer = new byte[1024];
			int byteCount;
			while ((byteCount = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			inputStream.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
