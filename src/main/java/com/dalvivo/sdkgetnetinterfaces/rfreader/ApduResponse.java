/*
 * Carries the int return code of an APDU exchange across a binder as a Parcelable. The parcel
 * holds that single int, which writeToParcel writes and the Parcel constructor reads back through
 * CREATOR.
 */
package com.dalvivo.sdkgetnetinterfaces.rfreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an APDU exchange: the return code the reader gave.
 */
public class ApduResponse implements Parcelable {
    private int apduRet;

    public ApduResponse() {
    }

    /**
     * Fields must be read in the order writeToParcel writes them; with one int there is just this
     * one read.
     */
    protected ApduResponse(Parcel in) {
        apduRet = in.readInt();
    }

    public int getAPDURet() {
        return apduRet;
    }

    public void setAPDURet(int apduRet) {
        this.apduRet = apduRet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(apduRet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApduResponse> CREATOR = new Creator<ApduResponse>() {
        @Override
        public ApduResponse createFromParcel(Parcel in) {
            return new ApduResponse(in);
        }

        @Override
        public ApduResponse[] newArray(int size) {
            return new ApduResponse[size];
        }
    };
}
