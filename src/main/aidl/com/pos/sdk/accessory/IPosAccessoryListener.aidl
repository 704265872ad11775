package com.pos.sdk.accessory;

/** Events of the accessory service, handed on by POIGeneralAPI to its EventListeners */
interface IPosAccessoryListener {
    void onInfo(int errType, int errCode);
    void onError(int errType, int errCode);
    void onTransmitRawCmdRet(in byte[] arrayByte);
}
