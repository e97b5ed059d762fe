/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** The bonded Bluetooth devices, one connection each (not yet connected). */
public class BluetoothPrintersConnections {
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        List<BluetoothConnection> list = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            list.add(new BluetoothConnection(device));
        }
        return list.toArray(new BluetoothConnection[0]);
    }
}
