/*
 * Read-only fields filled by Gson, whose default naming needs the JSON keys to match these
 * capitalised names exactly.
 */
package cn.calteno.wostoreunion.model;

/**
 * The newest release the server offers.
 */
public class UpdateInfo {

    /**
     * Compared as a plain integer against the installed versionCode.
     */
    private int VersionCode;
    private String VersionName;
    private String Url;
    private String Description;

    public int getVersionCode() {
        return VersionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public String getUrl() {
        return Url;
    }

    public String getDescription() {
        return Description;
    }
}
