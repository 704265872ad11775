package com.pos.service;

import com.pos.sdk.servicemanager.IPosServiceManager;

/**
 * Stand-in for the terminal's "com.pos.service.servicemanager" service: gives back the number of
 * subsystems and whether it calls back to several users, both set by its host.
 */
public class PosServiceManagerService extends IPosServiceManager.Stub {
    public int numberOfSp;
    public boolean multiUsersCallback;

    @Override
    public int getNumberOfSp() {
        return numberOfSp;
    }

    @Override
    public boolean isSupportMultiUsersCallback() {
        return multiUsersCallback;
    }
}
