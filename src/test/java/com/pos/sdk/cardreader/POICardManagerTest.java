/*
 * Checks POICardManager against a registered card reader service. Supported types come from the
 * service as a bit mask. Each reader getter returns one cached object per type. A reconnect
 * broadcast drops the cache, and an absent service gives no types and no readers. Each test first
 * clears the static instance so the manager is built with that test's application.
 */
package com.pos.sdk.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pos.service.PosServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class POICardManagerTest {
    private PosServices services;
    private POICardManager manager;

    @Before
    public void createManager() throws Exception {
        services = PosServices.register();
        // The singleton outlives a test's application, so each test makes it anew with its own
        Field instance = POICardManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the field null, the next getDefault call builds a new manager.
        instance.set(null, null);
        manager = POICardManager.getDefault(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getsTheSupportedTypes() {
        services.cardReader.supportTypes = POICardManager.CARDREADER_TYPE_ICC | POICardManager.CARDREADER_TYPE_PICC;
        assertSame(manager, POICardManager.getDefault(RuntimeEnvironment.getApplication()));
        // PICC prints as category 8 in PosCardReaderInfoTest, so ICC is 0x02 and 0x02 | 0x08 gives
        // 0x0A.
        assertEquals(0x0A, manager.getSupportTypes());
    }

    @Test
    public void givesOneCachedReaderForEachType() {
        // 0x1FF sets the nine low bits, as many as there are getters below.
        services.cardReader.supportTypes = 0x1FF;
        List<Supplier<Object>> getters = Arrays.asList(manager::getPsamCardReader, manager::getIccCardReader,
                manager::getMemoryCardReader, manager::getPiccCardReader, manager::getMifareCardReader,
                manager::getViccCardReader, manager::getSidCardReader, manager::getMagCardReader,
                manager::getFelicaCardReader);
        for (Supplier<Object> getter : getters) {
            Object reader = getter.get();
            assertNotNull(reader);
            // A second call must return the very same object, so each reader is made once and then
            // reused.
            assertSame(reader, getter.get());
        }
    }

    @Test
    public void aTypeTheServiceLacksGivesNull() {
        services.cardReader.supportTypes = POICardManager.CARDREADER_TYPE_ICC;
        assertNotNull(manager.getIccCardReader());
        // MAG is not in the mask, so its getter gives null.
        assertNull(manager.getMagCardReader());
    }

    @Test
    public void dropsTheReadersOnReconnect() {
        services.cardReader.supportTypes = POICardManager.CARDREADER_TYPE_MAG;
        PosMagCardReader reader = manager.getMagCardReader();
        // The broadcast is delivered on the main looper. After idling, the getter must build a new
        // reader instead of returning the old one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.pos.action.RECONNECT_POS_SERVICE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(manager.getMagCardReader());
        assertNotSame(reader, manager.getMagCardReader());
    }

    @Test
    public void aMissingServiceGivesNoTypesAndNoReader() {
        // Marks the card reader service as absent, so a lookup by that name finds nothing.
        ShadowServiceManager.setServiceAvailability("com.pos.service.cardreader", false);
        assertEquals(0, manager.getSupportTypes());
        assertNull(manager.getIccCardReader());
    }
}
