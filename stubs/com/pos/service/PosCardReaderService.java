package com.pos.service;

import android.os.Binder;
import android.os.IBinder;

import com.pos.sdk.cardreader.IPosCardReaderService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's "com.pos.service.cardreader" service: has the card types of its
 * mask, set by its host, and one reader binder for each of them.
 */
public class PosCardReaderService extends IPosCardReaderService.Stub {
    /** CARDREADER_TYPE_* bits of the readers it has */
    public int supportTypes;
    private final Map<Integer, IBinder> mReaders = new HashMap<>();

    @Override
    public int getSupportTypes() {
        return supportTypes;
    }

    @Override
    public IBinder getCardReaderByType(int type) {
        if (Integer.bitCount(type) != 1 || (supportTypes & type) == 0) {
            return null;
        }
        return mReaders.computeIfAbsent(type, t -> new Binder());
    }
}
