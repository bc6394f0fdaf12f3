/*
 * Static helper that builds a Toast with LENGTH_SHORT and shows it at once.
 */
package com.lannotor.util;

import android.content.Context;
import android.widget.Toast;

public class BaseUtil {

	/**
	 * 显示短提示
	 */
	public static void myToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
