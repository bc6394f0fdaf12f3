/*
 * User profile record holding identity, contact and profile fields plus a school record, a class
 * record and a semester id. parseFromJson has an empty body, so fields keep their defaults unless
 * set directly.
 */
package com.lannotor.bean;

public class UserInfoBean {

	public int uid = 0;
	public String email = "";
	public String nick = "";
	public String name = "";
	public String idNumber = "";
	public String address = "";
	public int birthday = 0;
	public String telephone = "";
	public String logo = "";
	public int type = 0;
	public String intro = "";
	public int gender = 0;
	public SchoolInfoBean schoolBean = null;
	public ClassInfoBean classBean = null;
	public int semesterId = 0;
	
	/**
	 * Creating both nested beans here means toString, which calls toString on each, finds them
	 * non-null unless they are reassigned.
	 */
	public UserInfoBean(){
		schoolBean = new SchoolInfoBean();
		classBean = new ClassInfoBean();
	}
	
	public void parseFromJson(String data){
	}
	
	public String toString(){
		String ret = "用户信息：";
		ret += "uid = " + uid + ", name = " + name + ", email = " + email + ", nick = " + nick + ", idNumber = " + idNumber + ", address = " + address + ", birthday = " + birthday + ", telephone = " + telephone + ", logo = " + logo + ", type = " + type + ", intro = " + intro + ", gender = " + gender + ", school = " + schoolBean.toString() + ", class = " + classBean.toString();
		return ret;
	}
}
