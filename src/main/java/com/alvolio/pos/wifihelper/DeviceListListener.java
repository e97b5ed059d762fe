/*
 * Callback interface that receives an updated map of String keys to Long values.
 */
package com.alvolio.pos.wifihelper;

import java.util.Map;

public interface DeviceListListener {
    void onDeviceListUpdated(Map<String, Long> ipToLastSeen);
}
