/*
 * Keeps a local SQLite table grade_info of grades with their stage ids and answers lookups from
 * it. Construction seeds twelve fixed rows when the table is empty. When the table already has
 * rows, it instead asks the server for the grade list and, on a successful reply, replaces the
 * whole table. That refresh runs asynchronously, so lookups made right after construction may
 * still see the older rows.
 */
package com.lannotor.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lannotor.bean.GradeInfoBean;
import com.lannotor.db.GradeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeInfoModel {
	private GradeInfo dbGradeInfo = null;
	private String dbname = "xuehu_weiketang";
	private String tablename = "grade_info";
	public GradeInfoModel(Context con) {
		// The helper name joins the database and table names, giving xuehu_weiketang.grade_info.
		dbGradeInfo = new GradeInfo(con, dbname + "." + tablename, null, 1);
		
		SQLiteDatabase db = dbGradeInfo.getWritableDatabase();
		String sql = "select count(1) from " + tablename;
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		
		// count(1) is read by its column label. An aggregate query without GROUP BY always yields
		// exactly one row, so moveToFirst has a row to land on.
		int count = cursor.getInt(cursor.getColumnIndex("count(1)"));
		cursor.close();
		if (count == 0) {
			// Seeds ids 1 to 12: six rows with stage 1, three with stage 2 and three with stage 3.
			// This runs only against an empty table, so that construction skips the server
			// refresh.
			sql = "insert into " + tablename + " (id, name, stage_id) values (1, '小学一年级', 1),(2, '小学二年级', 1),(3, '小学三年级', 1),(4, '小学四年级', 1),(5, '小学五年级', 1),(6, '小学六年级', 1),(7, '初中一年级', 2),(8, '初中二年级', 2),(9, '初中三年级', 2),(10, '高中一年级', 3),(11, '高中二年级', 3),(12, '高中三年级', 3)";
			db.execSQL(sql);
		} else {
			// Later constructions refresh from the server. A failed request leaves the table as it
			// was, because onFailure does nothing.
			ApiModel.getInstance().getGrade(new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject resJo = new JSONObject(arg0.result);
						// The reply must be an object with error_code and a data array of groups,
						// each holding an items array of objects with id, name and stage_id. Every
						// item across all groups becomes one values tuple.
						if (resJo.getInt("error_code") == ApiModel.STATUS_OK) {
							JSONArray dataJa = resJo.getJSONArray("data");
							ArrayList<String> itemList = new ArrayList<String>();
							for (int i = 0; i < dataJa.length(); i++) {
								JSONArray itemsJa = dataJa.getJSONObject(i).getJSONArray("items");
								for (int j = 0; j < itemsJa.length(); j++) {
									JSONObject tmpJo = itemsJa.getJSONObject(j);
									// quotes in the name are doubled to keep the literal intact
									String tmp = "(" + tmpJo.getInt("id") + ", '" + tmpJo.getString("name").replace("'", "''") + "', " + tmpJo.getInt("stage_id") + ")";
									itemList.add(tmp);
								}
							}
							// An empty list keeps the old rows. Otherwise all rows are deleted
							// before a single multi-row insert; for example, two items give values
							// (1, 'a', 1), (2, 'b', 1).
							if (itemList.size() > 0) {
								db.execSQL("delete from " + tablename);
								String sql = "insert into " + tablename + " (id, name, stage_id) values ";
								for (int i = 0; i < itemList.size(); i++) {
									if (i == 0) {
										sql += itemList.get(i);
									} else {
										sql += ", " + itemList.get(i);
									}
								}
								
								db.execSQL(sql);
							}
						}
					} catch (JSONException e) {
						// Every JSON read happens before the delete, so a parse error leaves the
						// table unchanged.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}
			});
		}
	}
	
	public ArrayList<GradeInfoBean> getGradeByStageid(int stage_id) {
		ArrayList<GradeInfoBean> list = new ArrayList<GradeInfoBean>();
		SQLiteDatabase db = dbGradeInfo.getReadableDatabase();
		String sql = "select * from " + tablename ;
		// A stage_id of 0 or below means no filter, so every grade is returned, ordered by id.
		if (stage_id > 0) {
			sql += " where stage_id = " + stage_id;
		}
		sql += " order by id";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GradeInfoBean tmp = new GradeInfoBean();
			tmp.id = cursor.getInt(cursor.getColumnIndex("id"));
			tmp.name = cursor.getString(cursor.getColumnIndex("name"));
			tmp.stageId = cursor.getInt(cursor.getColumnIndex("stage_id"));
			tmp.nationalStandardId = cursor.getInt(cursor.getColumnIndex("national_standard_id"));
			tmp.ctime = cursor.getInt(cursor.getColumnIndex("ctime"));
			tmp.status = cursor.getInt(cursor.getColumnIndex("status"));
			
			list.add(tmp);
			
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the first matching name, or a fixed fallback string when no row has this id. The
	 * cursor is closed on both paths.
	 */
	public String getNameById(int id) {
		String sql = "select name from " + tablename + " where id = " + id;
		Cursor cursor = dbGradeInfo.getReadableDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			cursor.close();
			return name;
		} else {
			cursor.close();
			return "未知年级";
		}
	}
}
