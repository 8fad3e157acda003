/*
 * Stores SettingInformation records in table INFO of SettingInformation.db through
 * SQLiteOpenHelper. update and delete find a row by matching _id against the object's number, and
 * only insert (via updatenumber) or selectAll give an object a real number. So an object must come
 * from one of those before it can be changed or removed. selectAll rebuilds every row into a new
 * list.
 */
package jp.co.calrarel.sateraitoiotapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * DBサンプル
 */
public class Settingdb extends SQLiteOpenHelper {

    private static final String DB_NAME = "SettingInformation.db";
    private static final String TBL_NAME = "INFO";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "address";
    private static final String COLUMN_RELOADTIME = "reloadtime";
    private static final String COLUMN_RELOADCHECK = "reloadcheck";
    private static final String COLUMN_NUMBER = "number";
    private static final int DB_VERSION = 1;

    /**
     * Passing the application context keeps the helper from holding on to a shorter-lived Activity
     * context.
     */
    public Settingdb(Context context) {
        super(context.getApplicationContext(),DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, so editing the
     * columns here does not change a table that already exists on a device.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String strSQL;
        strSQL = "CREATE TABLE IF NOT EXISTS "+TBL_NAME;
        strSQL += " ( ";
        strSQL += COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ";
        strSQL += ", ";
        strSQL += COLUMN_URL+" TEXT ";
        strSQL += ",";
        strSQL += COLUMN_NUMBER+" int ";
        strSQL += ",";
        strSQL += COLUMN_RELOADCHECK+" int ";
        strSQL += ",";
        strSQL += COLUMN_RELOADTIME+" int ";
        strSQL += ");";
        db.execSQL(strSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Stores a new row, then copies the generated _id into its number column and into the passed
     * object's number, so update and delete work on the object at once.
     */
    public void insert(SettingInformation info){
        //insert文
        long rowId = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL,info.getURL());
        values.put(COLUMN_RELOADCHECK,info.getReloadCheck());
        values.put(COLUMN_RELOADTIME,info.getReloadTime());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. With -1, the follow-up
        // update matches no row and the object's number becomes -1. The int cast would truncate
        // ids beyond Integer.MAX_VALUE.
        rowId = db.insert(TBL_NAME,null,values);

        updatenumber(info,(int)rowId);
    }

    private void updatenumber(SettingInformation info,int number){
        //update文
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL,info.getURL());
        values.put(COLUMN_RELOADCHECK,info.getReloadCheck());
        values.put(COLUMN_RELOADTIME,info.getReloadTime());
        info.setNumber(number);
        values.put(COLUMN_NUMBER,number);
        // The number passed in is both stored and used as the _id in the WHERE clause, so
        // afterwards the row's number column equals its _id, for example 5 and 5.
        db.update(TBL_NAME,values,COLUMN_ID+"="+number,null);
    }

    public void update(SettingInformation info){
        //update文
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL,info.getURL());
        values.put(COLUMN_RELOADCHECK,info.getReloadCheck());
        values.put(COLUMN_RELOADTIME,info.getReloadTime());
        values.put(COLUMN_NUMBER,info.getNumber());
        // The row is found by _id = number, so an object still holding the default number 0
        // updates nothing.
        db.update(TBL_NAME,values,COLUMN_ID+"="+info.getNumber(),null);
    }

    public void delete(SettingInformation info){
        //delete文
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TBL_NAME,COLUMN_ID+"="+info.getNumber(),null);
    }

    public List<SettingInformation> selectAll(Context context){
        //select文
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null){
            return null;
        }
        // No selection or order is given, so every row comes back in SQLite's own order. The
        // getters below read by index, so indexes 0 to 3 must follow this projection: url,
        // reloadcheck, reloadtime, number.
        Cursor cursor = db.query(TBL_NAME,new String[]{COLUMN_URL,COLUMN_RELOADCHECK ,COLUMN_RELOADTIME,COLUMN_NUMBER},
                null,null,null,null,null);

        int count = cursor.getCount();
        cursor.moveToFirst();
        List<SettingInformation>infos = new ArrayList<SettingInformation>();
        // The loop runs count times and advances after each row, so an empty table yields an empty
        // list rather than null.
        for(int i = 0;i < count;i++){
            SettingInformation info = new SettingInformation();
            info.setURL(cursor.getString(0));
            info.setReloadCheck(cursor.getInt(1));
            info.setReloadTime(cursor.getInt(2));
            info.setNumber(cursor.getInt(3));
            infos.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        return infos;

    }
}
