/*
 * Pairs a string with a name; both fields start null.
 */
package com.lannotor.bean;

public class StringNameBean {
	public String str;
	public String name;
	public StringNameBean(){
		
	}
	
	public String toString(){
		return "str = " + str + ", name = " + name;
	}
}
