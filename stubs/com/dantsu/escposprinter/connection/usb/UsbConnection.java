/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

/** A USB printer: bytes go out through the bulk OUT endpoint of its printer-class interface. */
public class UsbConnection extends DeviceConnection {
    private final transient UsbManager usbManager;
    private final transient UsbDevice device;
    private transient UsbDeviceConnection connection;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        UsbInterface usbInterface = UsbPrintersConnections.printerInterface(device);
        UsbEndpoint endpoint = null;
        for (int i = 0; usbInterface != null && i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint candidate = usbInterface.getEndpoint(i);
            if (candidate.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && candidate.getDirection() == UsbConstants.USB_DIR_OUT) {
                endpoint = candidate;
            }
        }
        connection = endpoint == null ? null : usbManager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            disconnect();
            throw new EscPosConnectionException("Unable to connect to USB device.");
        }
        outputStream = bulkOutputStream(connection, endpoint);
        data = new byte[0];
        return this;
    }

    /** Bytes written to it go out by bulk transfer on the endpoint. */
    public static OutputStream bulkOutputStream(final UsbDeviceConnection link, final UsbEndpoint out) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                byte[] chunk = new byte[length];
                System.arraycopy(bytes, offset, chunk, 0, length);
                if (link.bulkTransfer(out, chunk, length, 5000) < 0) {
                    throw new IOException("USB bulk transfer failed");
                }
            }
        };
    }

    @Override
    public UsbConnection disconnect() {
        data = new byte[0];
        outputStream = null;
        if (connection != null) {
            connection.close();
            connection = null;
        }
        return this;
    }
}
