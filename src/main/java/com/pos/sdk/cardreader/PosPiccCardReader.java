/*
 * Keeps the service binder for the PICC reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The PICC card reader, around the binder that the card reader service gives for its type.
 */
public class PosPiccCardReader {
    private final IBinder mService;

    public PosPiccCardReader(IBinder service) {
        mService = service;
    }
}
