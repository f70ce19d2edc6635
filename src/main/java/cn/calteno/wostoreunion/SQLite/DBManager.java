/*
 * Reads and writes rows of the notification table in the login's database from DBHelper. The
 * constructor opens a writable database that stays open until closeDB. The high-level add maps a
 * NotificationObject to column values and hands them to the low-level insert. getAll walks a
 * cursor over the whole table to rebuild the objects.
 */
package cn.calteno.wostoreunion.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.calteno.wostoreunion.model.NotificationObject;

import java.util.ArrayList;

public class DBManager implements IDbManager{
    private DBHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context, String loginId) {
        helper = new DBHelper(context,loginId);
        // getWritableDatabase creates the file and table on first use, so constructing a DBManager
        // is enough to set up the database.
        db = helper.getWritableDatabase();
    }

    /* -------------------------------low level----------------------------------------- */
    public void add(ContentValues contentValues) {
        db.insert("notification", null, contentValues);
    }

    public void deleteNotification(String pid) {
        // Removes every row whose id column equals pid; the schema does not make id unique, so all
        // duplicates go.
        db.delete("notification", "id = ?", new String[]{pid});
    }


    public Cursor queryTheCursor() {
        return db.rawQuery("SELECT * FROM notification", null);
    }

    public void closeDB() {
        db.close();
    }

    /* -------------------------------high level----------------------------------------- */
    @Override
    public String add(NotificationObject object) {
        ContentValues cv = new ContentValues();
        String id = object.getId();
        // A null or empty id returns null and inserts nothing, so callers can treat null as not
        // stored.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String date = object.getDate();
        String title = object.getTitle();
        String msg = object.getMsg();
        String sth1 = object.getSth1();
        String sth2 = object.getSth2();
        cv.put("id", id);
        cv.put("date", date);
        cv.put("title", title);
        cv.put("msg", msg);
        // The finally block inserts whatever values were put, even if putting sth or sth2 throws.
        try {
            cv.put("sth", sth1);
            cv.put("sth2", sth2);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            add(cv);
        }
        return id;
    }

    @Override
    public int deleteAll() {
        // A null where clause removes every row, and the returned count is the number of rows
        // deleted.
        return db.delete("notification", null, null);
    }



    @Override
    public ArrayList<NotificationObject> getAll() {
        ArrayList<NotificationObject> arrayList = new ArrayList<>();
        Cursor cursor = queryTheCursor();
        // Each row becomes one object, and the column sth fills sth1; the cursor is closed once
        // all rows are read.
        while (cursor.moveToNext()) {
            NotificationObject notificationObject = new NotificationObject();
            notificationObject.setId(cursor.getString(cursor.getColumnIndex("id")));
            notificationObject.setDate(cursor.getString(cursor.getColumnIndex("date")));
            notificationObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notificationObject.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
            notificationObject.setSth1(cursor.getString(cursor.getColumnIndex("sth")));
            notificationObject.setSth2(cursor.getString(cursor.getColumnIndex("sth2")));
            arrayList.add(notificationObject);
        }
        cursor.close();
        return arrayList;
    }
}
