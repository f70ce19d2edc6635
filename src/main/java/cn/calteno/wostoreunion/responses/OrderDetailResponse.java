/*
 * Response type that adds an OrderDetailObject payload to BaseResponse, with a plain getter and
 * setter and nothing else.
 */
package cn.calteno.wostoreunion.responses;

import cn.calteno.wostoreunion.model.OrderDetailObject;

public class OrderDetailResponse extends BaseResponse {

    private OrderDetailObject payload;

    public OrderDetailObject getPayload() {
        return payload;
    }

    public void setPayload(OrderDetailObject payload) {
        this.payload = payload;
    }
}
