package com.pos.sdk.cardreader;

/** The "com.pos.service.cardreader" service behind POICardManager */
interface IPosCardReaderService {
    int getSupportTypes();
    IBinder getCardReaderByType(int type);
}
