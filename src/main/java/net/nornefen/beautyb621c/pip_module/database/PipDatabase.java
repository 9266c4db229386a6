/*
 * Keeps image rows in one SQLite table whose columns are an integer key, an image id, a thumbnail
 * URL and a coordinate string. onCreate builds the table the first time the database is opened,
 * insertImage adds a row, and getAllImages reads the rows back, highest key first, as string maps
 * keyed ImageId, thumburl and cordinate. The schema version is fixed at 1.
 */
package net.nornefen.beautyb621c.pip_module.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PipDatabase extends SQLiteOpenHelper{
    public static String DATABASE_NAME="PIP_DB";
    public static String TABLE_NAME="PIP_Table";
    SQLiteDatabase database;

    /**
     * The helper creates or opens the file lazily, on the first getWritableDatabase call, not
     * here.
     */
    public PipDatabase(Activity activity)
    {
        super(activity,DATABASE_NAME,null, 1);
    }

    /**
     * Lets a subclass keep the same schema under a different file name.
     */
    protected PipDatabase(Activity activity, String databaseName)
    {
        super(activity,databaseName,null, 1);
    }

    public ArrayList<HashMap<String, String>> getAllImages()
    {
        ArrayList<HashMap<String, String>> ImageList = new ArrayList<HashMap<String, String>>();

        database = this.getWritableDatabase();
        // KEY_ID is an INTEGER PRIMARY KEY that SQLite fills in when an insert omits it, normally
        // with one more than the largest key, so descending order lists the latest rows first.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY KEY_ID DESC";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.getCount()>0 || cursor !=null)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                HashMap<String, String> Image = new HashMap<String, String>();

                // Columns are read by position, 1 being IMAGEID, 2 THUMB_URL and 3 CORDINATE as
                // laid out in onCreate; column 0, the key, is not copied.
                Image.put("ImageId", cursor.getString(1).toString());
                Image.put("thumburl",cursor.getString(2).toString());
                Image.put("cordinate",cursor.getString(3).toString());

                ImageList.add(Image);
                cursor.moveToNext();
            }

        }
        cursor.close();

        return ImageList;
    }

    public void insertImage(String imageId,String thumbUrl,String cordinate)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("IMAGEID",imageId);
        values.put("THUMB_URL",thumbUrl);
        values.put("CORDINATE",cordinate);

        // No KEY_ID is given, so SQLite assigns one.
        database.insert(TABLE_NAME, null, values);

        database.close();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

   // CREATE PIP_TABLE table columns
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names here are the ones insertImage writes, and their order fixes the
        // positions getAllImages reads.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + "KEY_ID"
                + " INTEGER PRIMARY KEY, " + "IMAGEID" + " TEXT, " + "THUMB_URL" + " TEXT, "+"CORDINATE" + " TEXT"+")";
        db.execSQL(CREATE_TABLE);
    }
}
