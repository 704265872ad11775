package com.pos.service;

import com.pos.sdk.accessory.IPosAccessory;
import com.pos.sdk.accessory.IPosSPUpdate;
import com.pos.sdk.cardreader.IPosCardReaderService;
import com.pos.sdk.servicemanager.IPosServiceManager;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's part, under Robolectric: makes the stand-ins of the terminal's POS services and
 * registers each under its service name, where ServiceManager.getService finds it.
 */
public class PosServices {
    public final PosServiceManagerService serviceManager = new PosServiceManagerService();
    public final PosAccessoryService accessory = new PosAccessoryService(serviceManager);
    public final PosSPUpdateService spUpdate = new PosSPUpdateService();
    public final PosCardReaderService cardReader = new PosCardReaderService();

    public static PosServices register() {
        PosServices services = new PosServices();
        ShadowServiceManager.addBinderService("com.pos.service.servicemanager", IPosServiceManager.class, services.serviceManager);
        ShadowServiceManager.addBinderService("com.pos.service.accessory", IPosAccessory.class, services.accessory);
        ShadowServiceManager.addBinderService("com.pos.service.spupdate", IPosSPUpdate.class, services.spUpdate);
        ShadowServiceManager.addBinderService("com.pos.service.cardreader", IPosCardReaderService.class, services.cardReader);
        return services;
    }
}
