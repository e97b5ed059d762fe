/*
 * Sends collected print bytes over a local serial port. connect gets the port from getSerialPort,
 * caches its streams and sets isConnected; send writes and flushes the inherited data buffer,
 * emptying it only on success. disconnect clears the flag and the buffer but keeps the port open,
 * so a later connect reuses it. closeSerialPort releases the port, and the next connect opens a
 * new one with fresh streams.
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

public class RS232Connection extends DeviceConnection{


    /**
     * Serial port
     */
    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;
    private InputStream mInputStream;
    boolean isConnected = false;
    private EscPosPrinterDelegate delegate;

    /**
     * Create a new instance.
     */
    public RS232Connection(Context context) {
        super();
        try {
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
    public RS232Connection connect() throws EscPosConnectionException {
        try {
            // Returns the existing port when one is already open, so reconnecting does not reopen
            // the device.
            mSerialPort = getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
            isConnected = true;
            this.data = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including SecurityException or IOException from opening the port, is
            // wrapped, and isConnected stays false.
            throw new EscPosConnectionException("Unable to open the serial port: " + e);
        }
        return this;
    }

    @Override
    public RS232Connection disconnect() {
        // The port and streams stay open, and bytes buffered before disconnecting are lost.
        isConnected = false;
        this.data = new byte[0];
        return this;
    }

    @Override
    public void send() throws EscPosConnectionException {
        // Prints the array's identity string rather than its contents.
        Log.i("PmisRS232Printer", data.toString());
        send(0);
    }

    @Override
    public void send(int timeout) throws EscPosConnectionException {
        // The timeout is ignored, so the write takes as long as the port needs to accept the
        // bytes.
        try {
            // If connect failed, mOutputStream is null; the failure reaches the caller and the data
            // stays buffered.
            mOutputStream.write(this.data);
            mOutputStream.flush();
            this.data = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping keeps the failure in the connection's exception type while the buffer is
            // kept for a retry.
            throw new EscPosConnectionException("Unable to send to the serial port: " + e);
        }
        Log.i("PmisRS232Printer", "after send");
    }

    public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            // Opened on first use at 115200 baud and cached in the field.
            mSerialPort = new SerialPort(new File("/dev/ttyS1"), 115200, 0);
        }
        return mSerialPort;
    }


    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            // The cached streams still belong to the closed port until connect runs again and
            // replaces them.
            mSerialPort = null;
        }
    }


    public UsbDevice getDevice() {
        // Always null, since this connection has no USB device.
        return null;
    }
}
