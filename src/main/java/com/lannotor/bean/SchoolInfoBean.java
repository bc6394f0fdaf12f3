/*
 * School record that adds a school id to the shared group fields. parseFromJson has an empty body,
 * and toString prints ctime both raw and as a date.
 */
package com.lannotor.bean;

import com.lannotor.util.TimerUtil;

public class SchoolInfoBean extends GroupInfoBean {
	
	public int schoolId = 0;	
	
	public void parseFromJson(String data){
	}
	
	public String toString(){
		String ret = "学校信息: ";
		ret += "id = " + id + ", name = " + name + ", type = " + type + ", desc = " + desc + ", ctime = " + ctime + ", ctime format = " + TimerUtil.formatTimeToYmd(ctime) + ", logo = " + logo + ", memberCount = " + memberCount + ", owner = " + owner + ", schoolId = " + schoolId;
		return ret;
	}
}
