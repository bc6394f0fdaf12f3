/*
 * Plain holder for a grade record with its stage and national standard ids, creation time and
 * status; toString lists every field on one line.
 */
package com.lannotor.bean;

public class GradeInfoBean {
	public int id = 0;
	public String name = "";
	public int stageId = 0;
	public int nationalStandardId = 0;
	public int ctime= 0;
	public int status = 0;
		
	public String toString(){
		String ret = "GradeInfoBean: ";
		ret += "id = " + id;
		ret += ", name = " + name;
		ret += ", stageId = " + stageId;
		ret += ", nationalStandardId = " + nationalStandardId;
		ret += ", ctime = " + ctime;
		ret += ", status = " + status;
		return ret;
	}
}
