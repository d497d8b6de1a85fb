/*
 * Stores images as blobs in a SQLite table keyed by URL text, with an index on the URL column.
 * openDataBase creates the table and index, since onCreate and onUpgrade do nothing, so it must
 * succeed before the other methods are used. Each insert prunes old rows by id to keep the table
 * bounded.
 */
package com.dratavik.apppush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImageDB extends SQLiteOpenHelper {

	private static final String TAG = "ImageDB";
	private final static String TABLE_NAME = "image_table"; 
	private final static String FIELD_NAME_URL= "url";
	private final static String FIELD_NAME_IMAGE = "image";
	private final static int IMAGE_COUNT_MAX =1200;
	private final static int IMAGE_COUNT_MIN =1000;
	
	public ImageDB(Context context) {
		super(context, "image.db", null, 1);
	}

	//open the database and create the image table and index if missing.
	public boolean openDataBase(){ 
		// Returns false when getWritableDatabase gives null or when opening or creating throws
		// SQLiteException.
		try{
			SQLiteDatabase db = getWritableDatabase();
			if(null!=db){
				db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," +
						FIELD_NAME_URL+" TEXT,"+FIELD_NAME_IMAGE+" BLOB);");
				db.execSQL("CREATE INDEX IF NOT EXISTS "+FIELD_NAME_URL+"_index on "+TABLE_NAME +"("+FIELD_NAME_URL+");");
			}else{
				Log.e(TAG,"getWritableDatabase..................error:");
			
				return false;
			}
			return true;
		}catch (SQLiteException e) { 
	      e.printStackTrace();
		}
		return false; 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void addImage(String url,Bitmap bmp){
		ByteArrayOutputStream os = new ByteArrayOutputStream();    
		// Encoded as JPEG at quality 90, so transparency is not kept.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);    
	    byte[] bytes = os.toByteArray(); 
	    addImage(url,bytes);
	}
	/**
	 * Synchronized so inserts and the pruning that follows do not interleave on this instance. A
	 * URL already stored is inserted again; readers get the first matching row.
	 */
	public synchronized void addImage(String url,byte[] bmpBuffer){
		SQLiteDatabase db = getWritableDatabase();
		
		
		
		ContentValues rowValues = new ContentValues();
		rowValues.put(FIELD_NAME_URL, url);
		rowValues.put(FIELD_NAME_IMAGE, bmpBuffer);
		db.insert(TABLE_NAME, null, rowValues);
		int cnt  = 0,maxId = 0,minId = 0;
		Cursor pCursor = db.rawQuery("select max(_id), min(_id) from image_table",null);
		while (pCursor.moveToNext()){
			maxId = pCursor.getInt(0);
			minId = pCursor.getInt(1);
			// The count is the span of ids, not the number of rows, so gaps left by earlier
			// deletes still count.
			cnt = maxId -minId+1;
		}
		pCursor.close();
		if(cnt>IMAGE_COUNT_MAX){
			 
			// Keeps about the newest 1000 ids: with ids 1 to 1201, cnt is 1201, rows with _id
			// below 201 are deleted and 201 to 1201, 1001 rows, remain.
			maxId = maxId-IMAGE_COUNT_MIN;
			String where = "_id<?";    //删除区间欲删除的项
			String[] whereValue = {Integer.toString(maxId)};
			db.delete(TABLE_NAME, where,whereValue);
			Log.d(TAG, "imageDB.cnt="+cnt+", delete "+minId+"-"+maxId);
		}
	}
	
    //不能随便使用
	public  void clearAllImage(){
		// Drops the table itself; openDataBase must run again before images can be stored or read.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "drop table image_table";
		db.execSQL(sql);
	}
	
	public Bitmap getImage(String url){
		byte[] bytes = null;
		Bitmap bmp = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from image_table where url=?";
		Cursor pCursor = db.rawQuery(sql,new String[]{String.valueOf(url)});
		if (pCursor.moveToNext()){
			int columnIndex = pCursor.getColumnIndex("image");
			bytes = pCursor.getBlob(columnIndex);
		}
		pCursor.close();
		
		// Null when no row matches; decodeByteArray also returns null for bytes it cannot decode.
		if(bytes!=null){
		bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return bmp;
	}
	
	public boolean isSaved(String url){
		long cnt = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select _id from image_table where url=?";
		Cursor pCursor = db.rawQuery(sql,new String[]{String.valueOf(url)});
		if (pCursor.moveToNext()){
			cnt = pCursor.getInt(0);
		}
		pCursor.close();
		// AUTOINCREMENT ids start at 1, so any matching row makes this true. String.valueOf turns
		// a null URL into the text "null".
		return cnt>0;
	}

}
