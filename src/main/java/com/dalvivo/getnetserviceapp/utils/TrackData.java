/*
 * Holds the card fields decoded from one magnetic track, or merged from two, as plain strings set
 * and read through accessor pairs with no checks or conversion. Util stores the expiry as six
 * digits: the track's year and month followed by 01.
 */
package com.dalvivo.getnetserviceapp.utils;

/**
 * Fields decoded from a magnetic stripe; a field the track does not hold stays null.
 */
public class TrackData {
    /**
     * Util drops spaces when decoding track 2, so "5555 4444" is stored here as 55554444.
     */
    private String pan;
    private String cardholderName;
    private String expirationDate;
    private String serviceCode;

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
}
