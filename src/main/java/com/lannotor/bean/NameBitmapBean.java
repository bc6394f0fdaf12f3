/*
 * Pairs a name with a Bitmap; the name starts empty and the bitmap null.
 */
package com.lannotor.bean;

import android.graphics.Bitmap;

public class NameBitmapBean {

	public String name = "";
	public Bitmap bitmap = null;
	
	public NameBitmapBean(){
		
	}
	
}
