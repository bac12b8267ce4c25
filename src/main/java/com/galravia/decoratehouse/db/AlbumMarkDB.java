/*
 * Persists album bookmarks in the album_mark table through the shared DBOpenHelper singleton. Each
 * record holds the album id and its creation time in epoch milliseconds.
 */
package com.galravia.decoratehouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravia.decoratehouse.vo.AlbumMark;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbumMarkDB {

	/**
	 * 收藏表名
	 */
	public static final String TABLE_NAME="album_mark";
	/**
	 * 相册Id 
	 */
	public static final String COLUMN_NAME_ALBUMID="album_id";
	/**
	 * 创建时间
	 */
	public static final String COLUMN_NAME_CREATETIME="create_time";

	private DBOpenHelper dbHelper;
	
	public AlbumMarkDB(Context context) {
		dbHelper=DBOpenHelper.getInstance(context);
	}
	
	/**
	 * 添加
	 */
	public void add(Long albumId){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values=new ContentValues();
			values.put(COLUMN_NAME_ALBUMID, albumId);
			values.put(COLUMN_NAME_CREATETIME, new Date().getTime());
			// The table's primary key is create_time, not album_id. So replace conflicts only on
			// an identical timestamp, and adding the same album twice stores two rows.
			db.replace(TABLE_NAME, null, values);
		}
	}
	
	
	/**
	 * 删除
	 */
	public void delete(Long albumId){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Removes every row with this album id, including duplicates.
			db.delete(TABLE_NAME, COLUMN_NAME_ALBUMID+" = ?", new String[]{albumId.toString()});
		}
	}
	
	
	/**
	 * 是否已收藏
	 */
	public Boolean isMarked(Long albumId){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// Stays null, not false, when the database is not open.
		Boolean isMark=null;
		if(db.isOpen()){
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" where "+COLUMN_NAME_ALBUMID+" =  ?", new String[]{albumId.toString()});
			// Any row at all means marked. The row's contents are never read.
			if(cursor.moveToNext()){
				isMark=true;
			}else{
				isMark=false;
			}
			cursor.close();
		}
		return isMark;
	}

	/**
	 * 查找所有
	 */
	public List<AlbumMark> findAll() {
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		List<AlbumMark> albumMarkList=new ArrayList<AlbumMark>();
		if(db.isOpen()){
			// Newest bookmarks come first.
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" order by "+COLUMN_NAME_CREATETIME+" desc", null);
			while(cursor.moveToNext()){
				AlbumMark albumMark=new AlbumMark();
				Long albumId=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ALBUMID));
				// Timestamps are stored as milliseconds and turned back into Date objects.
				Date createTime=new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME)));
				albumMark.setAlbumId(albumId);
				albumMark.setCreateTime(createTime);
				albumMarkList.add(albumMark);
			}
			cursor.close();
		}
		return albumMarkList;
	}
	
}
