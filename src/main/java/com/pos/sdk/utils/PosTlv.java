/*
 * Reads and builds TLV objects, each with one tag byte, one length byte and the value. Reading
 * keeps an offset into a buffer it does not copy. Call isValidObject before getTag or getData,
 * since neither checks bounds. Then call nextObject to step on. The static builders make one
 * object, and callers join objects into a list.
 */
package com.pos.sdk.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A list of TLV objects: [TAG][LENGTH][VALUE][TAG][LENGTH][VALUE]..., one byte of tag and one of
 * length. An instance walks the list one object at a time, starting at the first.
 */
public class PosTlv {
    private final byte[] mBuffer;
    private int mOffset;

    public PosTlv(byte[] buffer) {
        mBuffer = buffer;
        mOffset = 0;
    }

    /**
     * @return true when the current object lies whole inside the buffer
     */
    public boolean isValidObject() {
        // Checks the two header bytes first, then the value. For example, {t, 2, a, b, x} gives a
        // valid object at 0 (0+2+2 = 4 ≤ 5), but after nextObject the offset 4 fails because 4+2 >
        // 5.
        return mBuffer != null && mOffset + 2 <= mBuffer.length
                && mOffset + 2 + getLength() <= mBuffer.length;
    }

    public int getTag() {
        // The mask reads the byte as 0 to 255, so tag 0x8F gives 143 rather than a negative
        // number.
        return mBuffer[mOffset] & 0xFF;
    }

    public byte[] getData() {
        return Arrays.copyOfRange(mBuffer, mOffset + 2, mOffset + 2 + getLength());
    }

    /**
     * Moves on to the object after the current one.
     */
    public void nextObject() {
        // Skips the two header bytes plus the value, so the offset lands on the next tag.
        mOffset += 2 + getLength();
    }

    private int getLength() {
        return mBuffer[mOffset + 1] & 0xFF;
    }

    public static byte[] constructTlvObject(int tag, byte[] value) {
        byte[] object = new byte[2 + value.length];
        object[0] = (byte) tag;
        object[1] = (byte) value.length;
        System.arraycopy(value, 0, object, 2, value.length);
        return object;
    }

    public static byte[] constructTlvObject(int tag, byte value) {
        // For example, tag 0x20 with byte 1 gives the three bytes {0x20, 0x01, 0x01}.
        return constructTlvObject(tag, new byte[]{value});
    }

    /** The value is big-endian, in 2 bytes */
    public static byte[] constructTlvObject(int tag, short value) {
        return constructTlvObject(tag, ByteBuffer.allocate(2).putShort(value).array());
    }

    /** The value is big-endian, in 4 bytes */
    public static byte[] constructTlvObject(int tag, int value) {
        return constructTlvObject(tag, ByteBuffer.allocate(4).putInt(value).array());
    }
}
