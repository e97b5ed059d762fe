/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

/** A printer link: bytes are buffered by {@link #write} and sent by {@link #send}. */
public abstract class DeviceConnection {
    protected transient OutputStream outputStream;
    protected byte[] data;

    public DeviceConnection() {
        this.data = new byte[0];
    }

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract DeviceConnection disconnect();

    /** Forgets the buffer and the stream and closes the link, if any. */
    protected void release(java.io.Closeable link) {
        data = new byte[0];
        outputStream = null;
        if (link != null) {
            try {
                link.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isConnected() {
        return outputStream != null;
    }

    public void write(byte[] bytes) {
        byte[] joined = new byte[data.length + bytes.length];
        System.arraycopy(data, 0, joined, 0, data.length);
        System.arraycopy(bytes, 0, joined, data.length, bytes.length);
        data = joined;
    }

    public void send() throws EscPosConnectionException {
        send(0);
    }

    /** Sends the buffer, then waits addWaitingTime ms plus the time the printer needs for it. */
    public void send(int addWaitingTime) throws EscPosConnectionException {
        if (!isConnected()) {
            throw new EscPosConnectionException("Unable to send data to device.");
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            int waitingTime = addWaitingTime + data.length / 16;
            data = new byte[0];
            if (waitingTime > 0) {
                Thread.sleep(waitingTime);
            }
        } catch (IOException | InterruptedException e) {
            throw new EscPosConnectionException(e.getMessage());
        }
    }
}
