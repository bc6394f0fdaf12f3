/*
 * Keeps login and profile values in static fields backed by a private SharedPreferences file. init
 * must run first, because every static getter and setter dereferences preferences, which is null
 * until then. Getters treat "" or 0 as not cached and re-read the stored value. Setters update the
 * field and commit at once. The last chosen course grade, subject and type are read and written
 * straight from preferences, with no field cache.
 */
package com.lannotor.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoModel {
	/**
	 * Created on the first getInstance call. All state is static, so the instance mainly serves to
	 * reach init and saveUserInfo.
	 */
	public static UserInfoModel userInfoModel = null;
	private static Context context;
	public static String token = "";
	public static int nodeId = 0;
	public static int uid = 0;
	public static String logo = "";
	public static String nick = "";
	public static String name = "";
	public static int gender = 0;
	public static String nodeName = "";
	public static String username = "";
	private static SharedPreferences preferences;
	public static String password = "";
	
	public static UserInfoModel getInstance() {
		if(userInfoModel == null){
			userInfoModel = new UserInfoModel();
		}
		return userInfoModel;
	}

	private void setContext(Context c) {
		context = c;
	}

	public void init(Context c) {
		// Loads the cached fields. nodeId and nodeName are left to their getters, which read them
		// on first use.
		setContext(c);
		preferences = c.getSharedPreferences("xuehu_weiketang",
				Context.MODE_PRIVATE);
		token = preferences.getString("token", "");
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		uid = preferences.getInt("uid", 0);
		nick = preferences.getString("nick", "");
		name = preferences.getString("name", "");
		gender = preferences.getInt("gender", 0);
		logo = preferences.getString("logo", "");
	}

	public static Boolean isLogin() {
		// Logged in means a non-empty token, which getToken may first reload from preferences.
		if(getToken().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each value is committed in its own edit. name, uid and gender are not touched here.
	 */
	public void saveUserInfo(String un, String pw, String t, String n, String l) {
		username = un;
		password = pw;
		token = t;
		nick = n;
		logo = l;
		preferences.edit().putString("username", un).commit();
		preferences.edit().putString("password", pw).commit();
		preferences.edit().putString("token", t).commit();
		preferences.edit().putString("nick", n).commit();
		preferences.edit().putString("logo", l).commit();
	}

	public static String getToken() {
		// A stored empty token also reads back as "", so this lookup repeats on every call while
		// logged out.
		if(token.equals("")) {
			token = preferences.getString("token", "");
		}
		return token;
	}

	public static void setToken(String t) {
		token = t;
		preferences.edit().putString("token", token).commit();
	}
	
	public static String getNick() {
		if(nick.equals("")) {
			nick = preferences.getString("nick", "");
		}
		return nick;
	}

	public static void setNick(String n) {
		nick = n;
		preferences.edit().putString("nick", nick).commit();
	}

	public static String getName() {
		if(name.equals("")) {
			name = preferences.getString("name", "");
		}
		return name;
	}

	public static void setName(String n) {
		name = n;
		preferences.edit().putString("name", name).commit();
	}
	
	public static String getUsername() {
		if(username.equals("")) {
			username = preferences.getString("username", "");
		}
		return username;
	}

	public static void setUsername(String u) {
		username = u;
		preferences.edit().putString("username", username).commit();
	}
	
	public static String getPassword() {
		if(password.equals("")) {
			password = preferences.getString("password", "");
		}
		return password;
	}

	public static void setPassword(String p) {
		password = p;
		preferences.edit().putString("password", password).commit();
	}
	
	public static String getLogo() {
		if(logo.equals("")) {
			logo = preferences.getString("logo", "");
		}
		return logo;
	}

	public static void setLogo(String l) {
		logo = l;
		preferences.edit().putString("logo", logo).commit();
	}
	
	public static int getNodeId(){
		// 0 counts as unset, so a stored node id of 0 is re-read on each call.
		if(nodeId == 0){
			nodeId = preferences.getInt("nodeid", 0);
		}
		return nodeId;
	}
	public static void setNodeId(int id){
		nodeId = id;
		preferences.edit().putInt("nodeid", id).commit();
	}
	public static String getNodeName(){
		if(nodeName.equals("")){
			nodeName = preferences.getString("nodename", "");
		}
		return nodeName;
	}
	
	/**
	 * Writes under "nodename", the same key getNodeName reads.
	 */
	public static void setNodename(String name){
		nodeName = name;
		preferences.edit().putString("nodename", name).commit();
	}
	public static void setLastCourseGradeId(int grade_id){
		preferences.edit().putInt("last_grade_id", grade_id).commit();
	}
	public static int getLastCourseGradeId(){
		return preferences.getInt("last_grade_id", 0);
	}
	public static void setLastCourseGradeName(String grade_name){
		preferences.edit().putString("last_grade_name", grade_name).commit();
	}
	public static String getLastCourseGradeName(){
		return preferences.getString("last_grade_name", "");
	}
	public static void setLastCourseSubjectId(int subject_id){
		preferences.edit().putInt("last_subject_id", subject_id).commit();
	}
	public static int getLastCourseSubjectId(){
		return preferences.getInt("last_subject_id", 0);
	}
	public static void setLastCourseSubjectName(String subject_name){
		preferences.edit().putString("last_subject_name", subject_name).commit();
	}
	public static String getLastCourseSubjectName(){
		return preferences.getString("last_subject_name", "");
	}
	/**
	 * The type choice uses the keys "type_id" and "type_name", without the "last_" prefix the
	 * grade and subject keys use.
	 */
	public static void setLastCourseTypeId(int type_id){
		preferences.edit().putInt("type_id", type_id).commit();
	}
	public static int getLastCourseTypeId(){
		return preferences.getInt("type_id", 0);
	}
	public static void setLastCourseTypeName(String type_name){
		preferences.edit().putString("type_name", type_name).commit();
	}
	public static String getLastCourseTypeName(){
		return preferences.getString("type_name", "");
	}
	public static void clear() {
		// Only the token and profile are reset. username, password, node id and name, and the last
		// course choices stay in memory and in preferences. Because the token becomes "", isLogin
		// returns false afterward.
		token = "";
		nick = "";
		logo = "";
		name = "";
		gender = 0;
		uid = 0;
		
		// Values are overwritten with "" and 0 rather than removed, so later getters return those
		// defaults.
		preferences.edit().putString("token", "").commit();
		preferences.edit().putString("nick", "").commit();
		preferences.edit().putString("logo", "").commit();
		preferences.edit().putString("name", "").commit();
		preferences.edit().putInt("gender", 0).commit();
		preferences.edit().putInt("uid", 0).commit();
	}

}
