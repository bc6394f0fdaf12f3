/*
 * Gives TableHelper the two-column weike_type schema: a caller-chosen integer id and a name.
 */
package com.lannotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * 微课类型表
 */
public class WeikeType extends TableHelper {

	public WeikeType(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version,
				"create table weike_type (id integer primary key, name text)");
	}
}
