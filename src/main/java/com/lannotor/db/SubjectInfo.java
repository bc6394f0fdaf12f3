/*
 * Gives TableHelper the subject_info schema: a caller-chosen integer id, a name and an integer
 * pid.
 */
package com.lannotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * 学科表
 */
public class SubjectInfo extends TableHelper {

	public SubjectInfo(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version,
				"create table subject_info (id integer primary key, name text, pid integer)");
	}
}
