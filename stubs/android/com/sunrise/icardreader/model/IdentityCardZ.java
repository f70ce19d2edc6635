/*
 * Stand-in for the SR SDK's decoded ID card: the fields the screens read. The readers here fill
 * it from their card record (sunrise.CardRecord): birth and periodEnd as yyyyMMdd (periodEnd may
 * be 长期), period as "from-to", avatar as the photo's image bytes.
 */
package com.sunrise.icardreader.model;

public class IdentityCardZ {
    public String name;
    public String sex;
    public String ethnicity;
    public String birth;
    public String address;
    public String cardNo;
    public String authority;
    public String period;
    public String periodEnd;
    public byte[] avatar;
}
