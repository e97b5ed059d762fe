/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/** The attached USB devices that have a printer-class interface, one connection each. */
public class UsbPrintersConnections {
    private final UsbManager usbManager;

    public UsbPrintersConnections(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    public UsbConnection[] getList() {
        if (usbManager == null) {
            return null;
        }
        List<UsbConnection> list = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (printerInterface(device) != null) {
                list.add(new UsbConnection(usbManager, device));
            }
        }
        return list.toArray(new UsbConnection[0]);
    }
}
