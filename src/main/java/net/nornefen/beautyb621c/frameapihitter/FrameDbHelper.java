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
        database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY KEY_ID DESC";

        Cursor c1 = database.rawQuery(selectQuery, null);
        if (c1.getCount() > 0 || c1 != null) {
            c1.moveToFirst();
            while (!c1.isAfterLast()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("ImageId", c1.getString(1).toString());
                map.put("thumburl", c1.getString(2).toString());
                map.put("cordinate", c1.getString(3).toString());
                row.add(map);
                c1.moveToNext();
            }
        }
        return row;
    }

    public void insertFrame(String value1, String value2, String value3) {

        SQLiteDatabase db = this.getWritableDatabase();

        /*
         * All Key Name ++++->   1:IMAGEID,2:THUMB_URL,3:CORDINATE
         * */
        ContentValues values = new ContentValues();
        values.put("IMAGEID", value1);
        values.put("THUMB_URL", value2);
        values.put("CORDINATE", value3);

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
    public void onUpgrade(SQLiteDatabase database, int arg1, int arg2) {

    }
}
