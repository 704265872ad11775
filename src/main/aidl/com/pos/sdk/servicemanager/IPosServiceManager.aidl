package com.pos.sdk.servicemanager;

/** The "com.pos.service.servicemanager" service behind POIServiceManager */
interface IPosServiceManager {
    int getNumberOfSp();
    boolean isSupportMultiUsersCallback();
}
