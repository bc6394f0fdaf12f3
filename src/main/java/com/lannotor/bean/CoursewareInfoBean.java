/*
 * Plain record with public fields. getDateStr passes the seconds stored in date to
 * TimerUtil.formatTimeToYmd, and toString prints all six fields.
 */
package com.lannotor.bean;

import com.lannotor.util.TimerUtil;

/**
 * 课件信息，date为秒
 */
public class CoursewareInfoBean {
	public int date = 0;
	public int id = 0;
	public int type = 0;
	public String name = "";
	public String face = "";
	public String url = "";

	/**
	 * 日期，格式为年-月-日
	 */
	public String getDateStr() {
		return TimerUtil.formatTimeToYmd(date);
	}

	public String toString() {
		return "CoursewareInfoBean: date = " + date + ", id = " + id + ", type = " + type + ", name = " + name + ", face = " + face + ", url = " + url;
	}
}
