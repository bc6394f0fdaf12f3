/*
 * Base group record that the class and school beans extend with their own ids. parseFromJson has
 * an empty body, and toString prints ctime both raw and formatted by TimerUtil.formatTimeToYmd.
 */
package com.lannotor.bean;

import com.lannotor.util.TimerUtil;

public class GroupInfoBean {
	
	public int id = 0;
	public String name = "";
	public int type = 0;
	public String desc = "";
	public int ctime = 0;
	public String logo = "";
	public int memberCount = 0;
	public int owner = 0;
	
	public void parseFromJson(String data){
	}
	
	public String toString(){
		String ret = "群组信息: ";
		ret += "id = " + id + ", name = " + name + ", type = " + type + ", desc = " + desc + ", ctime = " + ctime + ", ctime format = " + TimerUtil.formatTimeToYmd(ctime) + ", logo = " + logo + ", memberCount = " + memberCount + ", owner = " + owner;
		return ret;
	}
}
