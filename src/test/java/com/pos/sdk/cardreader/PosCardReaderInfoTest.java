/*
 * Checks PosCardReaderInfo's parcel round trip, its copy constructor and copyFrom, and its
 * toString. toString prints all five fields with arrays in hex, so comparing strings compares
 * every field.
 */
package com.pos.sdk.cardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosCardReaderInfoTest {
    /**
     * The expected string below shows category PICC as 8 and card type A as 1.
     */
    private final PosCardReaderInfo info = new PosCardReaderInfo(POICardManager.CARDREADER_TYPE_PICC,
            POICardManager.CARDREADER_PICC_CARD_TYPE_A, 1, new byte[]{0x04, (byte) 0xA2}, new byte[]{0x20});

    @Test
    public void roundTripsThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The parcel is rewound before each read: once through CREATOR and once through
        // readFromParcel on an empty object.
        parcel.setDataPosition(0);
        PosCardReaderInfo created = PosCardReaderInfo.CREATOR.createFromParcel(parcel);
        parcel.setDataPosition(0);
        PosCardReaderInfo read = new PosCardReaderInfo();
        read.readFromParcel(parcel);
        parcel.recycle();
        for (PosCardReaderInfo copy : new PosCardReaderInfo[]{created, read}) {
            assertEquals(info.toString(), copy.toString());
        }
    }

    @Test
    public void copiesDeeplyAndCopyFromClearsAbsentArrays() {
        PosCardReaderInfo copy = new PosCardReaderInfo(info);
        // The copy must own its arrays, which are different objects with equal contents.
        assertNotSame(info.mSerialNum, copy.mSerialNum);
        assertArrayEquals(info.mSerialNum, copy.mSerialNum);

        // copyFrom overwrites every field, so null arrays in the source leave null rather than the
        // old arrays.
        copy.copyFrom(new PosCardReaderInfo(3, 4, 5, null, null));
        assertEquals(3, copy.mCategory);
        assertNull(copy.mSerialNum);
        assertNull(copy.mAttribute);
    }

    @Test
    public void describesItselfWithHexArrays() {
        assertEquals("PosCardReaderInfo:mCategory= 8, mCardType= 1, mCardChannel= 1, mSerialNum= 04A2, mAttribute= 20",
                info.toString());
        // A default object prints zeros and null arrays.
        assertEquals("PosCardReaderInfo:mCategory= 0, mCardType= 0, mCardChannel= 0, mSerialNum= null, mAttribute= null",
                new PosCardReaderInfo().toString());
    }
}
