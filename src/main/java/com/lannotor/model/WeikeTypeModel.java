/*
 * Holds the list of lesson type ids and names in a local SQLite table, for lookups by the rest of
 * the app. Creating the model opens the database; an empty table is seeded with four default rows,
 * and a filled table is instead refreshed in the background from the server. getAllWeikeType and
 * getNameById then read that table. A refresh may finish after the constructor returns, so reads
 * made just after construction can still see the older rows.
 */
package com.lannotor.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lannotor.bean.IdNameBean;
import com.lannotor.db.WeikeType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeikeTypeModel {
	
	private WeikeType dbWeikeType = null;
	private String dbname = "xuehu_weiketang";
	private String tablename = "weike_type";
	
	
	public WeikeTypeModel(Context context){
		// The database name is built from the two fields, giving "xuehu_weiketang.weike_type" with
		// version 1.
		this.dbWeikeType = new WeikeType(context, dbname+"."+tablename, null, 1);
		final SQLiteDatabase db = dbWeikeType.getWritableDatabase();
		
		Cursor cursor = db.rawQuery("select count(1) from "+tablename , null);
    	cursor.moveToFirst();
		// The count column is looked up by the expression text itself, which SQLite uses as the
		// result column name.
		if(cursor.getInt(cursor.getColumnIndex("count(1)")) == 0){

			db.execSQL("insert into " +tablename +" (id, name) " +
					"values (1, '同步课程'),(2, '试题精讲'),(3, '知识点精讲'),(100, '其他类型')"
				);
		}else{
		
			// The server refresh runs only when rows already exist, so the first run uses the
			// defaults and later runs pull updates. On a request failure the table is left as it
			// was.
			ApiModel.getInstance().getWeikeType(new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject resJo = new JSONObject(responseInfo.result);
						if(resJo.getInt("error_code") == ApiModel.STATUS_OK){
							JSONArray dataJa = resJo.getJSONArray("data");
							ArrayList<String> itemList = new ArrayList<String>();
							for (int i = 0; i < dataJa.length(); i++) {
								JSONObject tmpJo = dataJa.getJSONObject(i);
								// 单引号转义，避免名称破坏SQL语句
								String tmp = "(" + tmpJo.getInt("id") + ", '" + tmpJo.getString("name").replace("'", "''") +"')";
								itemList.add(tmp);
							}
							// An empty data array skips the delete, so the stored rows are never
							// wiped without replacements.
							if(itemList.size() > 0){
								String sql = "delete from " + tablename;
								db.execSQL(sql);
								
								// The rows are joined into one multi-row insert; for example,
								// items (1, 'a') and (2, 'b') give "insert into weike_type (id,
								// name) values (1, 'a'), (2, 'b')".
								sql = "insert into " + tablename + " (id, name) values ";
								for(int i=0; i< itemList.size(); i++){
									if(i == 0){
										sql += itemList.get(i);
									}else{
										sql += ", " + itemList.get(i);
									}
								}
								db.execSQL(sql);
							}
						}
					} catch (JSONException e) {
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
	
	/**
	 * 获取所有微课类型列表
	 */
	public ArrayList<IdNameBean> getAllWeikeType(){
		ArrayList<IdNameBean> ret = new ArrayList<IdNameBean>();
		
		String sql = "select id,name from "+ tablename +" order by id";
		
		Cursor cursor = this.dbWeikeType.getReadableDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
    	while(!cursor.isAfterLast()){
    		IdNameBean tmp = new IdNameBean();
    		tmp.id = cursor.getInt(cursor.getColumnIndex("id"));
    		tmp.name = cursor.getString(cursor.getColumnIndex("name"));
    		ret.add(tmp);
    		cursor.moveToNext();
    	}
		cursor.close();
		
		return ret;
	}
	
	
	/**
	 * 根据微课类型ID号获取微课类型名称
	 */
	public String getNameById(int id){
		// An id with no row falls to the else branch, which returns a fixed fallback name instead
		// of null.
		String sql = "select name from "+ tablename + " where id = " + id;
		Cursor cursor = this.dbWeikeType.getReadableDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
    	if(!cursor.isAfterLast()){
    		String name = cursor.getString(cursor.getColumnIndex("name"));
    		cursor.close();
    		return name;
    	}else{
    		cursor.close();
    		return "未知类型";
    	}
	}
	
	
}
