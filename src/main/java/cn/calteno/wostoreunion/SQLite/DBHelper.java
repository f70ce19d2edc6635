/*
 * Opens a SQLite database for each login and creates its single notification table. onCreate
 * builds the table and then calls onUpgrade from version 1 to 1, which runs the same create
 * statement again; IF NOT EXISTS makes that second run a no-op.
 */
package cn.calteno.wostoreunion.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final int CURRENT_VERSION = 1;

    public DBHelper(Context context, String loginId) {
        // A login id of A1 opens tt_A1.db, so each account keeps its own notifications.
        super(context, "tt_" + loginId + ".db", null, CURRENT_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createV1(db);
        onUpgrade(db, CURRENT_VERSION, CURRENT_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                createV1(db);
                break;
        }
    }

    private  void createV1(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notification(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT ,date TEXT, title TEXT, msg TEXT, sth TEXT, sth2 TEXT)");
    }
}
