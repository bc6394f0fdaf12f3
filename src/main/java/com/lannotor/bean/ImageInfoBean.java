/*
 * Image entry whose mTime is in seconds; the getters turn it into a local year and a 1-based
 * month.
 */
package com.lannotor.bean;

import android.text.format.Time;

public class ImageInfoBean {

	public String path = "";
	public long mTime = 0;
	public int type = 0;
	
	public ImageInfoBean(){
		
	}

	public int getYear(){
		Time t = new Time();
		t.set(mTime * 1000L);
		return t.year;
	}
	
	public int getMonth(){
		Time t = new Time();
		t.set(mTime * 1000L);
		return t.month + 1;
	}
}
