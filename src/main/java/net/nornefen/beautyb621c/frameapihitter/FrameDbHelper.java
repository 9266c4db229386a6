/*
 * SQLite store of frames. insertFrame adds one row of image id, thumbnail URL and coordinate text.
 * getAllFrames returns every row as a map keyed "ImageId", "thumburl" and "cordinate", highest
 * KEY_ID first. The table is created on first open under schema version 1, and onUpgrade does
 * nothing.
 */
package net.nornefen.beautyb621c.frameapihitter;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class FrameDbHelper extends SQLiteOpenHelper {


    public static String DB_NAME = "FRAME_DB";

    public static String TABLE_NAME = "FRAME_Table";

    SQLiteDatabase database;

    public FrameDbHelper(Activity activity) {
        super(activity, DB_NAME, null, 1);

    }

    public ArrayList<HashMap<String, String>> getAllFrames() {

        ArrayList<HashMap<String, String>> row = new ArrayList<>();
        // On first use, getWritableDatabase runs onCreate, so the table exists before the query
        // below.
        database = getWritableDatabase();
        // KEY_ID is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when none is given, and
        // DESC puts the most recent insert first.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY KEY_ID DESC";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0 || cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, String> map = new HashMap<>();
                // Columns are read by position: 0 is KEY_ID, and 1 to 3 follow the CREATE TABLE
                // order IMAGEID, THUMB_URL, CORDINATE, so reordering the schema changes what lands
                // under each key.
                map.put("ImageId", cursor.getString(1).toString());
                map.put("thumburl", cursor.getString(2).toString());
                map.put("cordinate", cursor.getString(3).toString());
                row.add(map);
                cursor.moveToNext();
            }
        }
        return row;
    }

    public void insertFrame(String imageId, String thumbUrl, String coordinates) {

        SQLiteDatabase db = this.getWritableDatabase();

        /*
         * All Key Name ++++->   1:IMAGEID,2:THUMB_URL,3:CORDINATE
         * */
        ContentValues values = new ContentValues();
        // Column names here must match the CREATE TABLE statement in onCreate; getAllFrames reads
        // the same columns back by index.
        values.put("IMAGEID", imageId);
        values.put("THUMB_URL", thumbUrl);
        values.put("CORDINATE", coordinates);

        db.insert(TABLE_NAME, null, values);
        db.close();
        Log.d("abcd", "Add value in database");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_TABLE = "CREATE TABLE " + this.TABLE_NAME + "(KEY_ID INTEGER PRIMARY KEY, IMAGEID TEXT, THUMB_URL TEXT, CORDINATE TEXT)";
        db.execSQL(CREATE_TABLE);
        database = db;
        Log.d("abcd", "ONcreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
