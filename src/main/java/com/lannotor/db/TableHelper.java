/*
 * Base SQLiteOpenHelper for one table per database file. SQLiteOpenHelper calls onCreate only when
 * the file is first created, so createSql runs once per file. If two subclasses were opened under
 * the same name, they would share one file and only the first schema would be made.
 */
package com.lannotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 单表数据库：首次打开时用createSql建表
 */
public abstract class TableHelper extends SQLiteOpenHelper {

	private String createSql;

	public TableHelper(Context context, String name, CursorFactory factory, int version, String createSql) {
		super(context, name, factory, version);
		this.createSql = createSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// execSQL runs a single statement, so createSql must hold exactly one.
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
