// Stand-in for Baidu OCR's SDK: the fields read from an ID card.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private String idCardSide;
    /**
     * This stub has only these five fields, while the SDK's result also carries others such as
     * gender, birthday and issuing authority.
     */
    private Word name, idNumber, address, signDate, expiryDate;

    public String getIdCardSide() { return idCardSide; }
    public void setIdCardSide(String idCardSide) { this.idCardSide = idCardSide; }
    public Word getName() { return name; }
    public void setName(Word name) { this.name = name; }
    public Word getIdNumber() { return idNumber; }
    public void setIdNumber(Word idNumber) { this.idNumber = idNumber; }
    public Word getAddress() { return address; }
    public void setAddress(Word address) { this.address = address; }
    public Word getSignDate() { return signDate; }
    public void setSignDate(Word signDate) { this.signDate = signDate; }
    public Word getExpiryDate() { return expiryDate; }
    public void setExpiryDate(Word expiryDate) { this.expiryDate = expiryDate; }

    @Override
    public String toString() {
        return "IDCardResult{side=" + idCardSide + ", name=" + name + ", idNumber=" + idNumber + ", address=" + address
                + ", signDate=" + signDate + ", expiryDate=" + expiryDate + "}";
    }
}
