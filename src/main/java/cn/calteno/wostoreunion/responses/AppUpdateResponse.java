/*
 * Response type that adds an UpdateInfo payload, read and written through its getter and setter,
 * to BaseResponse.
 */
package cn.calteno.wostoreunion.responses;

import cn.calteno.wostoreunion.model.UpdateInfo;

public class AppUpdateResponse extends BaseResponse {

    private UpdateInfo payload;

    public UpdateInfo getPayload() {
        return payload;
    }

    public void setPayload(UpdateInfo payload) {
        this.payload = payload;
    }
}
