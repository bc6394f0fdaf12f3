/*
 * Formats durations given in whole seconds as zero-padded clock text, and formats epoch seconds or
 * the current moment as date text through SimpleDateFormat in the device's default time zone.
 */
package com.lannotor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerUtil {
	
	/**
	 * 把时间戳转化为格式化的时间字符串
	 */
	public static String formatTimeByInt(int timeTemp, Boolean h_flag, Boolean m_flag) {
		// h_flag wins over m_flag, and both are unboxed, so a null flag throws. With h_flag, 3725
		// gives h=1, m=(3725%3600)/60=2, s=5, so "01:02:05"; with only m_flag it gives m=62, s=5,
		// so "62:05", since minutes are not capped at 59; with neither it is "3725". Zero or
		// negative input returns the all-zero form.
		String t = "";
		if(h_flag) {
			if(timeTemp <= 0) {
				t = "00:00:00";
			} else {
				int h = timeTemp / 60 / 60;
				int m = (timeTemp % (60 * 60)) / 60;
				int s = timeTemp % 60;
				if(h < 10) {
					t += "0" + h;
				} else {
					t += h;
				}
				if(m < 10) {
					t += ":" + "0" + m;
				} else {
					t += ":" + m;
				}
				if(s < 10) {
					t += ":" + "0" + s;
				} else {
					t += ":" + s;
				}
			}
		} else if(m_flag) {
			if(timeTemp <= 0) {
				t = "00:00";
			} else {
				int m = timeTemp / 60;
				int s = timeTemp % 60;
				if(m < 10) {
					t += "0" + m;
				} else {
					t += m;
				}
				if(s < 10) {
					t += ":" + "0" + s;
				} else {
					t += ":" + s;
				}
			}
		} else {
			if(timeTemp <= 0) {
				t = "00";
			} else {
				int s = timeTemp;
				if(s < 10) {
					t += "0" + s;
				} else {
					t += s;
				}
			}
		}
		return t;
	}
	
	/**
	 * 把一个时间戳转换为一个格式为[yyyy-MM-dd]的时间字符串对象
	 */
	public static String formatTimeToYmd(int timestamp) {
		String dateStr = "";
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The 1000L makes the product a long, so second counts above about 2.1 million do not
		// overflow int.
		Date date = new Date(timestamp * 1000L);
		if (dFormat != null && date != null) {
			dateStr = dFormat.format(date);
		}
		return dateStr;
	}
	
	/**
	 * 获取当前年-月-日-时-分-秒
	 */
	public static String getCurrentTime() {
		String dateStr = "";
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date date = new Date(System.currentTimeMillis());
		if (dFormat != null && date != null) {
			dateStr = dFormat.format(date);
		}
		return dateStr;
	}
}
