/*
 * Stores UserInfomation records in table USER of UserInfomation.db through SQLiteOpenHelper.
 * insert adds a row and copies the generated _id into the row's number column and into the object.
 * update and delete then locate that row by _id = getNumber(). selectAll returns a single record
 * rather than a list, preferring the first row whose domain is not empty.
 */
package jp.co.calrarel.sateraitoiotapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBサンプル
 */
public class Userdb extends SQLiteOpenHelper {

    private static final String DB_NAME = "UserInfomation.db";
    private static final String TBL_NAME = "USER";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DOMAIN = "domain";
    private static final String COLUMN_USERID = "userid";
    private static final String COLUMN_RDMID = "rdmid";
    private static final String COLUMN_DEVICENAME = "devicename";
    private static final String COLUMN_AUTO_LOGIN = "autologin";
    private static final String COLUMN_NUMBER = "number";
    private static final int DB_VERSION = 1;

    /**
     * Uses the application context so the helper does not keep a shorter-lived Activity context
     * reachable.
     */
    public Userdb(Context context) {
        super(context.getApplicationContext(),DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file is first created, so edits to this schema do not reach a
     * table that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String strSQL;
        strSQL = "CREATE TABLE IF NOT EXISTS "+TBL_NAME;
        strSQL += " ( ";
        strSQL += COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ";
        strSQL += ", ";
        strSQL += COLUMN_DOMAIN+" TEXT ";
        strSQL += ",";
        strSQL += COLUMN_USERID+" TEXT ";
        strSQL += ",";
        strSQL += COLUMN_RDMID+" TEXT ";
        strSQL += ",";
        strSQL += COLUMN_DEVICENAME+" TEXT ";
        strSQL += ",";
        strSQL += COLUMN_AUTO_LOGIN+" int ";
        strSQL += ",";
        strSQL += COLUMN_NUMBER+" int ";
        strSQL += ");";
        db.execSQL(strSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(UserInfomation info){
        //insert文
        long rowId = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOMAIN,info.getDomain());
        values.put(COLUMN_USERID,info.getUserID());
        values.put(COLUMN_RDMID,info.getRDMID());
        values.put(COLUMN_DEVICENAME,info.getDeviceName());
        values.put(COLUMN_AUTO_LOGIN,info.getAutoLogin());
        // A failed insert returns -1; updatenumber then matches no row and the object's number
        // becomes -1.
        rowId = db.insert(TBL_NAME,null,values);

        updatenumber(info,(int)rowId);
    }

    private void updatenumber(UserInfomation info,int number){
        //update文
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOMAIN,info.getDomain());
        values.put(COLUMN_USERID,info.getUserID());
        values.put(COLUMN_RDMID,info.getRDMID());
        values.put(COLUMN_DEVICENAME,info.getDeviceName());
        values.put(COLUMN_AUTO_LOGIN,info.getAutoLogin());
        // The object's number is set before it is written, so the column and the object both end
        // up equal to the row's _id.
        info.setNumber(number);
        values.put(COLUMN_NUMBER,info.getNumber());
        db.update(TBL_NAME,values,COLUMN_ID+"="+number,null);
    }

    public void update(UserInfomation info){
        //update文
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOMAIN,info.getDomain());
        values.put(COLUMN_USERID,info.getUserID());
        values.put(COLUMN_RDMID,info.getRDMID());
        values.put(COLUMN_DEVICENAME,info.getDeviceName());
        values.put(COLUMN_AUTO_LOGIN,info.getAutoLogin());
        values.put(COLUMN_NUMBER,info.getNumber());
        db.update(TBL_NAME,values,COLUMN_ID+"="+info.getNumber(),null);
    }

    public void delete(UserInfomation info){
        //delete文
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by _id = number. An object never inserted or read back keeps number 0 and
        // deletes nothing.
        db.delete(TBL_NAME,COLUMN_ID+"="+info.getNumber(),null);
    }

    public UserInfomation selectAll(Context context){
        //select文
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null){
            return null;
        }
        Cursor cursor = db.query(TBL_NAME,new String[]{COLUMN_DOMAIN ,COLUMN_USERID,COLUMN_RDMID,COLUMN_DEVICENAME,
                        COLUMN_AUTO_LOGIN,COLUMN_NUMBER},
                null,null,null,null,null);

        // Consider rows with domains "", "a", "b". The first pass keeps "" and continues, and the
        // second builds "a" and breaks, so "a" is returned. If every domain is empty, the last row
        // built is returned. With no rows, the default object from the next line is returned, not
        // null.
        int count = cursor.getCount();
        cursor.moveToFirst();
        UserInfomation info = new UserInfomation();
        // 最初にドメインが空でない行を返す
        for(int i = 0;i < count;i++){
            info = new UserInfomation();
            info.setDomain(cursor.getString(0));
            info.setUserID(cursor.getString(1));
            info.setRDMID(cursor.getString(2));
            info.setDeviceName(cursor.getString(3));
            info.setAutoLogin(cursor.getInt(4));
            info.setNumber(cursor.getInt(5));
            cursor.moveToNext();
            // The cursor has already moved on, but info still holds the row just read, so breaking
            // here returns that row. A domain read as null also stops the loop, since
            // "".equals(null) is false.
            if(!"".equals(info.getDomain())){
                break;
            }
        }
        cursor.close();
        return info;

    }

}
