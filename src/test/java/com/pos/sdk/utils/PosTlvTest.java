/*
 * Checks that PosTlv builds objects with a one-byte tag, a one-byte length and a big-endian value,
 * and that its cursor walks a list object by object and stops at a truncated or empty one.
 */
package com.pos.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PosTlvTest {
    @Test
    public void constructsEachValueSizeBigEndian() {
        assertArrayEquals(new byte[]{(byte) 0x8F, 2, 0, 1}, PosTlv.constructTlvObject(0x8F, new byte[]{0, 1}));
        assertArrayEquals(new byte[]{0x31, 1, (byte) 0xC8}, PosTlv.constructTlvObject(0x31, (byte) 200));
        assertArrayEquals(new byte[]{0x3D, 2, 0x12, 0x34}, PosTlv.constructTlvObject(0x3D, (short) 0x1234));
        // An int always takes four bytes, most significant first, so 0x01020304 keeps its byte
        // order.
        assertArrayEquals(new byte[]{0x36, 4, 0x01, 0x02, 0x03, 0x04}, PosTlv.constructTlvObject(0x36, 0x01020304));
    }

    @Test
    public void walksEveryObjectAndStopsAtATruncatedOne() {
        // Four objects: A1 with two bytes, 27 with none, 40 with one, and 50, whose length of 3
        // runs past the single byte left.
        byte[] list = {(byte) 0xA1, 2, 0x0C, 0x1C, 0x27, 0, 0x40, 1, 0x05, 0x50, 3, 0x01};
        PosTlv tlv = new PosTlv(list);
        assertTrue(tlv.isValidObject());
        assertEquals(0xA1, tlv.getTag());
        assertArrayEquals(new byte[]{0x0C, 0x1C}, tlv.getData());
        tlv.nextObject();
        assertEquals(0x27, tlv.getTag());
        assertArrayEquals(new byte[0], tlv.getData());
        tlv.nextObject();
        assertEquals(0x40, tlv.getTag());
        assertArrayEquals(new byte[]{0x05}, tlv.getData());
        tlv.nextObject();
        assertFalse(tlv.isValidObject()); // 0x50 says 3 bytes and has 1
    }

    @Test
    public void aNullOrEmptyBufferHasNoObject() {
        assertFalse(new PosTlv(null).isValidObject());
        assertFalse(new PosTlv(new byte[0]).isValidObject());
        // A lone tag byte has no length byte, so it is not an object either.
        assertFalse(new PosTlv(new byte[]{0x27}).isValidObject());
    }
}
