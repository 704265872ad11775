/*
 * Keeps the service binder for the VICC reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The VICC card reader, around the binder that the card reader service gives for its type.
 */
public class PosViccCardReader {
    private final IBinder mService;

    public PosViccCardReader(IBinder service) {
        mService = service;
    }
}
