/*
 * Stores the member ID, password and mobile of members who signed in, in the local SQLite file
 * Zalronix.db. The screens call getAllData and take column 1 of the last row as the current
 * member.
 */
package zalronix.in;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Keeps the members who signed in on this phone; the screens read the last row.
public class DatabaceHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Zalronix.db";
    public static final String TABLE_NAME = "member_table";

    public DatabaceHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order matters: readers fetch MEMBERID by index 1, right after the ID key.
        db.execSQL("create table " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, MEMBERID TEXT, PASSWORD TEXT, MOBILE TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insertData(String memberid, String password, String mobile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MEMBERID", memberid);
        contentValues.put("PASSWORD", password);
        contentValues.put("MOBILE", mobile);
        // SQLiteDatabase.insert returns -1 when the row could not be written, which becomes false
        // here.
        return getWritableDatabase().insert(TABLE_NAME, null, contentValues) != -1;
    }

    public Cursor getAllData() {
        // The caller owns the returned cursor and must close it.
        return getWritableDatabase().rawQuery("select * from " + TABLE_NAME, null);
    }
}
