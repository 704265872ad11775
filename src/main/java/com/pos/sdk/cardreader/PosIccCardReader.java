/*
 * Keeps the service binder for the ICC reader type, set once and never replaced.
 */
package com.pos.sdk.cardreader;

import android.os.IBinder;

/**
 * The ICC card reader, around the binder that the card reader service gives for its type.
 */
public class PosIccCardReader {
    private final IBinder mService;

    public PosIccCardReader(IBinder service) {
        mService = service;
    }
}
