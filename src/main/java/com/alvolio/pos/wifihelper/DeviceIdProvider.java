package com.alvolio.pos.wifihelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Utility we can call from any Activity/Service
 * to get a stable, per-install unique ID.
 */
public class DeviceIdProvider {
    private static final String PREF_NAME  = "pos_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Retrieve (or create+persist) the deviceId.
     *
     * @param context any Context (Activity, Service, Application, etc.)
     * @return a UUID string that persists across app restarts
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // A missing key is the only trigger for generating a new ID; once stored, the same value
        // is returned on every later call until app data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes asynchronously, but the in-memory preferences already hold the value,
            // so an immediate second call returns the same ID.
            prefs.edit()
                    .putString(KEY_DEVICE_ID, id)
                    .apply();
        }
        return id;
    }
}
