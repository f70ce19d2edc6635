/*
 * A bean with a field for each column the notification list reads, plus sth1 and sth2; it holds
 * every value as a string and converts nothing.
 */
package cn.calteno.wostoreunion.model;

/**
 * A stored push notification, one row of the notification table.
 */
public class NotificationObject {

    /**
     * Kept as a string, the same form in which PushListAdapter collects selected ids.
     */
    private String id;
    /**
     * Held as text and never parsed here.
     */
    private String date;
    private String title;
    private String msg;
    private String sth1;
    private String sth2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSth1() {
        return sth1;
    }

    public void setSth1(String sth1) {
        this.sth1 = sth1;
    }

    public String getSth2() {
        return sth2;
    }

    public void setSth2(String sth2) {
        this.sth2 = sth2;
    }
}
