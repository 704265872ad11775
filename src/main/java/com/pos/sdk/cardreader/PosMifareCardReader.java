/*
 * Keeps the service binder for the MIFARE reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The MIFARE card reader, around the binder that the card reader service gives for its type.
 */
public class PosMifareCardReader {
    private final IBinder mService;

    public PosMifareCardReader(IBinder service) {
        mService = service;
    }
}
