/*
 * Checks the external storage state against MEDIA_MOUNTED before handing out the storage root
 * path.
 */
package com.lannotor.util;

import android.os.Environment;

public class MobileUtil {

	/**
	 * sdcard根目录，未挂载时返回null
	 */
	public static String getSdcardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
