package com.pos.sdk.accessory;

/** Progress and result of a firmware update, handed on by POISpUpdateManager to its EventListeners */
interface IPosSPUpdateListener {
    void onProgressUpdate(String rspBytes);
    void onSuccess(int devId, int what);
    void onError(int devId, int what);
}
