/*
 * Keeps a local SQLite table of subjects (id, name, parent id) through the SubjectInfo helper. The
 * constructor checks the row count. An empty table is seeded with fixed top-level rows. Otherwise
 * the subject list is requested from ApiModel, and the table is replaced when the callback
 * succeeds. Lookups read by parent id or by id and close their cursors before returning.
 */
package com.lannotor.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lannotor.bean.IdNameBean;
import com.lannotor.db.SubjectInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectInfoModel {
	private SubjectInfo dbSubjectInfo;
	private String dbname;
	private String tablename;

	public SubjectInfoModel(Context context) {
		this.dbname = "xuehu_weiketang";
		this.tablename = "subject_info";
		// The database name passed to the helper is dbname, a dot, then tablename.
		this.dbSubjectInfo = new SubjectInfo(context, this.dbname
				+ "." + tablename, null, 1);
		SQLiteDatabase db = this.dbSubjectInfo.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(1) from " + this.tablename,
				null);
		cursor.moveToFirst();
		// The remote refresh runs only when rows already exist, so the first construction leaves
		// only the seeded rows (all with pid 0).
		if (cursor.getInt(cursor.getColumnIndex("count(1)")) == 0) {
			db.execSQL("insert into "
					+ this.tablename
					+ " (id, name, pid) values "
					+ "(1, '语文', 0),(2, '数学', 0),(3, '英语', 0),"
					+ "(6, '历史', 0),(7, '地理', 0),"
					+ "(8, '物理', 0),(9, '化学', 0),(10, '生物', 0),(21, '政治', 0)");
		} else {
			// The callback runs after the constructor has returned and writes through the same db
			// captured here.
			ApiModel.getInstance().getSubjectsByStageId(0, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					JSONObject resJo = null;
					try {
						resJo = new JSONObject(response.result);
						// Rows are built only when error_code equals ApiModel.STATUS_OK; any other
						// code leaves the table unchanged.
						if(resJo.getInt("error_code") == ApiModel.STATUS_OK){
							JSONArray dataJa = resJo.getJSONArray("data");
							JSONObject tmpJo = null;
							String tmp = "";
							ArrayList<String> itemList = new ArrayList<String>();
							for(int i=0; i<dataJa.length(); i++){
								tmpJo = dataJa.getJSONObject(i);
								// quotes in the name are doubled so the SQL literal stays intact
								tmp = "(" + tmpJo.getInt("id") + ", '" + 
										tmpJo.getString("name").replace("'", "''") + "', " + 
										tmpJo.getInt("parent_id") + ")";
								itemList.add(tmp);
							}
							// Deleting only when at least one item was parsed keeps the old rows
							// if the data array is empty.
							if(itemList.size() > 0){
								db.execSQL("delete from " + tablename);
								// Builds one multi-row insert, so two items give "insert into
								// subject_info (id, name, pid) values (1, 'a', 0), (2, 'b', 0)".
								tmp = "insert into " + tablename + " (id, name, pid) values ";
								for(int i=0; i<itemList.size(); i++){
									if(i == 0){
										tmp += itemList.get(i);
									}else{
										tmp += ", " + itemList.get(i);
									}
								}
								db.execSQL(tmp);
							}
						}
					} catch (JSONException e) {
						// A JSON error can only come before the delete, so on failure the existing
						// rows are kept.
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
		cursor.close();
	}
	public ArrayList<IdNameBean> getIdNameByPid(int pid){
		// Returns rows with the given pid sorted by id, or an empty list when none match. pid 0
		// yields the top-level subjects.
		ArrayList<IdNameBean> ret = new ArrayList<IdNameBean>();
		String sql = "select id,name from " + this.tablename + " where pid = " + pid + " order by id";
		SQLiteDatabase db = this.dbSubjectInfo.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		IdNameBean tmp;
		while(!cursor.isAfterLast()){
			tmp = new IdNameBean();
			tmp.id = cursor.getInt(cursor.getColumnIndex("id"));
			tmp.name = cursor.getString(cursor.getColumnIndex("name"));
			ret.add(tmp);
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}
	public String getNameById(int id){
		// Returned when no row has the given id.
		String ret = "未知学科";
		String sql = "select name from " + this.tablename + " where id = " + id;
		SQLiteDatabase db = this.dbSubjectInfo.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			ret = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return ret;
	}
}
