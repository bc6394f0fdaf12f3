/*
 * Process-wide Application object whose public mutable fields carry recording timing, pause state
 * and the recorded operations between screens. Screens read and write them directly, since the
 * class has no methods.
 */
package com.lannotor;

import android.app.Application;

import org.json.JSONArray;

/**
 * 全局应用对象：录制时间和录制数据在各个界面之间共享
 */
public class AndroidApp extends Application {
	// 上次记录的时间点(毫秒)
	public long lastTime = 0;
	// 暂停前累计的录制时长(毫秒)
	public long intervalTime = 0;
	public boolean isPause = false;
	// 录制的操作数据
	public JSONArray jsonData = new JSONArray();
	public String token = "";
}
