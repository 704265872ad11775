package com.pos.sdk.accessory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.servicemanager.POIServiceManager;

import java.util.ArrayList;

/**
 * Process-wide singleton. Each call is forwarded to the "com.pos.service.spupdate" service, and
 * one binder listener fans results out to the local listeners on a Handler thread.
 */
public class POISpUpdateManager
{
	/****************************Constant definitions************************* ***/
    private static final String TAG = "POISpUpdateManager";
    private static final boolean DEBUG = PosConstants.DEBUG;

    private static final int UPDATE_MSG_ONSUCCESS = 1;
    private static final int UPDATE_MSG_ONERROR = 2;
    private static final int UPDATE_MSG_ONPROGRESS_UPDATE = 3;

    /****************************Variable definitions************************ ****/
    private static POISpUpdateManager mInstance = new POISpUpdateManager();
    private EventHandler mEventHandler;
    private ArrayList<EventListener> mListeners = new ArrayList<EventListener>();
    private PosSPUpdateListener mSPUpdateListener;
    
    private POISpUpdateManager()
    {
	Looper looper;
	// The Handler binds to the looper of the thread that loads this class, or else to the main
	// looper. With neither, mEventHandler stays null and service callbacks are silently dropped.
	if ((looper = Looper.myLooper()) != null) {
	    mEventHandler = new EventHandler(this, looper);
	} else if ((looper = Looper.getMainLooper()) != null) {
	    mEventHandler = new EventHandler(this, looper);
	} else {
	    mEventHandler = null;
	}

	mSPUpdateListener = new PosSPUpdateListener();
    }

    public static POISpUpdateManager getDefault()
    {
	return mInstance;
    }
    
    /**
     * Looked up on every call, so a restarted service is picked up without caching a stale binder.
     */
    private IPosSPUpdate getService()
    {
	return IPosSPUpdate.Stub.asInterface(ServiceManager.getService("com.pos.service.spupdate"));
    }

    /**
     * Set update mode
     *
     * @param mode update mode passed to the service
     */
    public void setUpdateMode(int mode)
    {
        // A RemoteException is only printed, and the caller gets no sign that the mode was not
        // applied.
        try {
            getService().setUpdateMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set sp verify mode before updating(need or not need)
     *
     * @param needToVerify verify flag passed to the service
     */
    public void setNeedToVerify(int needToVerify)
    {
        try {
            getService().setNeedToVerify(needToVerify);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set  sp reboot(need or not need) after updating finished
     *
     * @param reboot reboot flag passed to the service
     */
    public void setReboot(int reboot)
    {
        try {
            getService().setReboot(reboot);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Dedicated to issuing firmware upgrade commands
     * 
     * @param path Absolute path of the upgrade firmware file
     */
    public void updateSpFirmware(String path)
    {
        try {
            getService().updateSpFirmware(path);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * Callback interface for listening to device upgrade progress and results
     *
     */
    public interface EventListener
    {
	public void onSuccess(POISpUpdateManager manager, int devId, int what);

	public void onError(POISpUpdateManager manager, int devId, int what);

	public void onProgressUpdate(POISpUpdateManager manager, String rspBytes);
    }

    /**
     * Register a listener for listening device upgrade progress and results.
     * Add listeners using a List.
     * Make sure all listeners have been removed using unregisterListener when the listener is destroyed。
     * 
     * @param listener Callback interface,which specified by the EventListener
     */
    public void registerListener(EventListener listener)
    {
	synchronized (mListeners) {
	    if (DEBUG) {
		PosLog.d(TAG, "registerListener listener= " + listener);
	    }

	    if (listener == null || mListeners.contains(listener)) {
		return;
	    }

	    // If the service cannot call back to several users, only the most recently registered
	    // listener is kept.
	    if (!POIServiceManager.getDefault().isSupportMultiUsersCallback()) {
		mListeners.clear();
	    }

	    mListeners.add(listener);
	    // Only the first local listener registers the shared binder stub with the service. After
	    // the clear above the size is 1 again, so the stub is registered again. A failed
	    // registration drops the listener, so that the next one tries again.
	    if (mListeners.size() == 1) {
	        try {
		    getService().registerListener(mSPUpdateListener);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	            mListeners.remove(listener);
	        }
	    }
	}
    }

    /**
     * Unregister a listener for listening device upgrade progress and results.
     * 
     * @param listener Callback interface,which specified by the EventListener
     */
    public void unregisterListener(EventListener listener)
    {
	if (DEBUG) {
	    PosLog.d(TAG, "unregisterListener listener= " + listener);
	}

	synchronized (mListeners) {
	    mListeners.remove(listener);
	    // The binder stub is unregistered once no local listener remains. This also happens when
	    // removing an unknown listener from an already empty list.
	    if (mListeners.size() == 0) {
	        try {
		    getService().unregisterListener(mSPUpdateListener);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    }
	}
    }

    /**
     * Delivers service events on the looper thread. The list lock is held for the whole loop, so
     * register and unregister calls from other threads wait until delivery ends.
     */
    private class EventHandler extends Handler
    {
        private POISpUpdateManager mAccessoryManager;

        public EventHandler(POISpUpdateManager theMgr, Looper looper)
	{
	    super(looper);
	    mAccessoryManager = theMgr;
	}

	@Override
	public void handleMessage(Message msg)
	{
	    switch (msg.what) {
	    case UPDATE_MSG_ONSUCCESS: {
		synchronized (mListeners) {
		    for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
			// Each listener's exception is caught and logged, so one failing listener does not
			// stop delivery to the rest.
			try {
			    if (DEBUG) {
				PosLog.d(TAG, "onInfo listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
			    }
			    
			    listener.onSuccess(mAccessoryManager, msg.arg1, msg.arg2);
			} catch (Exception ex) {
			    PosLog.e(TAG, "Listener for onInfo failed", ex);
			}
		    }
		}
		break;
	    }
	    case UPDATE_MSG_ONERROR: {
		synchronized (mListeners) {
		    for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
			try {
			    if (DEBUG) {
				PosLog.d(TAG, "onError listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
			    }
			    
			    listener.onError(mAccessoryManager, msg.arg1, msg.arg2);
			} catch (Exception ex) {
			    PosLog.e(TAG, "Listener for onError failed", ex);
			}
		    }
		}
		break;
	    }
	    case UPDATE_MSG_ONPROGRESS_UPDATE: {
		synchronized (mListeners) {
		    for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
			try {
			    if (DEBUG) {
				PosLog.d(TAG, "onTransmitRawCmdRet listener= " + listener);
			    }
	
			    listener.onProgressUpdate(mAccessoryManager, (String)msg.obj);
			} catch (Exception ex) {
			    PosLog.e(TAG, "Listener for onTransmitRawCmdRet failed", ex);
			}
		    }
		}
		break;
	    }
	    default:
		break;
	    }
	}
    }

    /**
     * Runs on binder threads, so it only posts messages and leaves listener calls to EventHandler.
     */
    private class PosSPUpdateListener extends IPosSPUpdateListener.Stub
    {
	@Override
        public void onProgressUpdate(String rspBytes)
	    throws RemoteException
	{
	    if (mEventHandler != null) {
                Message message = new Message();
		message.what = UPDATE_MSG_ONPROGRESS_UPDATE;
		message.obj = rspBytes;
		mEventHandler.sendMessage(message);
	    }
	}

	@Override
	public void onSuccess(int devId, int what)
	    throws RemoteException
	{
	    if (mEventHandler != null) {
		mEventHandler.sendMessage(mEventHandler.obtainMessage(UPDATE_MSG_ONSUCCESS, devId, what));
	    }
	}

	@Override
	public void onError(int devId, int what)
	{
	    if (mEventHandler != null) {
	        mEventHandler.sendMessage(mEventHandler.obtainMessage(UPDATE_MSG_ONERROR, devId, what));
	    }
	}
    }
}
