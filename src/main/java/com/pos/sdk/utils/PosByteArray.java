/*
 * Carries a byte array and a separate length across a binder, so a service can fill it in as an
 * out-parameter. Both fields start at null and 0.
 */
package com.pos.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A byte buffer that a POS service fills: the data and its length.
 */
public class PosByteArray implements Parcelable {
    public byte[] buffer;
    public int len;

    public static final Parcelable.Creator<PosByteArray> CREATOR = new Parcelable.Creator<PosByteArray>() {
        @Override
        public PosByteArray createFromParcel(Parcel source) {
            PosByteArray array = new PosByteArray();
            array.readFromParcel(source);
            return array;
        }

        @Override
        public PosByteArray[] newArray(int size) {
            return new PosByteArray[size];
        }
    };

    public PosByteArray() {
        buffer = null;
        len = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel must read in this same order, array first and then the int, or the length
        // would be read from the array's bytes.
        dest.writeByteArray(buffer);
        dest.writeInt(len);
    }

    public void readFromParcel(Parcel source) {
        buffer = source.createByteArray();
        len = source.readInt();
    }
}
