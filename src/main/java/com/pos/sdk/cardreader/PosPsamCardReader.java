/*
 * Keeps the service binder for the PSAM reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The PSAM card reader, around the binder that the card reader service gives for its type.
 */
public class PosPsamCardReader {
    private final IBinder mService;

    public PosPsamCardReader(IBinder service) {
        mService = service;
    }
}
