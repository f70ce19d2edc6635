/*
 * Gson fills these from the JSON keys code and info; an absent code stays 0 and reads as success.
 */
package cn.calteno.wostoreunion.responses;

/**
 * Every server reply carries a code, 0 for success, and an info text.
 */
public class BaseResponse {

    private int code;
    private String info;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
