/*
 * Holds a timeline of UserOpBean operations with a playback cursor, position, over it. The list is
 * loaded from a JSON array file, built with add, or written back with saveJsonToFile. Times are
 * the t strings parsed as ints. movePosition steps the cursor forward, and setPositionByTime jumps
 * it by binary search. getCurPageUserOpList rebuilds the current page's visible ops up to the
 * cursor, applying undo and redo, and changeScale assigns each op a scale that fits the recorded
 * background into width and height.
 */
package com.lannotor.model;

import android.util.Log;

import com.lannotor.bean.UserOpBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOpModel {
	public ArrayList<UserOpBean> opList = new ArrayList<UserOpBean>();
	public int position = 0;
	public int cur_time = 0;
	/**
	 * The position, time and save methods use this counter rather than opList.size(), so every
	 * change to opList must also update it.
	 */
	public int opListLength = 0;
	public int width = 0, height = 0;
	public int bg_x = 0, bg_y = 0;

	public UserOpModel() {

	}

	public void add(UserOpBean m) {
		this.opList.add(m);
		opListLength++;
		// After adding, the cursor points at the newly added last op.
		position = opListLength - 1;
	}

	public void reset() {
		position = 0;
		cur_time = 0;
		opListLength = 0;
		opList.clear();
	}

	public void changeScale() {
		// width and height must be set first. bg_x and bg_y are taken from the first op whose
		// strings are both non-zero, and kept afterward. Ops before that one get no scale. Scale
		// is the smaller ratio, so width 800, height 600 and background 1600x900 give 0.5 and
		// 0.667, and 0.5 is used. reset does not clear bg_x or bg_y.
		int i = 0;
		for (i = 0; i < opList.size(); i++) {
			if ((!opList.get(i).bg_x.equals("0"))
					&& (!opList.get(i).bg_y.equals("0"))) {
				if (bg_x == 0 && bg_y == 0) {
					bg_x = Integer.parseInt(opList.get(i).bg_x);
					bg_y = Integer.parseInt(opList.get(i).bg_y);
				}
			}

			if ((this.width != 0) && (this.height != 0) && (this.bg_x != 0)
					&& (this.bg_y != 0)) {
				float x_scale = (float) (this.width * 1.0 / bg_x);
				float y_scale = (float) (this.height * 1.0 / bg_y);
				if (x_scale < y_scale) {
					opList.get(i).scale = x_scale;
				} else {
					opList.get(i).scale = y_scale;
				}
			}

			if ((!opList.get(i).bg_x.equals("0"))
					&& (!opList.get(i).bg_y.equals("0"))) {
				Log.d("kim", "width = " + this.width);
				Log.d("kim", "heigt = " + this.height);
				Log.d("kim", "orig width = " + opList.get(i).bg_x);
				Log.d("kim", "orig height = " + opList.get(i).bg_y);
				Log.d("kim", "scale = " + opList.get(i).scale);
			}
		}
	}

	public void parseFromEgFile(String jsonFilename) {

		int i = 0;
		String fileCnt = "";

		try {
			// Reads the whole file in one read sized by available(). A missing or unreadable file
			// leaves fileCnt empty and the list unchanged.
			FileInputStream fin = new FileInputStream(jsonFilename);
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			fileCnt = EncodingUtils.getString(buffer, "UTF-8");

			fin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (fileCnt.length() > 0) {
			try {
				JSONArray ja = new JSONArray(fileCnt);

				for (i = 0; i < ja.length(); i++) {
					UserOpBean b = new UserOpBean();

					// Beans are appended only when parseFromJson accepts them. position is not
					// moved.
					if (b.parseFromJson(ja.getString(i))) {
						this.opList.add(b);
						opListLength++;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getTimeByPosition(int n) {

		// Returns -1 past the end, which movePosition depends on.
		if (n >= opListLength) {
			return -1;
		}

		return Integer.parseInt(opList.get(n).t);
	}

	public int getPostion() {

		return this.position;
	}

	/**
	 * Moves only forward, while the next op's time is at or below time, and never past the last
	 * index.
	 */
	public void movePosition(int time) {
		// At the last op, getTimeByPosition returns -1, which always passes the time test, so the
		// index check is what stops the loop. With times 0, 100, 250, position 0 and time 120,
		// position ends at 1.
		while (getTimeByPosition(position + 1) <= time
				&& position < opListLength - 1) {
			position++;
		}
	}

	public int getCurTime() {

		return getTimeByPosition(position);
	}

	public void resetPosition() {
		position = 0;
	}

	public void setPositionByNum(int num) {
		position = num;
	}

	public ArrayList<UserOpBean> getCurPageUserOpList() {
		
		// collects the operations of the current page up to the current position, applying undo/redo
		ArrayList<UserOpBean> res = new ArrayList<UserOpBean>();
		ArrayList<UserOpBean> path = new ArrayList<UserOpBean>();
		int undo_count = 0;
		int cur_p_position = this.position;
		String cur_p = "";
		int i = 0;
		
		// Walks back to the nearest op with a non-empty page. Reaching index 0, including when
		// position is 0, returns an empty list without checking op 0.
		while( cur_p_position > 0 && opList.get(cur_p_position).p.equals("") ){
			cur_p_position -= 1;
		}
		
		if(cur_p_position == 0){
			return res;
		}
		
		cur_p = opList.get(cur_p_position).p;
		for(i=0; i<=this.position; i++){
			// Ops from other pages are skipped, but "style" ops from any page are kept.
			if(opList.get(i).p.equals(cur_p) || (opList.get(i).tp.equals("style"))){				
				if(opList.get(i).tp.equals("undo")){
					undo_count += 1;
				}else{
					// A redo with no pending undo falls through to the else branch and is added to
					// res like any other op.
					if(opList.get(i).tp.equals("redo") && (undo_count > 0) ){
						undo_count -= 1;
					}else{
						
						if(undo_count > 0){
							while(undo_count > 0){
								// Each pending undo removes the last stroke from res. It scans
								// back to the last "s" op, removes consecutive "s" ops whose type
								// is not "0", then removes the one where it stopped. So [style,
								// s/0, s/1, s/2] becomes [style]. Index 0 is never examined, and
								// non-"s" ops after the stroke stay.
								cur_p_position = res.size()-1;
								if(cur_p_position > 0){
									while(cur_p_position > 0 && !res.get(cur_p_position).tp.equals("s")
													&& !res.get(cur_p_position).tp.equals("s")){
										cur_p_position -= 1;
									}
									if(cur_p_position > 0 && res.get(cur_p_position).tp.equals("s")){
										while(res.get(cur_p_position).tp.equals("s") && !res.get(cur_p_position).type.equals("0")){
											res.remove(cur_p_position);
											cur_p_position -= 1;
										}
										res.remove(cur_p_position);
										cur_p_position -= 1;
									}
								}
								undo_count -= 1;
							}
						}
						undo_count = 0;
						res.add(opList.get(i));
					}
				}
				
			}
		}
		
		// Undos that no later op consumed are applied here, so a trailing undo still takes effect.
		if(undo_count > 0){
			while(undo_count > 0){
				cur_p_position = res.size()-1;
				if(cur_p_position > 0){
					while(cur_p_position > 0 && !res.get(cur_p_position).tp.equals("s")
									&& !res.get(cur_p_position).tp.equals("s")){
						cur_p_position -= 1;
					}
					if(cur_p_position > 0 && res.get(cur_p_position).tp.equals("s")){
						while(res.get(cur_p_position).tp.equals("s") && !res.get(cur_p_position).type.equals("0")){
							res.remove(cur_p_position);
							cur_p_position -= 1;
						}
						res.remove(cur_p_position);
						cur_p_position -= 1;
					}
				}
				undo_count -= 1;
			}
		}
		
		
		return res;
	}

	/**
	 * Binary search on t, assuming ascending times, with at most 64 steps. Without an exact match,
	 * position ends at the last index probed, stepped back past any op later than time.
	 */
	public void setPositionByTime(int time) {
		// Assumes ascending t values. An empty list skips the loop and leaves position 0.
		int leftPos = 0, rightPos = opListLength - 1, middlePos = 0;
		int middlePosTime = 0;
		int limitLoopNum = 64;
		this.position = 0;

		while (leftPos < rightPos && limitLoopNum > 0) {
			limitLoopNum--;
			middlePos = (leftPos + rightPos) / 2;
			middlePosTime = Integer.parseInt(opList.get(middlePos).t);
			if (middlePosTime == time) {
				position = middlePos;
				break;
			} else if (middlePosTime < time) {
				leftPos = middlePos + 1;
			} else {
				rightPos = middlePos - 1;
			}
		}

		// Without an exact match, the last midpoint probed is used, then corrected below.
		if (position == 0) {
			position = middlePos;
		}
		// Steps back over ops later than time, so the cursor never points past the requested time.
		while (position > 0 && getTimeByPosition(position) > time) {
			position -= 1;
		}

		// Advances across ops that share the same time, so times 0, 100, 100, 250 with time 100
		// end at index 2. With time 150 the search also ends at index 2.
		while( position + 1 < opListLength && (getTimeByPosition(position) == getTimeByPosition(position + 1)) ){
			position += 1;
		}
	}
	
	
	/**
	 * Writes ops 0 to opListLength-1 as a JSON array. Each entry has tp, p and t plus the fields
	 * for its tp. Unknown tp values get only those three, and an op whose put throws is left out.
	 * The file is created if missing but is rewritten only when at least one op was serialized, so
	 * an empty list leaves an existing file untouched.
	 */
	public void saveJsonToFile(String jsonFilename){		
		File f = new File(jsonFilename);
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		JSONArray ja = new JSONArray();
		JSONObject jo;
		
		for(int i=0;i<opListLength;i++){
			jo = new JSONObject();
			try {
				jo.put("tp",opList.get(i).tp);
				jo.put("p",opList.get(i).p);
				jo.put("t",opList.get(i).t);
				
 				if(opList.get(i).tp.equals("style"))
 				{
 					jo.put("w",opList.get(i).w);
 					jo.put("alpha",opList.get(i).alpha);
 					jo.put("c",opList.get(i).c);
 					jo.put("bg_x",opList.get(i).bg_x);
 					jo.put("bg_y",opList.get(i).bg_y);
				}else if(opList.get(i).tp.equals("p")){
					jo.put("from",opList.get(i).from);
					jo.put("to",opList.get(i).to);
				}else if(opList.get(i).tp.equals("playback")){
					jo.put("state",opList.get(i).state);
				}else if(opList.get(i).tp.equals("s")){
					jo.put("type",opList.get(i).type);
					jo.put("point",opList.get(i).point);
					jo.put("point2",opList.get(i).point2);
				}else if(opList.get(i).tp.equals("undo")){ // no extra fields
					
				}else if(opList.get(i).tp.equals("redo")){ // no extra fields
					
				}else if(opList.get(i).tp.equals("i")){ 
					jo.put("frame",opList.get(i).frame);
					jo.put("tag",opList.get(i).tag);
					jo.put("itp",opList.get(i).itp);
					jo.put("name",opList.get(i).name);
				}
				ja.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(ja.length() > 0){
			PrintStream out = null;
			try {
				// FileOutputStream truncates the file, so the array replaces the old contents
				// entirely.
				out = new PrintStream(new FileOutputStream(f));
				out.print(ja.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally{
				
				if(out != null){
					out.close();
				}
			}
		}
	}
	
}
