/*
 * Stores SoundInformation records in table Info of SoundInformation.db. insert adds a row, then
 * writes the generated _id into that row's number column. update and delete find a row by _id =
 * getNumber(). insert leaves the passed object's number as it was, so an object gets a matching
 * number from selectAll.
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
public class Sounddb extends SQLiteOpenHelper {

    private static final String DB_NAME = "SoundInformation.db";
    private static final String TBL_NAME = "Info";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SOUND_KEY = "key";
    private static final String COLUMN_SOUND_DATA = "data";
    private static final String COLUMN_SOUND_NAME = "name";
    private static final String COLUMN_NUMBER = "number";
    private static final int DB_VERSION = 1;

    public Sounddb(Context context) {
        super(context.getApplicationContext(),DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLite table names ignore case, so the literal INFO names the same table as TBL_NAME "Info"
     * used by the other queries.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String strSQL;
        strSQL = "CREATE TABLE IF NOT EXISTS INFO";
        strSQL += " ( ";
        strSQL += COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ";
        strSQL += ", ";
        strSQL += COLUMN_SOUND_KEY+" TEXT ";
        strSQL += ",";
        strSQL += COLUMN_NUMBER+" int ";
        strSQL += ",";
        strSQL += COLUMN_SOUND_NAME+" TEXT ";
        strSQL += ",";
        strSQL += COLUMN_SOUND_DATA+" TEXT ";
        strSQL += ");";
        db.execSQL(strSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(SoundInformation info){
        //insert文
        long rowId = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SOUND_KEY,info.getFileKey());
        values.put(COLUMN_SOUND_DATA,info.getFileData());
        values.put(COLUMN_SOUND_NAME,info.getFileName());
        // insert returns -1 on failure, which makes updatenumber match no row. Ids beyond
        // Integer.MAX_VALUE would be truncated by the cast.
        rowId = db.insert(TBL_NAME,null,values);

        updatenumber(info,(int)rowId);
    }

    /**
     * Rewrites all three string columns with their current values and sets number to the given id,
     * using that id as the _id in the WHERE clause.
     */
    private void updatenumber(SoundInformation info,int number){
        //update文
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SOUND_KEY,info.getFileKey());
        values.put(COLUMN_SOUND_DATA,info.getFileData());
        values.put(COLUMN_SOUND_NAME,info.getFileName());
        values.put(COLUMN_NUMBER,number);
        db.update(TBL_NAME,values,COLUMN_ID+"="+number,null);
    }

    public void update(SoundInformation info){
        //update文
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SOUND_KEY,info.getFileKey());
        values.put(COLUMN_SOUND_DATA,info.getFileData());
        values.put(COLUMN_SOUND_NAME,info.getFileName());
        values.put(COLUMN_NUMBER,info.getNumber());
        // An object whose number is still 0 matches no row, because AUTOINCREMENT ids start at 1.
        db.update(TBL_NAME,values,COLUMN_ID+"="+info.getNumber(),null);
    }

    public void delete(SoundInformation info){
        //delete文
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TBL_NAME,COLUMN_ID+"="+info.getNumber(),null);
    }

    public List<SoundInformation> selectAll(Context context){
        //select文
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null){
            return null;
        }
        // Column indexes 0 to 3 used below follow this projection: key, data, name, number.
        Cursor cursor = db.query(TBL_NAME,new String[]{COLUMN_SOUND_KEY,COLUMN_SOUND_DATA ,COLUMN_SOUND_NAME,COLUMN_NUMBER},
                null,null,null,null,null);

        // The loop runs count times and advances after each row, so an empty table gives an empty
        // list, not null.
        int count = cursor.getCount();
        cursor.moveToFirst();
        List<SoundInformation>infos = new ArrayList<SoundInformation>();
        for(int i = 0;i < count;i++){
            SoundInformation info = new SoundInformation();
            info.setFileKey(cursor.getString(0));
            info.setFileData(cursor.getString(1));
            info.setFileName(cursor.getString(2));
            info.setNumber(cursor.getInt(3));
            infos.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        return infos;

    }
}
