/*
 * Keeps the service binder for the FELICA reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The FELICA card reader, around the binder that the card reader service gives for its type.
 */
public class PosFelicaCardReader {
    private final IBinder mService;

    public PosFelicaCardReader(IBinder service) {
        mService = service;
    }
}
