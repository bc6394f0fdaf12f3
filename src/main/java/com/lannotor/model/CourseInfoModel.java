/*
 * Stores courses in a local SQLite table course_info and reads them back as CourseInfoBean
 * objects. Rows are written with status 0 and a creation time in seconds. They are later found by
 * their unique_tag for status changes or deletion, and listed per status with the knowledge and
 * relateCourse columns parsed from JSON arrays of id and name objects.
 */
package com.lannotor.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannotor.bean.CourseInfoBean;
import com.lannotor.bean.IdNameBean;
import com.lannotor.db.CourseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseInfoModel {
	/**
	 * Helper created with the name xuehu_weiketang.course_info and version 1. Each method asks it
	 * for a database handle on every call.
	 */
	private CourseInfo dbCourseInfo;
	
	public CourseInfoModel(Context con) {
		dbCourseInfo = new CourseInfo(con, "xuehu_weiketang.course_info", null, 1);
	}
	
	public void addCourse(String unique, String name,  String coverPath, String grade,
			String subject, String type, String knowledge, String relateCourse, String desc) {
		SQLiteDatabase db = dbCourseInfo.getWritableDatabase();
		// Each of the nine bound values passes through String.valueOf, so a null argument is
		// stored as the text "null" rather than SQL NULL.
		String sql = "insert into course_info(unique_tag, name, coverPath, grade, subject, type, knowledge, relateCourse, desc, createdTime, status)values ";
		// createdTime is the current time in whole seconds, so 1234567 ms stores 1234, and status
		// starts at 0. Both are written into the SQL text itself.
		sql += "(?, ?, ?, ?, ?, ?, ?, ?, ?, " + System.currentTimeMillis()/1000 + ", 0)";
		// values are bound so quotes in them cannot break the statement
		db.execSQL(sql, new Object[] { String.valueOf(unique), String.valueOf(name), String.valueOf(coverPath),
				String.valueOf(grade), String.valueOf(subject), String.valueOf(type),
				String.valueOf(knowledge), String.valueOf(relateCourse), String.valueOf(desc) });
	}
	
	public ArrayList<CourseInfoBean> getCourseInfoList(int status) {
		ArrayList<CourseInfoBean> ret = new ArrayList<CourseInfoBean>();
		SQLiteDatabase db = dbCourseInfo.getReadableDatabase();
		// Rows come back highest id first. status is an int, so it is concatenated as a plain
		// number.
		String sql = "select * from course_info where status = " + status + " order by id desc";
		
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CourseInfoBean tmp = new CourseInfoBean();
			tmp.unique = cursor.getString(cursor.getColumnIndex("unique_tag"));
			tmp.name = cursor.getString(cursor.getColumnIndex("name"));
			tmp.coverPath = cursor.getString(cursor.getColumnIndex("coverPath"));
			tmp.grade = cursor.getInt(cursor.getColumnIndex("grade"));
			tmp.subject = cursor.getInt(cursor.getColumnIndex("subject"));
			tmp.type = cursor.getInt(cursor.getColumnIndex("type"));
			
			// An empty knowledge string means no entries. Otherwise it must be a JSON array of
			// objects with id and name, so [{"id":4,"name":"x"}] adds one IdNameBean.
			if (cursor.getString(cursor.getColumnIndex("knowledge")).length() > 0) {
				try {
					JSONArray knowledgeJa = new JSONArray(cursor.getString(cursor.getColumnIndex("knowledge")));
					for (int i = 0; i < knowledgeJa.length(); i++) {
						IdNameBean tmpBean = new IdNameBean();
						tmpBean.id = knowledgeJa.getJSONObject(i).getInt("id");
						tmpBean.name = knowledgeJa.getJSONObject(i).getString("name");
						tmp.knowledge.add(tmpBean);
					}
				} catch (JSONException e) {
					// A malformed entry stops the loop. Beans added before it stay, the rest are
					// dropped, and the row is still returned.
					e.printStackTrace();
				}
			}
			// Same format and failure handling as the knowledge column.
			if (cursor.getString(cursor.getColumnIndex("relateCourse")).length() > 0) {
				try {
					JSONArray relateJa = new JSONArray(cursor.getString(cursor.getColumnIndex("relateCourse")));
					for (int i = 0; i < relateJa.length(); i++) {
						IdNameBean tmpBean = new IdNameBean();
						tmpBean.id = relateJa.getJSONObject(i).getInt("id");
						tmpBean.name = relateJa.getJSONObject(i).getString("name");
						tmp.relateCourse.add(tmpBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			tmp.desc = cursor.getString(cursor.getColumnIndex("desc"));
			
			tmp.createdTime = cursor.getLong(cursor.getColumnIndex("createdTime"));
			tmp.status = cursor.getInt(cursor.getColumnIndex("status"));
			ret.add(tmp);
			cursor.moveToNext();
		}
		cursor.close();
		
		return ret;
	}
	
	public void delCourseByUnique(String unique) {
		SQLiteDatabase db = dbCourseInfo.getWritableDatabase();
		String sql = "delete from course_info where unique_tag = ?";
		// Removes every row carrying this tag, if several share it.
		db.execSQL(sql, new Object[] { String.valueOf(unique) });
	}
	
	public void updateCourseStatusByUnique(String unique, int status) {
		SQLiteDatabase db = dbCourseInfo.getWritableDatabase();
		// Only the status changes. The new value is an int written into the SQL, and the tag is
		// bound.
		String sql = "update course_info set status = " + status + " where unique_tag = ?";
		db.execSQL(sql, new Object[] { String.valueOf(unique) });
	}
}
