/*
 * A serializable bag of string fields describing one order in detail, such as customer identity,
 * card number, vendor, state text, comments and failure reason. It has plain getters and setters
 * with no checks. Any field stays null until it is set.
 */
package cn.calteno.wostoreunion.model;

import java.io.Serializable;

public class OrderDetailObject implements Serializable {

    private String Id;
    private String Number;
    /**
     * Kept as a single String like every other field. No parsing or decoding happens in this
     * class.
     */
    private String IdPhotoBase64;
    private String CustomerIDNo;
    private String CustomerName;
    private String ExpiredDate;
    private String CustomerAddress;
    private String Sex;
    private String StateDesc;
    private String Comments;
    private String SIMCardNo;
    private String Vendor;
    private String FailedReason;

    public String getSIMCardNo() {
        return SIMCardNo;
    }

    public void setSIMCardNo(String SIMCardNo) {
        this.SIMCardNo = SIMCardNo;
    }

    public String getVendor() {
        return Vendor;
    }

    public void setVendor(String vendor) {
        Vendor = vendor;
    }

    public String getFailedReason() {
        return FailedReason;
    }

    public void setFailedReason(String failedReason) {
        FailedReason = failedReason;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getIdPhotoBase64() {
        return IdPhotoBase64;
    }

    public void setIdPhotoBase64(String idPhotoBase64) {
        IdPhotoBase64 = idPhotoBase64;
    }

    public String getCustomerIDNo() {
        return CustomerIDNo;
    }

    public void setCustomerIDNo(String customerIDNo) {
        CustomerIDNo = customerIDNo;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getExpiredDate() {
        return ExpiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        ExpiredDate = expiredDate;
    }

    public String getCustomerAddress() {
        return CustomerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        CustomerAddress = customerAddress;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getStateDesc() {
        return StateDesc;
    }

    public void setStateDesc(String stateDesc) {
        StateDesc = stateDesc;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    @Override
    public String toString() {
        // Covers Id through Comments but leaves out SIMCardNo, Vendor and FailedReason. Fields
        // that were never set print as the text null, for example Id='null'. IdPhotoBase64 is
        // printed in full, so the output can be very long.
        return "OrderDetailObject{" +
                "Id='" + Id + '\'' +
                ", Number='" + Number + '\'' +
                ", IdPhotoBase64='" + IdPhotoBase64 + '\'' +
                ", CustomerIDNo='" + CustomerIDNo + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", ExpiredDate='" + ExpiredDate + '\'' +
                ", CustomerAddress='" + CustomerAddress + '\'' +
                ", Sex='" + Sex + '\'' +
                ", StateDesc='" + StateDesc + '\'' +
                ", Comments='" + Comments + '\'' +
                '}';
    }
}
