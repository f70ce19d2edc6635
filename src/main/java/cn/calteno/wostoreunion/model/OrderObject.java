/*
 * A serializable summary of one order holding number, upload date and ID strings. OrderFragment
 * sends getID to the detail screen as the "id" extra.
 */
package cn.calteno.wostoreunion.model;

import java.io.Serializable;

public class OrderObject implements Serializable {

    private String Number;
    private String UploadDate;
    private String ID;

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getUploadDate() {
        return UploadDate;
    }

    public void setUploadDate(String uploadDate) {
        UploadDate = uploadDate;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }
}
