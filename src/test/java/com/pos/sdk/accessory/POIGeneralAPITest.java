/*
 * Checks the POIGeneralAPI manager against services registered through PosServices under
 * Robolectric. Each call goes through the manager, and the test checks either the returned value
 * or the state the accessory service recorded. Setup gives the service manager two subsystems and
 * multi-listener callbacks. Teardown drops both recorders so no listener outlives its test.
 * Listener events show up only after the main looper is idled, and RF register inputs are built
 * with PosTlv.
 */
package com.pos.sdk.accessory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.pos.sdk.PosConstants;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.pos.sdk.utils.PosUtils;
import com.pos.service.PosAccessoryService;
import com.pos.service.PosServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POIGeneralAPITest {
    /**
     * Every test gets this same manager from getDefault, which is why the recorders are
     * unregistered after each one.
     */
    private final POIGeneralAPI api = POIGeneralAPI.getDefault();
    private PosServices services;
    private PosAccessoryService accessory;
    private final Recorder first = new Recorder();
    private final Recorder second = new Recorder();

    /** Keeps the events that reach it, as text */
    private static class Recorder implements POIGeneralAPI.EventListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onInfo(POIGeneralAPI manager, int errType, int errCode) {
            events.add("info " + errType + " " + errCode);
        }

        @Override
        public void onError(POIGeneralAPI manager, int errType, int errCode) {
            events.add("error " + errType + " " + errCode);
        }

        @Override
        public void onTransmitRawCmdRet(POIGeneralAPI manager, byte[] arrayByte) {
            // The payload is shown as upper-case hex through PosUtils.bytesToHexString, so a
            // one-byte 0x0A response is recorded as "raw 0A".
            events.add("raw " + PosUtils.bytesToHexString(arrayByte));
        }
    }

    @Before
    public void registerServices() {
        // Fresh services for each test. Two subsystems and multi-user callbacks are the starting
        // point, and single tests change them before calling the manager.
        services = PosServices.register();
        services.serviceManager.numberOfSp = 2;
        services.serviceManager.multiUsersCallback = true;
        accessory = services.accessory;
    }

    @After
    public void unregisterListeners() {
        // Runs after every test, whether or not it registered the recorders, so no listener stays
        // attached to the shared manager.
        api.unregisterListener(first);
        api.unregisterListener(second);
    }

    @Test
    public void setsAndGetsTheDateTime() {
        byte[] time = {0x26, 0x12, 0x15, 0x08, 0x30, 0x00};
        // The bytes go through unchanged, so what setDateTime stores is what getDateTime returns.
        api.setDateTime(time);
        assertArrayEquals(time, api.getDateTime());
    }

    @Test
    public void getsVersionsAndChecksTheSdkVersion() {
        accessory.versions.put(POIGeneralAPI.VERSION_TYPE_SP, "SP 2.1");
        accessory.versions.put(POIGeneralAPI.VERSION_TYPE_AP, "AP 3.0");
        accessory.versions.put(POIGeneralAPI.VERSION_TYPE_SDK, "0.9");
        accessory.versions.put(POIGeneralAPI.VERSION_TYPE_PSN, "PSN-77");
        accessory.spVersions.put(1, "SP1 4.2");
        // The test expects this request to log an error under the POIGeneralAPI tag, because the
        // service reports SDK version "0.9" and PosConstants.SDK_VERSION is "1.0.0".
        assertEquals("SP 2.1", api.getSpVersion());
        assertTrue(ShadowLog.getLogsForTag("POIGeneralAPI").stream().anyMatch(log -> log.type == Log.ERROR));
        assertEquals("AP 3.0", api.getApVersion());
        assertEquals("0.9", api.getSdkVersion());
        assertEquals("PSN-77", api.getVersion(POIGeneralAPI.VERSION_TYPE_PSN));
        assertEquals("SP1 4.2", api.getSpVersionEx(1));

        ShadowLog.clear();
        // With equal versions the same request must log nothing under that tag.
        accessory.versions.put(POIGeneralAPI.VERSION_TYPE_SDK, PosConstants.SDK_VERSION);
        api.getSpVersion();
        assertTrue(ShadowLog.getLogsForTag("POIGeneralAPI").isEmpty());
    }

    @Test
    public void setsLeds() {
        api.setLed(POIGeneralAPI.LED_RED, true);
        api.setLed(POIGeneralAPI.LED_BLUE, false);
        api.setLedFlash(POIGeneralAPI.LED_GREEN, 300, 700);
        assertTrue(accessory.leds.get(POIGeneralAPI.LED_RED));
        assertFalse(accessory.leds.get(POIGeneralAPI.LED_BLUE));
        // A flashing LED keeps its two times as a pair, in the order passed: 300, then 700.
        assertArrayEquals(new int[]{300, 700}, accessory.ledFlashes.get(POIGeneralAPI.LED_GREEN));
    }

    @Test
    public void setsTheBeeper() {
        // On/off, frequency and duration, as beepFreqHz and beepMilliseconds read back: 2700 Hz
        // for 150 ms.
        api.setBeep(true, 2700, 150);
        assertTrue(accessory.beepOn);
        assertEquals(2700, accessory.beepFreqHz);
        assertEquals(150, accessory.beepMilliseconds);
    }

    @Test
    public void transmitsRawCommands() {
        byte[] cmd = {0x1B, 0x40, 0x01};
        PosByteArray rsp = new PosByteArray();
        // With true, the response is written into the caller's holder. The service here echoes the
        // command, so the three sent bytes come back.
        assertEquals(0, api.transmitRawCmd(true, cmd, rsp));
        assertArrayEquals(cmd, rsp.buffer);
        PosByteArray rspEx = new PosByteArray();
        // The Ex form names a subsystem. For id 1, len is set to the 3 echoed bytes.
        assertEquals(0, api.transmitRawCmdEx(1, false, cmd, rspEx));
        assertEquals(3, rspEx.len);
        // The test expects -1 for subsystem 2, while setup registered two subsystems.
        assertEquals(-1, api.transmitRawCmdEx(2, false, cmd, rspEx));
        PosByteArray rspI2c = new PosByteArray();
        assertEquals(0, api.switchI2CInteractive(new byte[]{0x55}, rspI2c));
        assertArrayEquals(new byte[]{0x55}, rspI2c.buffer);
    }

    @Test
    public void setsAndReadsRfRegisters() {
        // The TYPE_A object carries the two bytes 0x10 and 0x7F, and the gain object carries the
        // single byte 9. The list is therefore (2+2) + (2+1) = 7 bytes.
        byte[] typeA = PosTlv.constructTlvObject(POIGeneralAPI.RF_REGISTER_TYPE_A, new byte[]{0x10, 0x7F});
        byte[] gain = PosTlv.constructTlvObject(POIGeneralAPI.RF_REGISTER_TYPE_B_ANTENNA_GAIN, (byte) 9);
        byte[] list = concat(typeA, gain);
        assertEquals(0, api.setRFRegisterRaw(list));
        PosByteArray rsp = new PosByteArray();
        // An empty request asks for every register, and the reply must be the list that was set,
        // with its objects in the same order.
        assertEquals(0, api.getRFRegister(new byte[0], rsp));
        assertArrayEquals(list, rsp.buffer);
        // The TYPE_A lookup by address 0x10 is expected to give 0x7F. The gain object has one
        // value byte and is looked up with address 0.
        assertEquals(0x7F, api.getRFRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_A, 0x10));
        assertEquals(9, api.getRFRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_B_ANTENNA_GAIN, 0));
    }

    @Test
    public void setsAndReadsTemporaryRfRegisters() {
        // Temporary registers take tag, address and value as separate ints, and 0xC8 must read
        // back as 200, not as a negative byte.
        assertEquals(0, api.setRFTempRegister(POIGeneralAPI.RF_REGISTER_TYPE_A_SENSITIVITY, 0, 0xC8));
        assertEquals(0xC8, api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_A_SENSITIVITY, 0));

        byte[] digital = PosTlv.constructTlvObject(POIGeneralAPI.RF_REGISTER_DIGITAL_TEST, (byte) 1);
        // The raw forms take and return whole TLV lists, and a query with the same object returns
        // it byte for byte.
        assertEquals(0, api.setRFTempRegisterRaw(digital));
        PosByteArray rsp = new PosByteArray();
        assertEquals(0, api.getRFTempRegisterValueRaw(digital, rsp));
        assertArrayEquals(digital, rsp.buffer);
    }

    @Test
    public void readsTypedTemporaryRfValuesOfEachSize() {
        // The same address under two tags, and two addresses under one tag, must stay apart. The
        // reads below get 0x05 and 0xE0 for TYPE_B and 0x33 for TYPE_A.
        api.setRFTempRegister(POIGeneralAPI.RF_REGISTER_TYPE_B, 0x21, 0x05);
        api.setRFTempRegister(POIGeneralAPI.RF_REGISTER_TYPE_B, 0x22, 0xE0);
        api.setRFTempRegister(POIGeneralAPI.RF_REGISTER_TYPE_A, 0x21, 0x33);
        // 0x12345 and 70000 both exceed 65535, so these values only survive the round trip if they
        // are kept in four bytes.
        api.setRFTempRegister(POIGeneralAPI.RF_REGISTER_CACHE_BUF_SIZE, 0, 0x12345);
        api.setRFTempRegister(POIGeneralAPI.RF_REGISTER_TYPE_ISO15693, 0, 70000);
        // The short overload builds {tag, 2, 0x01, 0x02}, a big-endian two-byte value.
        api.setRFTempRegisterRaw(PosTlv.constructTlvObject(POIGeneralAPI.RF_REGISTER_ADDR, (short) 0x0102));

        assertEquals(0x05, api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_B, 0x21));
        // 0xE0 must come back as 224, so a one-byte value is read without sign extension.
        assertEquals(0xE0, api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_B, 0x22));
        assertEquals(0x33, api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_A, 0x21));
        assertEquals(0x12345, api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_CACHE_BUF_SIZE, 0));
        assertEquals(70000, api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_ISO15693, 0));
        // The two-byte value 0x01 0x02 reads back as 0x0102, which is 258.
        assertEquals(0x0102, api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_ADDR, 0));
    }

    @Test
    public void getsAntennaPerformance() {
        accessory.antennaPerformance = new byte[]{0x01, 0x5A};
        PosByteArray rsp = new PosByteArray();
        assertEquals(0, api.getAntennaPerformance(rsp));
        assertArrayEquals(new byte[]{0x01, 0x5A}, rsp.buffer);
    }

    @Test
    public void getsAttackedLogs() {
        accessory.attackedLogs = new byte[]{0x02, 0x11, 0x22};
        PosByteArray rsp = new PosByteArray();
        // An empty request returns every stored log byte, with len set to their count, 3.
        assertEquals(0, api.getAttackedLogs(new byte[0], rsp));
        assertArrayEquals(new byte[]{0x02, 0x11, 0x22}, rsp.buffer);
        assertEquals(3, rsp.len);
    }

    @Test
    public void setsGetsAndClearsFactoryFlags() {
        // Flags are kept per number: setting 3 makes getFactoryFlag(3) return 1 while 4 stays 0,
        // and clearing 3 brings it back to 0.
        assertEquals(0, api.setFactoryFlag(3));
        assertEquals(1, api.getFactoryFlag(3));
        assertEquals(0, api.getFactoryFlag(4));
        assertEquals(0, api.clearFactoryFlag(3));
        assertEquals(0, api.getFactoryFlag(3));
    }

    @Test
    public void setsParametersAndProperties() {
        byte[] tlv = PosTlv.constructTlvObject(0x20, (byte) 1);
        // Each call is recorded in order, so the first parameter list sent sits at index 0.
        assertEquals(0, api.setParameters(tlv, new PosByteArray()));
        assertArrayEquals(tlv, accessory.parameters.get(0));
        // Unlike getSystemInfo, this call is expected to accept a null response holder and still
        // return 0.
        assertEquals(0, api.setParametersEx(1, tlv, null));
        assertArrayEquals(tlv, accessory.spParameters.get(1).get(0));
        assertEquals(0, api.setProperty("persist.pos.mode", "kiosk"));
        assertEquals("kiosk", accessory.properties.get("persist.pos.mode"));
    }

    @Test
    public void getsSystemInformation() {
        accessory.systemInfo.put(0xA0, new byte[]{0x01});
        accessory.systemInfo.put(POIGeneralAPI.SYSTEM_INFO_TAG_BATTERY_VOLTAGE, new byte[]{0x0F, (byte) 0xA0});
        PosByteArray voltage = new PosByteArray();
        assertEquals(0, api.getSystemInfo(POIGeneralAPI.SYSTEM_INFO_TAG_BATTERY_VOLTAGE, voltage));
        assertArrayEquals(new byte[]{0x0F, (byte) 0xA0}, voltage.buffer);
        assertEquals(2, voltage.len);
        PosByteArray all = new PosByteArray();
        // An empty tag list asks for everything. The 7 matches both entries as tag-length-value
        // objects: (2+1) + (2+2).
        assertEquals(0, api.getSystemInfo(new byte[0], all));
        assertEquals(7, all.len);
    }

    @Test
    public void getSystemInfoRejectsNullAndLeavesAnAbsentTagEmpty() {
        accessory.systemInfo.put(0xA0, new byte[]{0x01});
        // A null holder is rejected with -1. An absent tag still returns 0 and leaves the holder
        // at null and 0.
        assertEquals(-1, api.getSystemInfo(POIGeneralAPI.SYSTEM_INFO_TAG_BATTERY_VOLTAGE, null));
        PosByteArray rsp = new PosByteArray();
        assertEquals(0, api.getSystemInfo(POIGeneralAPI.SYSTEM_INFO_TAG_BATTERY_VOLTAGE, rsp));
        assertNull(rsp.buffer);
        assertEquals(0, rsp.len);
    }

    @Test
    public void switchesTheScannerLed() {
        // Without an id the switch sets the scanner LED state directly. With id 1 it goes out as
        // parameters to subsystem 1.
        assertEquals(0, api.setScannerLed(true));
        assertTrue(accessory.scannerLed);
        assertEquals(0, api.setScannerLed(1, true));
        assertEquals(0, api.setScannerLed(1, false));
        List<byte[]> sent = accessory.spParameters.get(1);
        // Each switch is one three-byte parameter whose last byte is 1 for on and 0 for off, kept
        // in the order sent.
        assertArrayEquals(new byte[]{(byte) 143, 1, 1}, sent.get(0));
        assertArrayEquals(new byte[]{(byte) 143, 1, 0}, sent.get(1));
    }

    @Test
    public void opensTheCashboxInTwoSteps() {
        assertEquals(0, api.openCashbox());
        assertTrue(accessory.cashboxOpen);
        // Robolectric's clock only moves when code sleeps or the test advances it, so the uptime
        // difference measures the pause between the two steps.
        long start = SystemClock.uptimeMillis();
        assertEquals(0, api.openCashbox(1));
        assertTrue(SystemClock.uptimeMillis() - start >= 500);
        List<byte[]> sent = accessory.spParameters.get(1);
        // Both steps share their first three bytes, and the last byte goes from 0 to 1. The second
        // step is sent only after at least 500 ms.
        assertArrayEquals(new byte[]{(byte) 143, 2, 0, 0}, sent.get(0));
        assertArrayEquals(new byte[]{(byte) 143, 2, 0, 1}, sent.get(1));
    }

    @Test
    public void openCashboxStopsAfterAFailedFirstStep() {
        long start = SystemClock.uptimeMillis();
        // Subsystem 7 fails, and an unchanged uptime shows that the pause before the second step
        // never ran.
        assertEquals(-1, api.openCashbox(7));
        assertEquals(start, SystemClock.uptimeMillis());
    }

    @Test
    public void setsSubsystemCommandTimeouts() {
        assertEquals(0, api.setSpCmdTimeout(3000L));
        // Without an id, the timeout is recorded for subsystem 1.
        assertEquals(Long.valueOf(3000), accessory.spCmdTimeouts.get(1));
        assertEquals(0, api.setSpCmdTimeout(0, 800L));
        assertEquals(Long.valueOf(800), accessory.spCmdTimeouts.get(0));
        assertEquals(-1, api.setSpCmdTimeout(2, 800L));
    }

    @Test
    public void setsAndGetsTheApplicationScene() {
        assertEquals(0, api.setApplicationScene(POIGeneralAPI.PAYMENT_APPLICATION_SCENE_ENCRYPTED));
        assertEquals(POIGeneralAPI.PAYMENT_APPLICATION_SCENE_ENCRYPTED, api.getCurrentApplicationScene());
    }

    @Test
    public void deliversEventsToEveryListener() {
        api.registerListener(first);
        api.registerListener(second);
        // Two events come from the service. The raw command, sent with false as its first
        // argument, is expected to reach the listeners as the third.
        accessory.raiseInfo(1, 2);
        accessory.raiseError(3, 4);
        api.transmitRawCmd(false, new byte[]{0x0A}, new PosByteArray());
        // Nothing is delivered until the main looper runs. Both recorders must then hold the same
        // three events in order.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = Arrays.asList("info 1 2", "error 3 4", "raw 0A");
        assertEquals(expected, first.events);
        assertEquals(expected, second.events);
    }

    @Test
    public void keepsOnlyTheNewestListenerWithoutMultiUserCallbacks() {
        // With multi-user callbacks off, registering second replaces first instead of joining it.
        services.serviceManager.multiUsersCallback = false;
        api.registerListener(first);
        api.registerListener(second);
        accessory.raiseInfo(5, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.events.isEmpty());
        assertEquals(Arrays.asList("info 5 6"), second.events);

        api.unregisterListener(second);
        accessory.raiseInfo(7, 8);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the newest listener is removed, new events no longer reach it, and its count stays
        // at 1.
        assertEquals(1, second.events.size());
    }

    @Test
    public void aListenerThatUnregistersItselfLeavesTheOthersTheEvent() {
        Recorder leaving = new Recorder() {
            @Override
            public void onInfo(POIGeneralAPI manager, int errType, int errCode) {
                super.onInfo(manager, errType, errCode);
                // Removes itself during delivery of the very event it is handling.
                api.unregisterListener(this);
            }
        };
        api.registerListener(leaving);
        api.registerListener(first);
        accessory.raiseInfo(1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Both must have the event, so a removal mid-delivery must not make the manager skip the
        // listener registered after it.
        assertEquals(Arrays.asList("info 1 2"), leaving.events);
        assertEquals(Arrays.asList("info 1 2"), first.events);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // Copies a into an array long enough for both, then appends b after it.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
