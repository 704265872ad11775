package com.pos.service;

import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Part of the stand-ins of the terminal's POS services: the listeners that a stand-in keeps, once
 * each by their binder, and the events that it sends to all of them.
 */
class Listeners<T extends IInterface> extends RemoteCallbackList<T> {
    interface Event<T> {
        void send(T listener) throws RemoteException;
    }

    void send(Event<T> event) {
        broadcast(listener -> {
            try {
                event.send(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }
}
