/*
 * Persists store bookmarks (id, name, logo URL, creation time) in the store_mark table through the
 * shared DBOpenHelper. Writes use replace on the store_id primary key, so each store has at most
 * one row. Reads map rows back into StoreMark objects. Each method opens the database itself, and
 * each query closes its cursor before returning.
 */
package com.galravia.decoratehouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravia.decoratehouse.vo.StoreMark;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarkDB {

	/**
	 * 收藏表名
	 */
	public static final String TABLE_NAME="store_mark";
	/**
	 * 店铺名称
	 */
	public static final String COLUMN_NAME_STORENAME="store_name";
	/**
	 * 店铺Logo链接
	 */
	public static final String COLUMN_NAME_STORELOGO="store_logo";
	/**
	 * 门店Id 
	 */
	public static final String COLUMN_NAME_STOREID="store_id";
	/**
	 * 创建时间
	 */
	public static final String COLUMN_NAME_CREATETIME="create_time";

	private DBOpenHelper dbHelper;
	
	public MarkDB(Context context) {
		dbHelper=DBOpenHelper.getInstance(context);
	}
	
	/**
	 * 添加
	 */
	public void add(Long storeId,String storeName,String storeLogo){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values=new ContentValues();
			values.put(COLUMN_NAME_STOREID, storeId);
			values.put(COLUMN_NAME_STORENAME, storeName);
			values.put(COLUMN_NAME_STORELOGO, storeLogo);
			values.put(COLUMN_NAME_CREATETIME, new Date().getTime());
			// If the store is already marked, replace overwrites its name and logo and resets the
			// creation time to now. This moves the store to the top of findAll.
			db.replace(TABLE_NAME, null, values);
		}
	}
	
	
	/**
	 * 删除
	 */
	public void delete(Long storeId){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Deletes at most one row, since store_id is unique.
			db.delete(TABLE_NAME, COLUMN_NAME_STOREID+" = ?", new String[]{storeId.toString()});
		}
	}
	
	/**
	 * 查找
	 */
	public StoreMark find(Long storeId){
		// Returns null both when the store is not marked and when the database is not open.
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" where "+COLUMN_NAME_STOREID+" =  ?", new String[]{storeId.toString()});
			if(cursor.moveToNext()){
				StoreMark storeMark=new StoreMark();
				Long id=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_STOREID));
				String name=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORENAME));
				String logo=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORELOGO));
				Date createTime=new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME)));
				storeMark.setStoreId(id);
				storeMark.setStoreName(name);
				storeMark.setStoreLogo(logo);
				storeMark.setCreateTime(createTime);
				// The cursor is closed on this early return as well as after the if block.
				cursor.close();
				return storeMark;
			}
			cursor.close();
		}
		return null;
	}
	
	
	/**
	 * 查找所有
	 */
	public List<StoreMark> findAll(){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		List<StoreMark> storeMarkList=new ArrayList<StoreMark>();
		if(db.isOpen()){
			// Newest first, ordered by creation time in milliseconds.
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" order by "+COLUMN_NAME_CREATETIME+" desc", null);
			while(cursor.moveToNext()){
				StoreMark storeMark=new StoreMark();
				Long id=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_STOREID));
				// The name and logo can come back null if they were stored as null.
				String name=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORENAME));
				String logo=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORELOGO));
				Date createTime=new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME)));
				storeMark.setStoreId(id);
				storeMark.setStoreName(name);
				storeMark.setStoreLogo(logo);
				storeMark.setCreateTime(createTime);
				storeMarkList.add(storeMark);
			}
			cursor.close();
		}
		return storeMarkList;
	}
	
	
	/**
	 * 编辑
	 */
	public void edit(StoreMark storeMark){
		// Writes the whole record back, keyed on its store id, and inserts it if no row exists.
		// The caller's creation time is kept, so the position in findAll does not change.
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values=new ContentValues();
			values.put(COLUMN_NAME_STOREID, storeMark.getStoreId());
			values.put(COLUMN_NAME_STORENAME, storeMark.getStoreName());
			values.put(COLUMN_NAME_STORELOGO, storeMark.getStoreLogo());
			// getCreateTime() must be non-null, or this line throws.
			values.put(COLUMN_NAME_CREATETIME, storeMark.getCreateTime().getTime());
			db.replace(TABLE_NAME, null, values);
		}
	}
	
	
}
