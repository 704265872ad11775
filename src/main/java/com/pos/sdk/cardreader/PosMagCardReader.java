/*
 * Keeps the service binder for the MAG reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The MAG card reader, around the binder that the card reader service gives for its type.
 */
public class PosMagCardReader {
    private final IBinder mService;

    public PosMagCardReader(IBinder service) {
        mService = service;
    }
}
