/*
 * Sends one command block to a Star printer under a lock shared with its caller, with a status
 * check before and after the write. The result is advanced step by step, so when a
 * StarIOPortException escapes, result names the stage that failed and code holds the exception's
 * error code. A port opened here by name is released at the end, a port passed in is left open,
 * and the outcome is posted once to the callback on the main looper.
 */
package com.alvolio.pos.printing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Thread that checks the printer, sends the commands, checks the printer again and reports the
 * result on the main thread.
 */
class SendCommandThread extends Thread {
    private final Object mLock;
    private final byte[] mCommands;
    private StarIOPort mPort;
    /**
     * Stays null for the opened-port constructor; run uses it to tell whether this thread owns the
     * port and must release it.
     */
    private String mPortName = null;
    private String mPortSettings;
    private int mTimeout;
    private Context mContext;
    private final Communication.SendCallback mCallback;

    /**
     * Constructor for an already opened port, which stays open.
     */
    SendCommandThread(Object lock, byte[] commands, StarIOPort port, int callbackWhat, Communication.SendCallback callback) {
        mLock = lock;
        mCommands = commands;
        mPort = port;
        mCallback = callback;
    }

    /**
     * Constructor to get port by itself; the port is released when the thread ends.
     */
    SendCommandThread(Object lock, byte[] commands, String portName, String portSettings, int timeout, int callbackWhat, Context context, Communication.SendCallback callback) {
        mLock = lock;
        mCommands = commands;
        mPortName = portName;
        mPortSettings = portSettings;
        mTimeout = timeout;
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void run() {
        // Starts as ErrorOpenPort with code -1, which is what gets reported when neither a port
        // nor a port name was given, or when getPort throws.
        Communication.Result result = Communication.Result.ErrorOpenPort;
        int code = -1;

        synchronized (mLock) {
            try {
                if (mPort == null) {
                    if (mPortName == null) {
                        resultSendCallback(result, code, mCallback);
                        return;
                    }
                    mPort = StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext);
                }

                result = Communication.Result.ErrorBeginCheckedBlock;
                StarPrinterStatus status = mPort.retreiveStatus();
                // An empty raw status means nothing was read back, so it is treated as a
                // communication failure under ErrorBeginCheckedBlock.
                if (status.rawLength == 0) {
                    throw new StarIOPortException("Unable to communicate with printer.");
                }
                if (status.offline) {
                    throw new StarIOPortException("Printer is offline.");
                }

                result = Communication.Result.ErrorWritePort;
                mPort.writePort(mCommands, 0, mCommands.length);

                // Second check after the write: a printer that went offline while printing gives
                // ErrorEndCheckedBlock even though the bytes were written.
                result = Communication.Result.ErrorEndCheckedBlock;
                status = mPort.retreiveStatus();
                if (status.rawLength == 0 || status.offline) {
                    throw new StarIOPortException("Printer is offline.");
                }

                result = Communication.Result.Success;
                code = 0;
            } catch (StarIOPortException e) {
                code = e.getErrorCode();
            }

            // Only a port this thread opened by name is released and cleared; a port supplied from
            // outside stays with its owner.
            if (mPort != null && mPortName != null) {
                try {
                    StarIOPort.releasePort(mPort);
                } catch (StarIOPortException e) {
                }
                mPort = null;
            }

            resultSendCallback(result, code, mCallback);
        }
    }

    private static void resultSendCallback(final Communication.Result result, final int code, final Communication.SendCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(new Communication.CommunicationResult(result, code));
                }
            });
        }
    }
}
