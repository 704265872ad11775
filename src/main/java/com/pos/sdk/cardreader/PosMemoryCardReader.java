/*
 * Keeps the service binder for the MEMORY reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The MEMORY card reader, around the binder that the card reader service gives for its type.
 */
public class PosMemoryCardReader {
    private final IBinder mService;

    public PosMemoryCardReader(IBinder service) {
        mService = service;
    }
}
