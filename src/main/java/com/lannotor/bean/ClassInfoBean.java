/*
 * Class record that adds a class id and a stage id and name to the shared group fields.
 * parseFromJson has an empty body, and toString also prints ctime formatted as a date.
 */
package com.lannotor.bean;

import com.lannotor.util.TimerUtil;

public class ClassInfoBean extends GroupInfoBean {
	
	public int classId = 0;
	public int stageId = 0;
	public String stageName = "";
	
	public void parseFromJson(String data){
	}
	
	public String toString(){
		String ret = "班级信息: ";
		ret += "id = " + id + ", name = " + name + ", type = " + type + ", desc = " + desc + ", ctime = " + ctime + ", ctime format = " + TimerUtil.formatTimeToYmd(ctime) + ", logo = " + logo + ", memberCount = " + memberCount + ", owner = " + owner + ", classId = " + classId + ", stageId = " + stageId + ", stageName = " + stageName;
		return ret;
	}
}
