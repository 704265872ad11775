package com.pos.sdk.accessory;

import com.pos.sdk.accessory.IPosAccessoryListener;
import com.pos.sdk.utils.PosByteArray;

/**
 * The "com.pos.service.accessory" service behind POIGeneralAPI. A PosByteArray is filled by the
 * service; it is inout, so that a caller may pass null.
 */
interface IPosAccessory {
    void setDateTime(in byte[] time);
    byte[] getDateTime();
    String getSpVersion();
    String getApVersion();
    String getSdkVersion();
    String getVersion(int type);
    void setLed(int color, boolean bOn);
    void setLedFlash(int color, int timeOn, int timeOff);
    void setBeep(boolean enable, int freqHz, int milliseconds);
    int switchI2CInteractive(in byte[] data, inout PosByteArray rspBuffer);
    int getRFRegister(in byte[] data, inout PosByteArray rspBuf);
    int getAttackedLogs(in byte[] data, inout PosByteArray rspBuf);
    int transmitRawCmd(boolean beSendMsgID, in byte[] bySendParam, inout PosByteArray byRSBuf);
    int getRFRegisterValue(int cardType, int address);
    int setFactoryFlag(int flag);
    int getFactoryFlag(int flag);
    int clearFactoryFlag(int flag);
    int setRFRegisterRaw(in byte[] tlvObjects);
    int setRFTempRegisterRaw(in byte[] tlvObjects);
    int getRFTempRegisterValueRaw(in byte[] tlvObjects, inout PosByteArray rspBuf);
    int setParameters(in byte[] tlvObjects, inout PosByteArray rspBuf);
    int setProperty(String strName, String strValue);
    int getSystemInfo(in byte[] tlvObjects, inout PosByteArray rspBuf);
    int setScannerLed(boolean enable);
    int openCashbox();
    String getSpVersionEx(int fieldsId);
    int setParametersEx(int modeId, in byte[] data, inout PosByteArray rspBuf);
    int transmitRawCmdEx(int spId, boolean isAddMsgId, in byte[] data, inout PosByteArray respData);
    int getAntennaPerformance(inout PosByteArray rspBuf);
    int setSpCmdTimeout(int spId, long timeoutMs);
    int setApplicationScene(int scene);
    int getCurrentApplicationScene();
    void registerListener(IPosAccessoryListener listener);
    void unregisterListener(IPosAccessoryListener listener);
}
