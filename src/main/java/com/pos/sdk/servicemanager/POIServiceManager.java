/*
 * Forwards each query to the service-manager binder and turns a RemoteException into a fixed
 * fallback value: 0 subsystems, or no multi-listener support. It keeps no state of its own beyond
 * the single instance that getDefault returns.
 */
package com.pos.sdk.servicemanager;

import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * Process-wide singleton that asks the "com.pos.service.servicemanager" service how the terminal
 * is made up.
 */
public class POIServiceManager {
    private static POIServiceManager mInstance = new POIServiceManager();

    private POIServiceManager() {
    }

    public static POIServiceManager getDefault() {
        return mInstance;
    }

    /**
     * The binder is looked up by name on every call rather than cached, so each query goes to
     * whatever service is registered at that moment.
     */
    private IPosServiceManager getService() {
        return IPosServiceManager.Stub.asInterface(ServiceManager.getService("com.pos.service.servicemanager"));
    }

    /**
     * @return the number of subsystems (SP), 0 when the service call fails
     */
    public int getNumberOfSp() {
        try {
            return getService().getNumberOfSp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @return whether the services call back to several listeners, false when the call fails
     */
    public boolean isSupportMultiUsersCallback() {
        try {
            return getService().isSupportMultiUsersCallback();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
