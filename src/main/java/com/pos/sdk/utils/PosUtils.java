/*
 * Shared helpers: a version check that asks POIGeneralAPI for the service's SDK version and logs
 * any mismatch, a sleep, big-endian number decoding and hex formatting. The version check only
 * logs and lets the caller go on.
 */
package com.pos.sdk.utils;

import android.os.SystemClock;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.accessory.POIGeneralAPI;

import java.nio.ByteBuffer;

/**
 * Helpers shared by the managers.
 */
public class PosUtils {
    /**
     * Logs an error under the caller's tag when the service's SDK version differs from this SDK's.
     */
    public static void checkVersion(String tag) {
        String serviceVersion = POIGeneralAPI.getDefault().getSdkVersion();
        // The constant comes first, so a null version from the service counts as a mismatch and is
        // logged rather than throwing.
        if (!PosConstants.SDK_VERSION.equals(serviceVersion)) {
            PosLog.e(tag, "checkVersion:: SDK version " + PosConstants.SDK_VERSION
                    + " differs from the service's " + serviceVersion);
        }
    }

    public static void delayms(long ms) {
        SystemClock.sleep(ms);
    }

    /** The first 2 bytes, big-endian */
    public static short bytesToShortBe(byte[] data) {
        // ByteBuffer reads only the first 2 bytes and throws BufferUnderflowException when there
        // are fewer.
        return ByteBuffer.wrap(data).getShort();
    }

    /** The first 4 bytes, big-endian */
    public static int bytesToIntBe(byte[] data) {
        return ByteBuffer.wrap(data).getInt();
    }

    /**
     * @return the bytes as upper-case hex digits, or null for a null array
     */
    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking keeps negative bytes at two digits, so (byte) 0xA0 gives "A0" and not a
            // sign-extended value.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
