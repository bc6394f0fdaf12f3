/*
 * Gives TableHelper the grade_info schema. Callers supply the ids, and national_standard_id, ctime
 * and status become 0 when an insert leaves them out.
 */
package com.lannotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * 年级表
 */
public class GradeInfo extends TableHelper {

	public GradeInfo(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version,
				"create table grade_info (id integer primary key, name text, stage_id integer, national_standard_id integer default 0, ctime integer default 0, status integer default 0)");
	}
}
