/*
 * Gets card reader handles from a system card reader service looked up by name, wraps each one in
 * a reader object for its card type, and caches that object until the service reconnects.
 * getDefault builds one shared instance whose constructor clears the cache and registers a
 * receiver for the reconnect broadcast. Each typed getter asks getCardReaderByType for a binder
 * only while its cache field is null, and resetCardReader nulls every field so that the next
 * getter call fetches a fresh binder. The getters and resetCardReader are synchronized on the same
 * instance, so a reset cannot interleave with a getter filling its field.
 */
package com.pos.sdk.cardreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.utils.PosUtils;

public class POICardManager
{
    /****************************Constant definitions************************* ***/
    private static final String TAG = "PosCardReaderManager";
    private static final boolean DEBUG = PosConstants.DEBUG;

    /**
     * Each type constant is a distinct single bit, so several can be OR-ed into one mask, as
     * getSupportTypes returns them; for example ICC plus PICC gives 0x02 | 0x08 = 0x0A. The
     * getters pass one bit at a time to getCardReaderByType.
     */
    public static final int CARDREADER_TYPE_UNKNOW = 0x00;
    public static final int CARDREADER_TYPE_PSAM = 0x01;
    public static final int CARDREADER_TYPE_ICC = 0x02;
    public static final int CARDREADER_TYPE_MEMORY = 0x04;
    public static final int CARDREADER_TYPE_PICC = 0x08;
    public static final int CARDREADER_TYPE_MIFARE = 0x10;
    public static final int CARDREADER_TYPE_VICC = 0x20;
    public static final int CARDREADER_TYPE_SID = 0x40;
    public static final int CARDREADER_TYPE_MAG = 0x80;
    public static final int CARDREADER_TYPE_FELICA = 0x100;

    public static final int CARDREADER_BAUDRATE_9600 = 0x11;
    public static final int CARDREADER_BAUDRATE_19200 = 0x12;
    public static final int CARDREADER_BAUDRATE_38400 = 0x13;

    /*SAM卡槽电压枚举定义*/
    public static final int CARDREADER_VOLTAGE_50V = 0x00;
    public static final int CARDREADER_VOLTAGE_18V = 0x01;
    public static final int CARDREADER_VOLTAGE_33V = 0x02;

    /*SAM卡特殊TLV对应的TAG*/
    public static final int CARDREADER_TLV_TAG_BAUDRATE = 0x41;
    public static final int CARDREADER_TLV_TAG_VOLTAGE = 0x42;
    public static final int CARDREADER_TLV_TAG_WTX = 0x43;

    /*获取应答类型*/
    public static final int CARDREADER_APDU_GET_RSP_TYPE_MANUAL = 0x00;//手动获取应答
    public static final int CARDREADER_APDU_GET_RSP_TYPE_AUTO = 0x01;//自动获取应答
    public static final int CARDREADER_APDU_GET_RSP_TYPE_MANUAL_BY_SDK = 0x02;//手动获取应答——至SDK

    /*
     * piccRemoveCard modes
     */
    public static final int CARDREADER_PICC_REMOVE_MODE_HALT = 0x48;//移卡halt
    public static final int CARDREADER_PICC_REMOVE_MODE_REMOVE = 0x52;//移卡removed
    public static final int CARDREADER_PICC_REMOVE_MODE_EMV = 0x45;
    public static final int CARDREADER_PICC_REMOVE_MODE_STOP = 0x53;//移卡stop

    /*
     * Standard mode definition of card 
     */
    public static final int CARDREADER_PICC_CARD_TYPE_A = 0x01;
    public static final int CARDREADER_PICC_CARD_TYPE_B = 0x02;
    public static final int CARDREADER_PICC_CARD_TYPE_FELICA = 0x03;
    public static final int CARDREADER_PICC_CARD_TYPE_MIFARE = 0x04;
    public static final int CARDREADER_PICC_CARD_TYPE_VICC = 0x05;

    /*
     * Definition of communication rate 
     */
    public static final int CARDREADER_PICC_RATE_106K = 106000;
    public static final int CARDREADER_PICC_RATE_212K = 212000;
    public static final int CARDREADER_PICC_RATE_424K = 424000;
    public static final int CARDREADER_PICC_RATE_848K = 848000;

    /*
     * Frame Size Definition 
     */
    public static final int CARDREADER_PICC_FRAME_MODE_SHORT = 7;
    public static final int CARDREADER_PICC_FRAME_MODE_NORMAL = 9;

    /****************************Variable definitions************************ ****/
    private static POICardManager mInstance;

    /**
     * Cached reader wrappers, one per type constant. Each stays null until its getter gets a
     * non-null binder, and the whole set is cleared together by resetCardReader.
     */
    private PosPsamCardReader mPsamCardReader;
    private PosIccCardReader mIccCardReader;
    private PosMemoryCardReader mMemoryCardReader;
    private PosPiccCardReader mPiccCardReader;
    private PosMifareCardReader mMifareCardReader;
    private PosViccCardReader mViccCardReader;
    private PosSidCardReader mSidCardReader;
    private PosMagCardReader mMagCardReader;
    private PosFelicaCardReader mFelicaCardReader;

    /**
     * Listens only for the reconnect action. Clearing the cache here means readers built on the
     * previous service's binders are dropped, and each typed getter builds a new one on its next
     * call.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (DEBUG) {
                PosLog.d(TAG, "onReceive:: action= " + action);
            }
            if (action.equals("com.pos.action.RECONNECT_POS_SERVICE")) {
                resetCardReader();
            }
        }
    };

    /**
     * Private so that instances come only from getDefault, which keeps the receiver registration
     * to one per process.
     */
    private POICardManager(Context context)
    {
	resetCardReader();
	
	// Registering on the application context ties the receiver to the app's lifetime rather than
	// to the Context the caller passed in, which may be short-lived.
	context.getApplicationContext().registerReceiver(mReceiver, new IntentFilter("com.pos.action.RECONNECT_POS_SERVICE"));
	PosUtils.checkVersion(TAG);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The receiver is registered
     * on the application context of the first call's context, and later contexts are ignored.
     */
    public synchronized static POICardManager getDefault(Context context)
    {
        if (mInstance == null) {
	    mInstance = new POICardManager(context);
	}
        return mInstance;
    }
    
    /**
     * Obtain all supported types
     * 
     * @return Supported type (1:PSAM 2:ICC 4:MEMORY 8: Non-contact type-A/B 16: Non-contact Mifare,32: VICC
     *         256: FELICA) Separated by |
     */
    public int getSupportTypes()
    {
        // Returns 0, meaning no supported type, when the service is missing or the call fails.
        try {
            IPosCardReaderService service = getService();
            if (service != null) {
                return service.getSupportTypes();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Obtain PSAM card reader
     * 
     * @return PsamCardReader for PSAM types
     */
    public synchronized PosPsamCardReader getPsamCardReader()
    {
	// Each typed getter follows the same steps: check the cache, fetch the binder for one type
	// bit, then wrap and store it. When the fetch yields null, the getter logs, leaves the field
	// null and returns null, so the caller must check the result, and the next call tries the
	// service again.
	if (mPsamCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_PSAM);

	    if (cardreader != null) {
		mPsamCardReader = new PosPsamCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getPsamCardReader failed!");
	    }
	}

	return mPsamCardReader;
    }

    /**
     * Obtain ICC card reader
     * 
     * @return mIccCardReader for ICC types
     */
    public synchronized PosIccCardReader getIccCardReader()
    {
	if (mIccCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_ICC);

	    if (cardreader != null) {
		mIccCardReader = new PosIccCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getIccCardReader failed!");
	    }
	}

	return mIccCardReader;
    }


    /**
     * Obtain mMemoryCardReader
     * 
     * @return mMemoryCardReader for MEMORY card types
     */
    public synchronized PosMemoryCardReader getMemoryCardReader()
    {
	if (mMemoryCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_MEMORY);

	    if (cardreader != null) {
		mMemoryCardReader = new PosMemoryCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getMemoryCardReader failed!");
	    }
	}

	return mMemoryCardReader;
    }
    
    /**
     * Obtain mPiccCardReader
     * 
     * @return mPiccCardReader for non-contact types
     */
    public synchronized PosPiccCardReader getPiccCardReader()
    {
	if (mPiccCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_PICC);

	    if (cardreader != null) {
		mPiccCardReader = new PosPiccCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getPiccCardReader failed!");
	    }
	}

	return mPiccCardReader;
    }

    /**
     * Obtain mMifareCardReader
     * 
     * @return mMifareCardReader for non-contact Mifare types
     */
    public synchronized PosMifareCardReader getMifareCardReader()
    {
	if (mMifareCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_MIFARE);

	    if (cardreader != null) {
		mMifareCardReader = new PosMifareCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getMifareCardReader failed!");
	    }
	}

	return mMifareCardReader;
    }
    
    /**
     * Obtain mViccCardReader
     * 
     * @return mViccCardReader for VICC types
     */
    public synchronized PosViccCardReader getViccCardReader()
    {
        // Same lazy fetch and wrap as the other getters, keyed by the VICC bit 0x20.
        if (mViccCardReader == null) {
            IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_VICC);

            if (cardreader != null) {
        	mViccCardReader = new PosViccCardReader(cardreader);
            } else {
                PosLog.e(TAG, "getViccCardReader failed!");
            }
        }

        return mViccCardReader;
    }

    /**
     * Obtain mSidCardReader
     * 
     * @return mSidCardReader for SID card types
     */
    public synchronized PosSidCardReader getSidCardReader()
    {
	if (mSidCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_SID);

	    if (cardreader != null) {
		mSidCardReader = new PosSidCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getSidCardReader failed!");
	    }
	}

	return mSidCardReader;
    }
    
    /**
     * Obtain mMagCardReader
     * 
     * @return mMagCardReader for card types
     */
    public synchronized PosMagCardReader getMagCardReader()
    {
	if (mMagCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_MAG);

	    if (cardreader != null) {
		mMagCardReader = new PosMagCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getMagCardReader failed!");
	    }
	}

	return mMagCardReader;
    }
    
    /**
     * Obtain mFelicaCardReader
     * 
     * @return mFelicaCardReader for card types
     */
    public synchronized PosFelicaCardReader getFelicaCardReader()
    {
	// FELICA is bit 0x100, the only type constant above one byte, so a mask from getSupportTypes
	// needs more than 8 bits to include it.
	if (mFelicaCardReader == null) {
	    IBinder cardreader = getCardReaderByType(CARDREADER_TYPE_FELICA);

	    if (cardreader != null) {
		mFelicaCardReader = new PosFelicaCardReader(cardreader);
	    } else {
		PosLog.e(TAG, "getFelicaCardReader failed!");
	    }
	}

	return mFelicaCardReader;
    }

    /**
     * The service is looked up by name on every call and never cached, so calls made after a
     * service restart reach the new instance. The AIDL asInterface returns null when the lookup
     * finds nothing, which the callers check for.
     */
    private IPosCardReaderService getService()
    {
        return IPosCardReaderService.Stub.asInterface(ServiceManager.getService("com.pos.service.cardreader"));
    }
    
    /**
     * Returns null when the service is missing or the remote call fails, and the getters then
     * leave their cache empty.
     */
    private IBinder getCardReaderByType(int type)
    {
        try {
            IPosCardReaderService service = getService();
            if (service != null) {
                return service.getCardReaderByType(type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	return null;
    }

    /**
     * Only the cached wrappers are cleared, not the singleton itself, so callers holding the
     * POICardManager keep using it. Readers handed out before a reset still hold the old binders.
     */
    private synchronized void resetCardReader()
    {
	mPsamCardReader = null;
	mIccCardReader = null;
	mMemoryCardReader = null;
	mPiccCardReader = null;
	mMifareCardReader = null;
	mViccCardReader = null;
	mSidCardReader = null;
	mMagCardReader = null;
	mFelicaCardReader = null;
    }
}
