/*
 * Parses one drawing or playback operation from JSON into string fields and turns its color code,
 * alpha and point text into drawing values. parseFromJson branches on tp: each known kind reads
 * its own keys and leaves other fields as they were. An unknown tp or a missing key returns false,
 * and success resets scale to 1. Points are text like "{x, y}", which makePoint builds and the
 * getters parse and multiply by scale.
 */
package com.lannotor.bean;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOpBean {
	
	public String tp = "";
	public String t = "";
	public String from = "";
	public String to = "";
	public String w = "";
	public String alpha = "";
	public String p = "";
	public String c = "";
	public String bg_x = "0";
	public String bg_y = "0";
	public String state = "";
	public String type = "";
	public String point = "";
	public String point2 = "";
	public String frame = "";
	public String tag = "";
	public String itp = "";
	public String name = "";
	public float scale = 1.0f;
	
	public Boolean parseFromJson(String json_str){
		try {
			JSONObject jo = new JSONObject(json_str);
			tp = jo.getString("tp");
			t = jo.getString("t");
			if(tp.equals("p")){
				from = jo.getString("from");
				to = jo.getString("to");
			}
			else if(tp.equals("style")){
				// Reprinting w through Integer.parseInt stores it as a plain integer string, so
				// "05" becomes "5".
				w = String.valueOf(Integer.parseInt(jo.getString("w")));
				alpha = jo.getString("alpha");	
				p = jo.getString("p");
				c = jo.getString("c");
				// bg_x and bg_y are optional, and a missing key is swallowed so the defaults of
				// "0" stay. bg_x is still kept when only bg_y is absent.
				try{
					bg_x = jo.getString("bg_x");
					bg_y = jo.getString("bg_y");
				} 
				catch (JSONException e) {
					
				}
			}
			else if(tp.equals("playback")){
				state = jo.getString("state");	
			}
			else if(tp.equals("s")){
				type = jo.getString("type");	
				point = jo.getString("point");
				point2 = jo.getString("point2");
				p = jo.getString("p");
			}
			else if(tp.equals("undo")  || tp.equals("redo")){
				p = jo.getString("p");
			}
			else if(tp.equals("i")){
				p = jo.getString("p");
				itp = jo.getString("itp");
				frame = jo.getString("frame");
				tag = jo.getString("tag");
				if(itp.equals("c")){
					name = jo.getString("name");
				}
			}
			else{
				return false;
			}
			scale = 1;
		} 
		catch (JSONException e) {
			e.printStackTrace();
			Log.d("kim",json_str);
			return false;
		}
		return true;
	}
	
	// 获取颜色
	public int getColor(){
		// Alpha is 255 only for the exact text "1.0"; anything else, even "1", gives 128. The code
		// c picks the RGB, and unknown codes stay black. For example, alpha "0.5" with c "3" gives
		// argb(128,255,0,0).
		int cur_alpha = 255;
		if(alpha.equals("1.0")){
			cur_alpha = 255;
		}
		else{
			cur_alpha =128;
		}
		int ret = Color.argb(cur_alpha, 0, 0, 0);
		if(c.equals("0")){
			ret = Color.argb(cur_alpha, 255, 255, 255);
		}
		else if(c.equals("1")){
			ret = Color.argb(cur_alpha, 0, 0, 0);
		}
		else if(c.equals("2")){
			ret = Color.argb(cur_alpha, 160, 32, 240);
		}
		else if(c.equals("3")){
			ret = Color.argb(cur_alpha, 255, 0, 0);
		}
		else if(c.equals("4")){
			ret = Color.argb(cur_alpha, 255, 255,0);
		}
		else if(c.equals("5")){
			ret =Color.argb(cur_alpha, 0, 0, 255);
		}
		return ret;
	}
	
	// 获取alpha
	public int getAlpha(){
		// Truncates toward zero, so "1.0" gives 1 and "0.5" gives 0.
		return (int) Float.parseFloat(alpha);
	}
	
	// 获取point x
	public int getPointX(){
		if(point.length() > 0){
			// x is the text between "{" and ",", scaled then truncated. For example, "{12.5, 40}"
			// at scale 1 gives 12, and an empty point returns 0.
			return (int) (scale * Float.parseFloat((String) point.subSequence(point.indexOf("{") + 1, point.indexOf(","))));
		}
		return 0;
	}
	
	// 获取point y 
	public int getPointY(){
		if(point.length() > 0){
			// y is the text between "," and "}", e.g. "{12.5, 40}" or "{12.5,40}" gives 40.
			return (int) (scale * Float.parseFloat((String) point.subSequence(point.indexOf(",") + 1, point.indexOf("}"))));
		}
		return 0;
	}
	
	// 获取point2 x
	public int getPoint2X(){
		if(point2.length() > 0){
			return (int) (scale * Float.parseFloat((String) point2.subSequence(point2.indexOf("{") + 1, point2.indexOf(","))));
		}
		return 0;
	}
	
	// 获取point2 y 
	public int getPoint2Y(){
		if(point2.length() > 0){
			return (int) (scale * Float.parseFloat((String) point2.subSequence(point2.indexOf(",") + 1, point2.indexOf("}"))));
		}
		return 0;
	}
	
	/**
	 * The space after the comma is harmless because Float.parseFloat trims whitespace. For
	 * example, makePoint(3, 4) gives "{3, 4}", which getPointY reads as 4.
	 */
	public String makePoint(int x, int y){
		return "{" + x + ", " + y + "}";
	}
	
	public String makePoint(String x, String y){
		return "{" + x + ", " + y + "}";
	}
	
	public String toString(){
		return "tp = " + tp + ", t = " + t + ", p = " + p + ", w = " + w + ", alpha = " + alpha + ", c = " + c + ", point = " + point + ", point2 = " + point2 + ", from = " + from + ", to = " + to + ", frame = " + frame + ", tag = " + tag + ", bg_x = " + bg_x + ", bg_y = " + bg_y;
	}
}
