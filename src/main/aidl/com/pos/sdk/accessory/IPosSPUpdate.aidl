package com.pos.sdk.accessory;

import com.pos.sdk.accessory.IPosSPUpdateListener;

/** The "com.pos.service.spupdate" service behind POISpUpdateManager */
interface IPosSPUpdate {
    void setUpdateMode(int mode);
    void setNeedToVerify(int needToVerify);
    void setReboot(int reboot);
    void updateSpFirmware(String path);
    void registerListener(IPosSPUpdateListener listener);
    void unregisterListener(IPosSPUpdateListener listener);
}
