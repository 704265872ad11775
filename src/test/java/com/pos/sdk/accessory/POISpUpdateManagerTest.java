/*
 * Checks the POISpUpdateManager singleton against registered services. Update settings are read
 * back from the fields the service recorded. A firmware update is followed through the events one
 * listener records: "sent/total" progress strings, then success or error. These appear once the
 * main looper is idled. The listener is unregistered after each test so it cannot collect events
 * from the next.
 */
package com.pos.sdk.accessory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pos.service.PosServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POISpUpdateManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final POISpUpdateManager manager = POISpUpdateManager.getDefault();
    private PosServices services;
    private final List<String> events = new ArrayList<>();
    private final POISpUpdateManager.EventListener listener = new POISpUpdateManager.EventListener() {
        @Override
        public void onSuccess(POISpUpdateManager manager, int devId, int what) {
            events.add("success");
        }

        @Override
        public void onError(POISpUpdateManager manager, int devId, int what) {
            events.add("error");
        }

        @Override
        public void onProgressUpdate(POISpUpdateManager manager, String rspBytes) {
            // Progress strings are kept as received so their exact text can be compared.
            events.add(rspBytes);
        }
    };

    @Before
    public void registerServices() {
        services = PosServices.register();
        services.serviceManager.multiUsersCallback = true;
    }

    @After
    public void unregisterListener() {
        manager.unregisterListener(listener);
    }

    @Test
    public void passesTheUpdateSettings() {
        manager.setUpdateMode(2);
        manager.setNeedToVerify(1);
        manager.setReboot(1);
        assertEquals(2, services.spUpdate.updateMode);
        assertEquals(1, services.spUpdate.needToVerify);
        assertEquals(1, services.spUpdate.reboot);
    }

    @Test
    public void updatesFirmwareWithProgress() throws Exception {
        // 1500 bytes is more than one 1024-byte step, so progress must be reported twice.
        byte[] firmware = new byte[1500];
        Arrays.fill(firmware, (byte) 0x5A);
        File file = folder.newFile("sp.bin");
        Files.write(file.toPath(), firmware);
        manager.registerListener(listener);
        manager.updateSpFirmware(file.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        // 1024 bytes are done after the first step, then 1500 after the remaining 476, and only
        // then success. The service must hold the whole file.
        assertEquals(Arrays.asList("1024/1500", "1500/1500", "success"), events);
        assertArrayEquals(firmware, services.spUpdate.firmware);
    }

    @Test
    public void aFirmwarePathThatCannotBeReadGivesOnError() {
        manager.registerListener(listener);
        // The file was never created, so the update must end in a single error with no progress.
        manager.updateSpFirmware(new File(folder.getRoot(), "missing.bin").getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error"), events);
    }

    @Test
    public void aListenerMayUnregisterItselfOnSuccess() throws Exception {
        POISpUpdateManager.EventListener leaving = new POISpUpdateManager.EventListener() {
            @Override
            public void onSuccess(POISpUpdateManager manager, int devId, int what) {
                events.add("success");
                // Here manager is the callback's parameter, the instance that delivered the event.
                manager.unregisterListener(this);
            }

            @Override
            public void onError(POISpUpdateManager manager, int devId, int what) {
            }

            @Override
            public void onProgressUpdate(POISpUpdateManager manager, String rspBytes) {
            }
        };
        manager.registerListener(leaving);
        // An empty file is enough here, since the update is expected to end in success.
        String path = folder.newFile("sp.bin").getPath();
        manager.updateSpFirmware(path);
        shadowOf(Looper.getMainLooper()).idle();
        // This second update runs after the listener removed itself, so it must add nothing, and
        // the list keeps one success.
        manager.updateSpFirmware(path);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success"), events);
    }
}
