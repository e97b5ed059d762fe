/*
 * Runs one status query off the main thread. Inside a lock shared with its caller it opens the
 * port, reads the status and then tries to release the port. It then posts the result to the
 * callback on the main looper. Holding the lock keeps this query from overlapping any other thread
 * locked on the same object.
 */
package com.alvolio.pos.printing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Thread that opens the port, reads the printer status and reports it on the main thread; the
 * status is null when the port could not be opened or read.
 */
class RetrieveStatusThread extends Thread {
    private final Object mLock;
    private final String mPortName;
    private final String mPortSettings;
    private final int mTimeout;
    private final Context mContext;
    private final Communication.StatusCallback mCallback;

    RetrieveStatusThread(Object lock, String portName, String portSettings, int timeout, Context context, Communication.StatusCallback callback) {
        mLock = lock;
        mPortName = portName;
        mPortSettings = portSettings;
        mTimeout = timeout;
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void run() {
        StarPrinterStatus status = null;

        synchronized (mLock) {
            StarIOPort port = null;
            try {
                port = StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext);
                status = port.retreiveStatus();
            } catch (StarIOPortException e) {
                status = null;
            }
            // Release is attempted even when getPort failed and port is still null; any error from
            // it is ignored, so the callback still fires.
            try {
                StarIOPort.releasePort(port);
            } catch (StarIOPortException e) {
            }
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final StarPrinterStatus finalStatus = status;
        if (mCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onStatus(finalStatus);
                }
            });
        }
    }
}
