/*
 * Mutable record of one device on the local network, holding its identity, address, status flags
 * and an optional printer model.
 */
package com.alvolio.pos.wifihelper;

import com.alvolio.pos.model.PrinterModel;

public class LanDevice {
    public String deviceId;
    public String pos_name;
    public String ip;
    public long lastSeen;
    public boolean isOnline;
    public boolean isMaster;
    public boolean isSelf;

    public PrinterModel printerModel;

    /**
     * New devices start online with lastSeen set to now, and as neither master nor self.
     */
    public LanDevice(String deviceId, String pos_name, String ip) {
        this.deviceId = deviceId;
        this.pos_name = pos_name;
        this.ip = ip;
        this.lastSeen = System.currentTimeMillis();
        this.isOnline = true;
        this.isMaster = false;
        this.isSelf = false;
    }

}
