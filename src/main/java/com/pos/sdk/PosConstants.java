package com.pos.sdk;

/**
 * Constants shared by the managers of the SDK.
 */
public class PosConstants {
    /** Debug logging of the managers */
    public static final boolean DEBUG = false;

    /** Version of this SDK, compared by PosUtils.checkVersion with the service's SDK version */
    public static final String SDK_VERSION = "1.0.0";
}
