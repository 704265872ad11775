/*
 * Keeps the service binder for the SID reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The SID card reader, around the binder that the card reader service gives for its type.
 */
public class PosSidCardReader {
    private final IBinder mService;

    public PosSidCardReader(IBinder service) {
        mService = service;
    }
}
