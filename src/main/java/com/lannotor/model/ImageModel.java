/*
 * Holds one image entry whose geometry lives in a single frame string of the form "{{x, y}, {w,
 * h}}". The geometry getters parse that string again on every call and multiply the result by
 * scale unless scale is 0. The centre getters are built on top of them.
 */
package com.lannotor.model;

public class ImageModel {
	private String name;
	private String itp;
	private String frame;
	private int p;
	private String tag;
	private float scale;
	public void setScale(float s){
		scale = s;
	}
	public float getScale(){
		return scale;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getItp() {
		return itp;
	}
	public void setItp(String itp) {
		this.itp = itp;
	}
	public String getFrame() {
		return frame;
	}
	public void setFrame(String frame) {
		this.frame = frame;
	}
	public int getP() {
		return p;
	}
	public void setP(int p) {
		this.p = p;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Produces the exact layout the getters parse, so (10, 20, 30, 40) becomes "{{10, 20}, {30,
	 * 40}}".
	 */
	public void setFrame(int x,int y,int w,int h){
		frame = "{{"+ x +", "+ y +"}, {"+ w + ", " + h + "}}";
		
	}
	public int getX(){
		// Takes the text between "{{" and "}, {" as the first pair. Each value goes through
		// Float.parseFloat and is then truncated, so "10.7" gives 10, and with scale 1.5 it gives
		// 15.
		String point1 = frame.substring(frame.indexOf("{{")+2, frame.indexOf("}, {"));
		int ret = (int)Float.parseFloat(point1.substring(0, point1.indexOf(",")));
		if(scale != 0 ){
			ret = (int)(ret * scale);
		}
		return ret;
	}
	public int getY(){
		String point1 = frame.substring(frame.indexOf("{{")+2, frame.indexOf("}, {"));
		// Starts two characters after the comma to skip the ", " separator that setFrame writes.
		int ret = (int)Float.parseFloat(point1.substring(point1.indexOf(",")+2));
		if(scale != 0 ){
			ret = (int)(ret * scale);
		}
		return ret;
	}
	public int getW(){
		// The second pair, between "}, {" and "}}", holds width and height.
		String point2 = frame.substring(frame.indexOf("}, {")+4,frame.indexOf("}}"));
		int ret = (int)Float.parseFloat(point2.substring(0, point2.indexOf(",")));
		if(scale != 0 ){
			ret = (int)(ret * scale);
		}
		return ret;
	}
	public int getH(){
		String point2 = frame.substring(frame.indexOf("}, {")+4,frame.indexOf("}}"));
		int ret = (int)Float.parseFloat(point2.substring(point2.indexOf(",")+2));
		if(scale != 0){
			ret = (int)(ret * scale);
		}
		return ret;
	}
	public int getMiddleX(){
		// Uses the scaled values with integer division, so x 10 and w 31 give 25.
		return getX()+getW()/2;
	}
	public int getMiddleY(){
		return getY()+getH()/2;
	}
}
