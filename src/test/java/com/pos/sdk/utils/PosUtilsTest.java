/*
 * Checks the big-endian byte converters and the hex output of PosUtils.
 */
package com.pos.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PosUtilsTest {
    @Test
    public void convertsBigEndianBytes() {
        assertEquals(0x1234, PosUtils.bytesToShortBe(new byte[]{0x12, 0x34}));
        assertEquals(0x12345678, PosUtils.bytesToIntBe(new byte[]{0x12, 0x34, 0x56, 0x78}));
        // A set top bit gives a negative int, and the literal 0x800000FF is that same negative
        // value.
        assertEquals(0x800000FF, PosUtils.bytesToIntBe(new byte[]{(byte) 0x80, 0, 0, (byte) 0xFF}));
    }

    @Test
    public void writesHexAndPassesNullThrough() {
        // Hex digits are uppercase, two per byte, so a zero byte keeps its leading 0.
        assertEquals("0AFF00", PosUtils.bytesToHexString(new byte[]{0x0A, (byte) 0xFF, 0}));
        assertNull(PosUtils.bytesToHexString(null));
    }
}
