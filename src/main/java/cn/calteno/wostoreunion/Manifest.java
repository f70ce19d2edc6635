/*
 * Holds the custom JPush message permission name as a string constant.
 */
package cn.calteno.wostoreunion;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.calteno.wostoreunion.permission.JPUSH_MESSAGE";
  }
}
