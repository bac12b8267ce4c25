/*
 * Opens the single SQLite database and creates both bookmark tables, one for stores and one for
 * albums. At version 2, the upgrade path adds the album table for databases created at version 1.
 */
package com.galravia.decoratehouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * database version
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * One lazily created helper shared by MarkDB and AlbumMarkDB.
	 */
	private static DBOpenHelper instance;
	
	
	/**
	 * 创建收藏店铺数据表
	 */
	private static final String STORE_MARK_TABLE_CREATE=
			"CREATE TABLE " + MarkDB.TABLE_NAME + " ("
					+ MarkDB.COLUMN_NAME_STORENAME+" TEXT, " 
					+ MarkDB.COLUMN_NAME_STORELOGO + " TEXT, " 
					+ MarkDB.COLUMN_NAME_CREATETIME + " NUMBER, " 
					+ MarkDB.COLUMN_NAME_STOREID + " INTEGER PRIMARY KEY);";

	
	/**
	 * 创建收藏相册数据表
	 */
	private static final String ALBUM_MARK_TABLE_CREATE=
			"CREATE TABLE " + AlbumMarkDB.TABLE_NAME + " ("
					+ AlbumMarkDB.COLUMN_NAME_ALBUMID + " NUMBER," 
					+ AlbumMarkDB.COLUMN_NAME_CREATETIME + " NUMBER PRIMARY KEY);";
	
						
	private DBOpenHelper(Context context){
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}
	
	public static DBOpenHelper getInstance(Context context){
		if(instance == null){
			// Uses the application context so the long-lived singleton does not hold on to an
			// Activity.
			instance = new DBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	private static String getUserDatabaseName(){
		return "decoratehouse.db";
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建收藏店铺数据表
		db.execSQL(STORE_MARK_TABLE_CREATE);
		//创建收藏相册数据表
		db.execSQL(ALBUM_MARK_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database already has store_mark, so only album_mark is created here. Fresh
		// installs get both tables from onCreate instead.
		if(oldVersion<=1 && newVersion>=2){
			//创建收藏相册数据表
			db.execSQL(ALBUM_MARK_TABLE_CREATE);
		}
	}
}
