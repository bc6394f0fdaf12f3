/*
 * Caches a page's image and line bitmaps, each with a reset flag that starts true.
 */
package com.lannotor.bean;

import android.graphics.Bitmap;

public class PageCacheBean {
	public Bitmap imageBitmap = null;
	public Bitmap lineBitmap = null;
	public Boolean imageResetFlag = true;
	public Boolean lineResetFlag = true;
	public int imgCount = 0;
}
