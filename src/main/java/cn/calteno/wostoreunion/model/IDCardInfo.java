/*
 * A plain holder with no logic: every field starts null and each setter stores its argument as
 * given, with no parsing, trimming or cross-checking between fields.
 */
package cn.calteno.wostoreunion.model;

import android.graphics.Bitmap;

/**
 * A read ID card, whichever reader it came from. Dates are yyyyMMdd.
 */
public class IDCardInfo {

    private String name;
    private String address;
    private String authority;
    /**
     * The year, month and day parts and the whole birth date are separate fields; setting one
     * never updates the others, so whoever fills the object must keep them in step.
     */
    private String birthYear;
    private String birthMonth;
    private String birthDay;
    /**
     * In yyyyMMdd form this is what IDCardUtils.getAge accepts; any other length makes it return
     * -1.
     */
    private String birth;
    private String cardNo;
    /**
     * Stored as whatever text it was given; nothing here maps it to a code.
     */
    private String sex;
    private String ethnicity;
    /**
     * period and periodEnd are likewise independent, and no setter keeps them linked.
     */
    private String period;
    private String periodEnd;
    /**
     * Only settable here, with no getter; avatarBitmap is a separate field and is never derived
     * from these bytes.
     */
    private byte[] avatarByteArray;
    private Bitmap avatarBitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setAvatarByteArray(byte[] avatarByteArray) {
        this.avatarByteArray = avatarByteArray;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }
}
