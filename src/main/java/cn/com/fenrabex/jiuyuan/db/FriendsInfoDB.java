/*
 * Keeps a local SQLite table of friend id, name and face, with at most one row per id because id
 * is the primary key. The constructor only builds the helper; open must run before any query,
 * insert or update, since those use the db field that open assigns. friendInfoCount tells the
 * caller whether to insert or update, because inserting an id that is already stored breaks the
 * key constraint.
 */
package cn.com.fenrabex.jiuyuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 好友信息本地缓存 (id, name, face), filled from the user detail screen.
 * Usage: open(), then friendInfoCount / insertFriend / updateFriend, then close().
 */
public class FriendsInfoDB {

    private static final String DB_NAME = "friends_info.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "friends_info";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_FACE = "face";

    private DBHelper helper;
    /**
     * Null until open is called, and every data method dereferences it.
     */
    private SQLiteDatabase db;

    public FriendsInfoDB(Context context) {
        // The helper keeps the application context rather than the caller's own context.
        helper = new DBHelper(context.getApplicationContext());
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * @return how many rows are stored for this friend id (0 or 1)
     */
    public int friendInfoCount(String id) {
        Cursor cursor = db.query(TABLE, new String[]{KEY_ID}, KEY_ID + "=?",
                new String[]{id}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public long insertFriend(String id, String name, String face) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_NAME, name);
        values.put(KEY_FACE, face);
        // Returns the new row id, or -1 if the insert fails, for example when the id is already
        // stored.
        return db.insert(TABLE, null, values);
    }

    public int updateFriend(String id, String name, String face) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_FACE, face);
        // Returns the number of rows changed, 1 for a stored id and 0 otherwise; the id column
        // itself is never rewritten.
        return db.update(TABLE, values, KEY_ID + "=?", new String[]{id});
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " TEXT PRIMARY KEY, "
                    + KEY_NAME + " TEXT, " + KEY_FACE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored row and rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
