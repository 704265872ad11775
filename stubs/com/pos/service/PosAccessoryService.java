package com.pos.service;

import com.pos.sdk.accessory.IPosAccessory;
import com.pos.sdk.accessory.IPosAccessoryListener;
import com.pos.sdk.accessory.POIGeneralAPI;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the terminal's "com.pos.service.accessory" service: keeps what each set call gives
 * and gives it back on the matching get. Versions, system information, attack logs and antenna
 * performance are what its host sets. Subsystem ids are those below the service manager's
 * number of subsystems; any other id answers -1.
 */
public class PosAccessoryService extends IPosAccessory.Stub {
    public byte[] dateTime;
    /** Versions by VERSION_TYPE_* */
    public final Map<Integer, String> versions = new HashMap<>();
    /** Versions by subsystem id */
    public final Map<Integer, String> spVersions = new HashMap<>();
    /** LED state by colour */
    public final Map<Integer, Boolean> leds = new HashMap<>();
    /** {timeOn, timeOff} by colour */
    public final Map<Integer, int[]> ledFlashes = new HashMap<>();
    public boolean beepOn;
    public int beepFreqHz;
    public int beepMilliseconds;
    public final Set<Integer> factoryFlags = new HashSet<>();
    /** RF registers and temporary RF registers, value by tag */
    public final Map<Integer, byte[]> rfRegisters = new LinkedHashMap<>();
    public final Map<Integer, byte[]> rfTempRegisters = new LinkedHashMap<>();
    /** TLV lists given by setParameters, and by setParametersEx per subsystem id */
    public final List<byte[]> parameters = new ArrayList<>();
    public final Map<Integer, List<byte[]>> spParameters = new HashMap<>();
    public final Map<String, String> properties = new HashMap<>();
    /** System information, value by SYSTEM_INFO_TAG_* */
    public final Map<Integer, byte[]> systemInfo = new LinkedHashMap<>();
    public byte[] attackedLogs;
    public byte[] antennaPerformance;
    public boolean scannerLed;
    public boolean cashboxOpen;
    public final Map<Integer, Long> spCmdTimeouts = new HashMap<>();
    public int applicationScene;

    private final PosServiceManagerService mServiceManager;
    private final Listeners<IPosAccessoryListener> mListeners = new Listeners<>();

    public PosAccessoryService(PosServiceManagerService serviceManager) {
        mServiceManager = serviceManager;
    }

    /** Sends onInfo to the registered listeners, as the terminal does */
    public void raiseInfo(int errType, int errCode) {
        mListeners.send(listener -> listener.onInfo(errType, errCode));
    }

    /** Sends onError to the registered listeners, as the terminal does */
    public void raiseError(int errType, int errCode) {
        mListeners.send(listener -> listener.onError(errType, errCode));
    }

    private boolean hasSp(int spId) {
        return spId >= 0 && spId < mServiceManager.getNumberOfSp();
    }

    private static int fill(PosByteArray rsp, byte[] data) {
        if (rsp != null) {
            rsp.buffer = data;
            rsp.len = data == null ? 0 : data.length;
        }
        return 0;
    }

    /** The objects of the map whose tags the TLV list asks for; all of them for an empty list */
    private static int select(Map<Integer, byte[]> objects, byte[] tlvObjects, PosByteArray rsp) {
        Set<Integer> tags = new HashSet<>();
        for (PosTlv tlv = new PosTlv(tlvObjects); tlv.isValidObject(); tlv.nextObject()) {
            tags.add(tlv.getTag());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        objects.forEach((tag, value) -> {
            if (tags.isEmpty() || tags.contains(tag)) {
                out.writeBytes(PosTlv.constructTlvObject(tag, value));
            }
        });
        return fill(rsp, out.toByteArray());
    }

    /** Merges a TLV list by tag, and the [address][value] pairs of TYPE_A and TYPE_B by address */
    private static int merge(Map<Integer, byte[]> registers, byte[] tlvObjects) {
        for (PosTlv tlv = new PosTlv(tlvObjects); tlv.isValidObject(); tlv.nextObject()) {
            int tag = tlv.getTag();
            byte[] value = tlv.getData();
            if ((tag == POIGeneralAPI.RF_REGISTER_TYPE_A || tag == POIGeneralAPI.RF_REGISTER_TYPE_B)
                    && registers.containsKey(tag)) {
                Map<Byte, Byte> pairs = new LinkedHashMap<>();
                for (byte[] data : new byte[][]{registers.get(tag), value}) {
                    for (int i = 0; i + 1 < data.length; i += 2) {
                        pairs.put(data[i], data[i + 1]);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                pairs.forEach((address, pairValue) -> {
                    out.write(address);
                    out.write(pairValue);
                });
                value = out.toByteArray();
            }
            registers.put(tag, value);
        }
        return 0;
    }

    @Override
    public void setDateTime(byte[] time) {
        dateTime = time;
    }

    @Override
    public byte[] getDateTime() {
        return dateTime;
    }

    @Override
    public String getSpVersion() {
        return versions.get(POIGeneralAPI.VERSION_TYPE_SP);
    }

    @Override
    public String getApVersion() {
        return versions.get(POIGeneralAPI.VERSION_TYPE_AP);
    }

    @Override
    public String getSdkVersion() {
        return versions.get(POIGeneralAPI.VERSION_TYPE_SDK);
    }

    @Override
    public String getVersion(int type) {
        return versions.get(type);
    }

    @Override
    public void setLed(int color, boolean bOn) {
        leds.put(color, bOn);
    }

    @Override
    public void setLedFlash(int color, int timeOn, int timeOff) {
        ledFlashes.put(color, new int[]{timeOn, timeOff});
    }

    @Override
    public void setBeep(boolean enable, int freqHz, int milliseconds) {
        beepOn = enable;
        beepFreqHz = freqHz;
        beepMilliseconds = milliseconds;
    }

    @Override
    public int switchI2CInteractive(byte[] data, PosByteArray rspBuffer) {
        return fill(rspBuffer, data);
    }

    @Override
    public int getRFRegister(byte[] data, PosByteArray rspBuf) {
        return select(rfRegisters, data, rspBuf);
    }

    @Override
    public int getAttackedLogs(byte[] data, PosByteArray rspBuf) {
        return fill(rspBuf, attackedLogs);
    }

    @Override
    public int transmitRawCmd(boolean beSendMsgID, byte[] bySendParam, PosByteArray byRSBuf) {
        mListeners.send(listener -> listener.onTransmitRawCmdRet(bySendParam));
        return fill(byRSBuf, bySendParam);
    }

    /** TYPE_A and TYPE_B: the value at the address; others: the big-endian value */
    @Override
    public int getRFRegisterValue(int cardType, int address) {
        byte[] data = rfRegisters.get(cardType);
        if (data == null) {
            return -1;
        }
        if (cardType == POIGeneralAPI.RF_REGISTER_TYPE_A || cardType == POIGeneralAPI.RF_REGISTER_TYPE_B) {
            for (int i = 0; i + 1 < data.length; i += 2) {
                if ((data[i] & 0xFF) == address) {
                    return data[i + 1] & 0xFF;
                }
            }
            return -1;
        }
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    @Override
    public int setFactoryFlag(int flag) {
        factoryFlags.add(flag);
        return 0;
    }

    @Override
    public int getFactoryFlag(int flag) {
        return factoryFlags.contains(flag) ? 1 : 0;
    }

    @Override
    public int clearFactoryFlag(int flag) {
        factoryFlags.remove(flag);
        return 0;
    }

    @Override
    public int setRFRegisterRaw(byte[] tlvObjects) {
        return merge(rfRegisters, tlvObjects);
    }

    @Override
    public int setRFTempRegisterRaw(byte[] tlvObjects) {
        return merge(rfTempRegisters, tlvObjects);
    }

    @Override
    public int getRFTempRegisterValueRaw(byte[] tlvObjects, PosByteArray rspBuf) {
        return select(rfTempRegisters, tlvObjects, rspBuf);
    }

    @Override
    public int setParameters(byte[] tlvObjects, PosByteArray rspBuf) {
        parameters.add(tlvObjects);
        return 0;
    }

    @Override
    public int setProperty(String strName, String strValue) {
        properties.put(strName, strValue);
        return 0;
    }

    @Override
    public int getSystemInfo(byte[] tlvObjects, PosByteArray rspBuf) {
        return select(systemInfo, tlvObjects, rspBuf);
    }

    @Override
    public int setScannerLed(boolean enable) {
        scannerLed = enable;
        return 0;
    }

    @Override
    public int openCashbox() {
        cashboxOpen = true;
        return 0;
    }

    @Override
    public String getSpVersionEx(int fieldsId) {
        return spVersions.get(fieldsId);
    }

    @Override
    public int setParametersEx(int modeId, byte[] data, PosByteArray rspBuf) {
        if (!hasSp(modeId)) {
            return -1;
        }
        spParameters.computeIfAbsent(modeId, id -> new ArrayList<>()).add(data);
        return 0;
    }

    @Override
    public int transmitRawCmdEx(int spId, boolean isAddMsgId, byte[] data, PosByteArray respData) {
        return hasSp(spId) ? fill(respData, data) : -1;
    }

    @Override
    public int getAntennaPerformance(PosByteArray rspBuf) {
        return fill(rspBuf, antennaPerformance);
    }

    @Override
    public int setSpCmdTimeout(int spId, long timeoutMs) {
        if (!hasSp(spId)) {
            return -1;
        }
        spCmdTimeouts.put(spId, timeoutMs);
        return 0;
    }

    @Override
    public int setApplicationScene(int scene) {
        applicationScene = scene;
        return 0;
    }

    @Override
    public int getCurrentApplicationScene() {
        return applicationScene;
    }

    @Override
    public void registerListener(IPosAccessoryListener listener) {
        mListeners.register(listener);
    }

    @Override
    public void unregisterListener(IPosAccessoryListener listener) {
        mListeners.unregister(listener);
    }
}
