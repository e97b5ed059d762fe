/*
 * Collects print bytes in the inherited data buffer and, on send, hands the whole buffer to an
 * EscPosPrinterDelegate instead of writing it to hardware. connect and disconnect only flip the
 * isConnected flag and empty the buffer, and no serial port is opened along that path. The serial
 * port helpers are separate: getSerialPort opens the port lazily and closeSerialPort releases it.
 */
package com.dantsu.escposprinter.connection;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.dantsu.escposprinter.EscPosPrinterDelegate;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class DatahubRS232Connection extends DeviceConnection{


    /**
     * Serial port
     */
    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;
    private InputStream mInputStream;
    /**
     * Set only by connect and disconnect; isConnected() reports it.
     */
    boolean isConnected = false;

    /**
     * Receives each flushed buffer. It is not null-checked, so a null delegate makes send fail
     * with EscPosConnectionException.
     */
    private EscPosPrinterDelegate delegate;

    /**
     * Create a new instance.
     */
    public DatahubRS232Connection(Context context, EscPosPrinterDelegate delegate) {
        super();

        try {
            // The context is not kept; only the delegate is stored, and nothing is opened here.
            this.delegate = delegate;
            Log.i("PmisRS232Printer", "before serial connection initialized");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public DatahubRS232Connection connect() throws EscPosConnectionException {
        try {
            // Always succeeds and discards any bytes buffered before connecting.
            isConnected = true;
            this.data = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DatahubRS232Connection disconnect() {
        isConnected = false;
        // Unsent bytes are dropped, and any open serial port is left as it is.
        this.data = new byte[0];
        return this;
    }

    @Override
    public void send() throws EscPosConnectionException {
        // Logs the array's identity string, not its bytes.
        Log.i("PmisRS232Printer", data.toString());
        send(0);
    }

    @Override
    public void send(int timeout) throws EscPosConnectionException {
        // The timeout argument is ignored; the delegate call decides how long this takes.
        try {
            // The buffered bytes are handed to the delegate instead of a serial port
            delegate.onSendToPrinter(this.data);
            // Reached only when the delegate returns normally; otherwise the failure reaches the
            // caller and the bytes of the failed job are dropped.
            this.data = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing here too means that calling send again will not resend the failed bytes.
            this.data = new byte[0];
            throw new EscPosConnectionException("Unable to send to the printer: " + e);
        }
        Log.i("PmisRS232Printer", "after send");
    }

    public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        // Created once and reused until closeSerialPort resets it to null.
        if (mSerialPort == null) {
            mSerialPort = new SerialPort(new File("/dev/ttyS1"), 115200, 0);
        }
        return mSerialPort;
    }


    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            // Nulling the field makes the next getSerialPort open a new port.
            mSerialPort = null;
        }
    }


    public UsbDevice getDevice() {
        return null;
    }
}
