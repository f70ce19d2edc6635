/*
 * Holds one business entry made of a title and two int values, action and drawable.
 */
package cn.calteno.wostoreunion.model;

public class BusinessItem {
    public String title;
    public int action;
    public int drawable;

    public BusinessItem() {
    }

    public BusinessItem(String title, int action, int drawable) {
        this.title = title;
        this.action = action;
        this.drawable = drawable;
    }
}
