/*
 * Id and name pair with a checked flag that IdNameAdapter uses to show its flag image.
 */
package com.lannotor.bean;

public class IdNameBean {
	public int id = 0;
	public String name = "";
	public Boolean checked = false;
	public String extraDomain = "";
	
	public String toString(){
		return "IdnameBean: id = " + id + ", name = " + name + ", checked = " + checked.toString();
	}
}
