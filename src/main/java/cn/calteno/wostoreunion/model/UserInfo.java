/*
 * A serializable holder for a user's account balance, spot number and name, identity phone,
 * address and session token. PushFragment reads getSpotNo to choose which notification database to
 * open.
 */
package cn.calteno.wostoreunion.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Stored as a double, so it carries binary floating-point rounding. For example, adding 0.1
     * and 0.2 does not give exactly 0.3.
     */
    private double AccountBalance;
    private String SpotNo;
    private String SpotName;
    private String IdentityPhone;
    private String Address;
    private String SessionToken;

    public String getSessionToken() {
        return SessionToken;
    }

    public void setSessionToken(String sessionToken) {
        SessionToken = sessionToken;
    }

    public String getSpotNo() {
        return SpotNo;
    }

    public void setSpotNo(String spotNo) {
        SpotNo = spotNo;
    }

    public String getSpotName() {
        return SpotName;
    }

    public void setSpotName(String spotName) {
        SpotName = spotName;
    }

    public String getIdentityPhone() {
        return IdentityPhone;
    }

    public void setIdentityPhone(String identityPhone) {
        IdentityPhone = identityPhone;
    }

    public double getAccountBalance() {
        return AccountBalance;
    }

    public void setAccountBalance(double accountBalance) {
        AccountBalance = accountBalance;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }
}
