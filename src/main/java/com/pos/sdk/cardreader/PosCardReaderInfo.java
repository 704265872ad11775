/*
 * Carries one card's category, type, channel, serial number and attribute bytes, and passes them
 * across Binder as a Parcelable. writeToParcel, CREATOR and readFromParcel all use the same field
 * order: three ints, then two byte arrays. The copy constructor and copyFrom copy the arrays so
 * that the copy does not share them with its source.
 */
package com.pos.sdk.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

import java.util.Arrays;

public class PosCardReaderInfo implements Parcelable
{
    public int mCategory;  //Refer to the interface POICardManager
    public int mCardType;
    public int mCardChannel;
    public byte[] mSerialNum;   //Card Serial Number
    public byte[] mAttribute;  //Corresponding to the attributes of the card

    /**
     * Reads in exactly the order writeToParcel writes. Changing the order on only one side would
     * shift every later field, for example turning the channel into a length prefix.
     */
    public static final Parcelable.Creator<PosCardReaderInfo> CREATOR = new Parcelable.Creator<PosCardReaderInfo>()
    {
	@Override
	public PosCardReaderInfo createFromParcel(Parcel source)
	{
	    int category = source.readInt();
	    int cardtype = source.readInt();
	    int cardchannel = source.readInt();
	    // Parcel.createByteArray returns null for an array that was written as null, so null
	    // serial numbers and attributes survive the round trip.
	    byte[] sn = source.createByteArray();
	    byte[] attribute = source.createByteArray();
	    
	    return new PosCardReaderInfo(category, cardtype, cardchannel, sn, attribute);
	}
	
	@Override
	public PosCardReaderInfo[] newArray(int size)
	{
	    return new PosCardReaderInfo[size];
	}
    };

    public PosCardReaderInfo()
    {
	mCategory = 0;
	mCardType = 0;
	mCardChannel = 0;
	mSerialNum = null;
	mAttribute = null;
    }

    public PosCardReaderInfo(int category, int cardtype, int cardchannel, byte[] sn, byte[] attribute)
    {
	mCategory = category;
	mCardType = cardtype;
	mCardChannel = cardchannel;
	mSerialNum = sn;
	mAttribute = attribute;
    }

    /**
     * Makes deep copies of the arrays. A null source array leaves the new field at its default
     * null.
     */
    public PosCardReaderInfo(PosCardReaderInfo info)
    {
	mCategory = info.mCategory;
	mCardType = info.mCardType;
	mCardChannel = info.mCardChannel;
	if (info.mSerialNum != null) {
            mSerialNum = Arrays.copyOf(info.mSerialNum, info.mSerialNum.length);
	}
	if (info.mAttribute != null) {
            mAttribute = Arrays.copyOf(info.mAttribute, info.mAttribute.length);
	}
    }

    public int describeContents()
    {
	return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mCategory);
        dest.writeInt(mCardType);
        dest.writeInt(mCardChannel);
        dest.writeByteArray(mSerialNum);
        dest.writeByteArray(mAttribute);
    }

    public void readFromParcel(Parcel source)
    {
	mCategory = source.readInt();
	mCardType = source.readInt();
	mCardChannel = source.readInt();
	mSerialNum = source.createByteArray();
	mAttribute = source.createByteArray();
    }

    /**
     * Unlike the copy constructor, this must null the arrays explicitly, because this instance may
     * already hold arrays from earlier data that would otherwise be kept.
     */
    public void copyFrom(PosCardReaderInfo info)
    {
	mCategory = info.mCategory;
	mCardType = info.mCardType;
	mCardChannel = info.mCardChannel;
	if (info.mSerialNum != null) {
            mSerialNum = Arrays.copyOf(info.mSerialNum, info.mSerialNum.length);
	} else {
	    mSerialNum = null;
	}
	if (info.mAttribute != null) {
            mAttribute = Arrays.copyOf(info.mAttribute, info.mAttribute.length);
	} else {
	    mAttribute = null;
	}
    }

    @Override
    public String toString()
    {
	StringBuilder repr = new StringBuilder();

	repr.append("PosCardReaderInfo:");
	repr.append("mCategory= " + mCategory + ", ");
	repr.append("mCardType= " + mCardType + ", ");
	repr.append("mCardChannel= " + mCardChannel + ", ");
	repr.append("mSerialNum= " + PosUtils.bytesToHexString(mSerialNum) + ", ");
	repr.append("mAttribute= " + PosUtils.bytesToHexString(mAttribute));
	
	return repr.toString();
    }
}
