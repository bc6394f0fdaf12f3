/*
 * Single-table helper that hands TableHelper the course_info schema: an autoincrement id plus text
 * and integer columns. The table is created when the named database file is first made.
 */
package com.lannotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * 微课信息表
 */
public class CourseInfo extends TableHelper {

	public CourseInfo(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version,
				"create table course_info (id integer primary key autoincrement, unique_tag text, name text, coverPath text, grade integer, subject integer, type integer, knowledge text, relateCourse text, desc text, createdTime integer, status integer)");
	}
}
