/*
 * Response type adding an OrderListContent payload from this same package to BaseResponse.
 */
package cn.calteno.wostoreunion.responses;

public class OrderListResponse extends BaseResponse {

    private OrderListContent payload;

    public OrderListContent getPayload() {
        return payload;
    }

    public void setPayload(OrderListContent payload) {
        this.payload = payload;
    }
}
