/*
 * Response type that adds a UserInfo payload, read and written through its getter and setter, to
 * BaseResponse.
 */
package cn.calteno.wostoreunion.responses;

import cn.calteno.wostoreunion.model.UserInfo;

public class LoginResponse extends BaseResponse {

    private UserInfo payload;

    public UserInfo getPayload() {
        return payload;
    }

    public void setPayload(UserInfo payload) {
        this.payload = payload;
    }
}
