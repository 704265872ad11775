package com.pos.service;

import com.pos.sdk.accessory.IPosSPUpdate;
import com.pos.sdk.accessory.IPosSPUpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the terminal's "com.pos.service.spupdate" service: keeps its settings, and takes a
 * firmware file as the subsystem would, reporting to its listeners how much of it it has read.
 */
public class PosSPUpdateService extends IPosSPUpdate.Stub {
    public int updateMode;
    public int needToVerify;
    public int reboot;
    /** The firmware that the last successful update read */
    public byte[] firmware;
    private final Listeners<IPosSPUpdateListener> mListeners = new Listeners<>();

    @Override
    public void setUpdateMode(int mode) {
        updateMode = mode;
    }

    @Override
    public void setNeedToVerify(int needToVerify) {
        this.needToVerify = needToVerify;
    }

    @Override
    public void setReboot(int reboot) {
        this.reboot = reboot;
    }

    /**
     * Reads the file in blocks; each block gives onProgressUpdate("read/total"), the end onSuccess
     * and a file that can't be read onError.
     */
    @Override
    public void updateSpFirmware(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] block = new byte[1024];
            int count;
            while ((count = in.read(block)) > 0) {
                read.write(block, 0, count);
                String progress = read.size() + "/" + file.length();
                mListeners.send(listener -> listener.onProgressUpdate(progress));
            }
            firmware = read.toByteArray();
            mListeners.send(listener -> listener.onSuccess(0, 0));
        } catch (IOException e) {
            mListeners.send(listener -> listener.onError(0, -1));
        }
    }

    @Override
    public void registerListener(IPosSPUpdateListener listener) {
        mListeners.register(listener);
    }

    @Override
    public void unregisterListener(IPosSPUpdateListener listener) {
        mListeners.unregister(listener);
    }
}
