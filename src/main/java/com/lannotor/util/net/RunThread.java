/*
 * Runs one HTTP request on a worker thread and hands the result map to a Handler in a message
 * carrying the caller's what code; a method equal to METHOD_POST's name selects POST, any other
 * value GET.
 */
package com.lannotor.util.net;

import android.os.Handler;
import android.os.Message;

import com.lannotor.data.GeneralUtil;
import com.lannotor.data.MEnum;

import java.util.Map;

public class RunThread implements Runnable{
	
	String url;
	int what;
	Handler handler;
	String method;
	
	public RunThread(String url, int what, Handler handler,
			String method) {
		this.url = url;
		this.what = what;
		this.handler = handler;
		this.method = method;
	}

	@Override
	public void run() {
		
		Map<String, Object> map;
		if(method.equals(MEnum.METHOD_POST.getName())) {
			map = GeneralUtil.httpUtil.requestPost(url);
		} else {
			map = GeneralUtil.httpUtil.requestGet(url);
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = map;
		handler.sendMessage(msg);
	}
}
