package com.pos.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pos.sdk.accessory.POIGeneralAPI;
import com.pos.sdk.accessory.POISpUpdateManager;
import com.pos.sdk.cardreader.POICardManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;
import com.pos.service.PosServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The SDK used as a POS app uses it, on the stand-ins of the terminal's services, under
 * Robolectric as the host. Not part of the test run: mvn test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        PosServices services = PosServices.register();
        services.serviceManager.numberOfSp = 2;
        services.serviceManager.multiUsersCallback = true;
        services.accessory.versions.put(POIGeneralAPI.VERSION_TYPE_SP, "SP 2.1");
        services.accessory.versions.put(POIGeneralAPI.VERSION_TYPE_SDK, "1.0.0");
        services.cardReader.supportTypes = POICardManager.CARDREADER_TYPE_ICC | POICardManager.CARDREADER_TYPE_PICC;

        POIGeneralAPI api = POIGeneralAPI.getDefault();
        System.out.println("SP version: " + api.getSpVersion() + ", SDK version: " + api.getSdkVersion());
        api.setLed(POIGeneralAPI.LED_GREEN, true);
        System.out.println("green LED on: " + services.accessory.leds.get(POIGeneralAPI.LED_GREEN));
        api.setRFTempRegister(POIGeneralAPI.RF_REGISTER_TYPE_A, 0x12, 0x3F);
        System.out.println("temporary RF register TYPE_A at 0x12: 0x"
                + Integer.toHexString(api.getRFTempRegisterValue(POIGeneralAPI.RF_REGISTER_TYPE_A, 0x12)));

        api.registerListener(new POIGeneralAPI.EventListener() {
            @Override
            public void onInfo(POIGeneralAPI manager, int errType, int errCode) {
            }

            @Override
            public void onError(POIGeneralAPI manager, int errType, int errCode) {
            }

            @Override
            public void onTransmitRawCmdRet(POIGeneralAPI manager, byte[] arrayByte) {
                System.out.println("listener got the raw command's answer: " + PosUtils.bytesToHexString(arrayByte));
            }
        });
        PosByteArray rsp = new PosByteArray();
        int ret = api.transmitRawCmd(true, new byte[]{0x1B, 0x40}, rsp);
        System.out.println("raw command: " + ret + ", answer " + PosUtils.bytesToHexString(rsp.buffer));
        // Runs what is queued on the main looper, so any listener callbacks posted there print
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("cash box of subsystem 1 opened: " + api.openCashbox(1));

        POICardManager cards = POICardManager.getDefault(RuntimeEnvironment.getApplication());
        System.out.println("card types: 0x" + Integer.toHexString(cards.getSupportTypes())
                + ", ICC reader: " + cards.getIccCardReader());

        File firmware = File.createTempFile("firmware", ".bin");
        Files.write(firmware.toPath(), new byte[3000]);
        POISpUpdateManager update = POISpUpdateManager.getDefault();
        update.registerListener(new POISpUpdateManager.EventListener() {
            @Override
            public void onSuccess(POISpUpdateManager manager, int devId, int what) {
                System.out.println("firmware update done");
            }

            @Override
            public void onError(POISpUpdateManager manager, int devId, int what) {
                System.out.println("firmware update failed: " + what);
            }

            @Override
            public void onProgressUpdate(POISpUpdateManager manager, String rspBytes) {
                System.out.println("firmware update progress: " + rspBytes);
            }
        });
        update.updateSpFirmware(firmware.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        firmware.delete();
    }
}
