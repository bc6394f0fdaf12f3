/*
 * Holds one course record that parseFromJson fills from a server JSON object. The getters turn its
 * knowledge and related-course lists into id strings, display text or JSON arrays, and map grade,
 * subject and type ids to names through the model classes. The parcel carries only the scalar and
 * string fields, so a copy read back by CREATOR has empty knowledge and relateCourse lists.
 */
package com.lannotor.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lannotor.MyContants;
import com.lannotor.model.GradeInfoModel;
import com.lannotor.model.SubjectInfoModel;
import com.lannotor.model.WeikeTypeModel;
import com.lannotor.util.TimerUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfoBean implements Parcelable{
	
	public String unique = "";
	public String name = "";
	public String coverPath = "";
	public long createdTime = 0;
	public int grade = 0;
	public int subject = 0;
	public int stageId = 0;
	public int type = 0;
	public ArrayList<IdNameBean> knowledge = new ArrayList<IdNameBean>();
	public ArrayList<IdNameBean> relateCourse = new ArrayList<IdNameBean>();
	public String desc = "";
	
	public int status = 0;
	
	public int checkFlag = 0;
	
	public String username = "";
	public String formatVideoPath = "";
	public String zipFilePath = "";
	
	/**
	 * Builds a new GradeInfoModel on every call to look up the grade name. The subject and type
	 * getters below do the same with their own models.
	 */
	public String getGradeDesc(Context context){
		GradeInfoModel model = new GradeInfoModel(context);
		return model.getNameById(grade);
	}
	
	public String getSubjectDesc(Context context){
		SubjectInfoModel model = new SubjectInfoModel(context);
		return model.getNameById(subject);
	}
	
	public String getTypeDesc(Context context){
		WeikeTypeModel model = new WeikeTypeModel(context);
		return model.getNameById(type);
	}
	
	/**
	 * The directory comes from MyContants.getDir for the unique id, and the file is named after
	 * that id. For example, unique "abc" gives getDir("abc") followed by "abc.zip".
	 */
	public String getZipPath(){
		return MyContants.getDir(unique) + unique + ".zip";
	}
	
	/**
	 * An empty result marks the first item, so ids 3, 7 and 9 give "3|7|9" and an empty list gives
	 * "".
	 */
	public String getKnowledgeIds(){
		String ret = "";
		for(int i = 0 ; i < knowledge.size() ; i++){
			if(ret.length() == 0){
				ret += knowledge.get(i).id;
			}
			else{
				ret += "|" + knowledge.get(i).id;
			}
		}
		return ret;
	}
	
	public String getKnowledgeDesc(){
		String ret = "";
		for(int i = 0 ; i < knowledge.size() ; i++){
			if(ret.length() == 0){
				ret += knowledge.get(i).name;
			}
			else{
				ret += " " + knowledge.get(i).name;
			}
		}
		return ret;
	}
	
	/**
	 * Gives one {"id","name"} object per item in list order. An item whose put fails is logged and
	 * left out, and an empty list gives "[]".
	 */
	public String getKnowledgeJson(){
		JSONArray ret = new JSONArray();
		for(int i = 0 ; i < knowledge.size() ; i++){
			JSONObject item = new JSONObject();
			try {
				item.put("id", knowledge.get(i).id);
				item.put("name", knowledge.get(i).name);
				ret.put(item);
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret.toString();
	}
	
	/**
	 * Unlike getKnowledgeIds, these ids are joined with a space, so ids 4 and 5 give "4 5".
	 */
	public String getRelateCourseIds(){
		String ret = "";
		for(int i = 0 ; i < relateCourse.size() ; i++){
			if(ret.length() == 0){
				ret += relateCourse.get(i).id;
			}
			else{
				ret += " " + relateCourse.get(i).id;
			}
		}
		return ret;
	}
	
	public String getRelateCourseDesc(){
		String ret = "";
		for(int i = 0 ; i < relateCourse.size() ; i++){
			if(ret.length() == 0){
				ret += relateCourse.get(i).name;
			}
			else{
				ret += " " + relateCourse.get(i).name;
			}
		}
		return ret;
	}
	
	public String getRelateCourseJson(){
		JSONArray ret = new JSONArray();
		for(int i = 0 ; i < relateCourse.size() ; i++){
			JSONObject item = new JSONObject();
			try {
				item.put("id", relateCourse.get(i).id);
				item.put("name", relateCourse.get(i).name);
				ret.put(item);
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret.toString();
	}
	
	/**
	 * Narrows createdTime to int before handing it to TimerUtil.formatTimeToYmd, the same
	 * formatter the group beans use for their int ctime.
	 */
	public String getCreatedTime(){
		return TimerUtil.formatTimeToYmd((int) createdTime);
	}
	
	/**
	 * Toggles between 1 and 2. From the reset value 0, or any value other than 1, the first call
	 * gives 1.
	 */
	public void changeCheckFlag(){
		if(checkFlag == 1){
			checkFlag = 2;
		}
		else{
			checkFlag = 1;
		}
	}
	
	public void resetCheckFlag(){
		checkFlag = 0;
	}
	
    /**
     * Keys are read in order, and getString, getInt and getJSONArray throw on a missing key. A
     * throw jumps to the catch and leaves every later field at its old value. Items are appended
     * to knowledge and relateCourse, so parsing twice into one object duplicates them.
     */
    public void parseFromJson(String json){
		try {
			JSONObject tmpJo = new JSONObject(json);	
			coverPath = tmpJo.getString("face");	
			createdTime = tmpJo.getLong("ctime");
			desc = tmpJo.getString("description");	
			grade = tmpJo.getInt("grade_id");
			JSONArray knowledgeJa = tmpJo.getJSONArray("knowledges");
			for(int j = 0 ; j < knowledgeJa.length() ; j++){
				IdNameBean tmp = new IdNameBean();
				JSONObject knowledgeItemJo = knowledgeJa.getJSONObject(j);
				tmp.id = knowledgeItemJo.getInt("id");
				tmp.name = knowledgeItemJo.getString("name");
				knowledge.add(tmp);
			}
			name = tmpJo.getString("name");
			JSONArray relateJa = tmpJo.getJSONArray("directories");
			for(int j = 0 ; j < relateJa.length() ; j++){
				IdNameBean tmp = new IdNameBean();
				JSONObject relateJo = relateJa.getJSONObject(j);
				tmp.id = relateJo.getInt("id");
				tmp.name = relateJo.getString("name");
				relateCourse.add(tmp);
			}
			status = 1;
			subject = tmpJo.getInt("subject_id");
			stageId = tmpJo.getInt("stage_id");
			type = tmpJo.getInt("type_id");
			// The server id is kept as the string unique, which also names the zip file in
			// getZipPath.
			unique = tmpJo.getString("id");
			username = tmpJo.getJSONObject("user").getString("nick");
			// Only the url of the first entry is kept, and an empty array leaves the path
			// unchanged.
			if(tmpJo.getJSONArray("format_resources").length() > 0){
				formatVideoPath = tmpJo.getJSONArray("format_resources").getJSONObject(0).getString("url");
			}
			if(tmpJo.getJSONArray("resources").length() > 0){
				zipFilePath = tmpJo.getJSONArray("resources").getJSONObject(0).getString("url");
			}				
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	public String toString(){
		String ret = "CourseInfoBean: ";
		ret += "unique = " + unique;
		ret += ", name = " + name;
		ret += ", coverPath = " + coverPath;
		ret += ", createdTime = " + createdTime;
		ret += ", grade = " + grade;
		ret += ", subject = " + subject;
		ret += ", stageId = " + stageId;
		ret += ", type = " + type;
		ret += ", desc = " + desc;
		ret += ", status = " + status;
		ret += ", username = " + username;
		ret += ", formatVideoPath = " + formatVideoPath;
		ret += ", zipFilePath = " + zipFilePath;
		return ret;
	}
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in createFromParcel. Changing a field on one side
	 * only misaligns every later read.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(unique);
		parcel.writeString(name);
		parcel.writeString(coverPath);
		parcel.writeLong(createdTime);
		parcel.writeInt(grade);
		parcel.writeInt(subject);
		parcel.writeInt(stageId);
		parcel.writeInt(type);
		parcel.writeString(desc);
		parcel.writeInt(status);
		parcel.writeInt(checkFlag);
		parcel.writeString(username);
		parcel.writeString(formatVideoPath);
		parcel.writeString(zipFilePath);
	}
	
	public static final Creator<CourseInfoBean> CREATOR = new Creator<CourseInfoBean>() {

		@Override
		public CourseInfoBean[] newArray(int size) {			
			return new CourseInfoBean[size];
		}
		
		@Override
		public CourseInfoBean createFromParcel(Parcel source) {		
			CourseInfoBean ret = new CourseInfoBean();
			ret.unique = source.readString();
			ret.name = source.readString();
			ret.coverPath = source.readString();
			ret.createdTime = source.readLong();
			ret.grade = source.readInt();
			ret.subject = source.readInt();
			ret.stageId = source.readInt();
			ret.type = source.readInt();
			ret.desc = source.readString();
			ret.status = source.readInt();
			ret.checkFlag = source.readInt();
			ret.username = source.readString();
			ret.formatVideoPath = source.readString();
			ret.zipFilePath = source.readString();
			return ret;
		}
	};	
}
