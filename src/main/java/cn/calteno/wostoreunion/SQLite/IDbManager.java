/*
 * Declares the notification store operations that DBManager implements: add one, delete all and
 * read all.
 */
package cn.calteno.wostoreunion.SQLite;

import cn.calteno.wostoreunion.model.NotificationObject;

import java.util.ArrayList;

public interface IDbManager {
     String add(NotificationObject object);

     int deleteAll();


    ArrayList<NotificationObject> getAll();
}
