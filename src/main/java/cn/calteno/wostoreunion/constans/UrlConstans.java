/*
 * Builds each endpoint address on demand by appending a fixed path to a mutable base address.
 */
package cn.calteno.wostoreunion.constans;

/**
 * Addresses of the backend's endpoints, all on one base address. WoApplication sets the base from
 * the server_url setting when the app starts.
 */
public class UrlConstans {

    /**
     * Each path is appended with no separator, so the base must end with a slash; while it is
     * still empty the getters return bare paths.
     */
    public static String BASE_URL = "";

    public static String getLoginUrl() {
        return BASE_URL + "login";
    }

    public static String getOrderListUrl() {
        return BASE_URL + "order/list";
    }

    public static String getOrderDetailUrl() {
        return BASE_URL + "order/detail";
    }

    public static String getSubmitFeedBack() {
        return BASE_URL + "feedback";
    }

    public static String getNumStockDetail() {
        return BASE_URL + "numstock";
    }

    public static String getSubmitUserInfoUrl() {
        return BASE_URL + "submit/userinfo";
    }

    public static String getSubmitWlanUrl() {
        return BASE_URL + "submit/wlan";
    }

    public static String getUpdateUrl() {
        return BASE_URL + "update";
    }
}
