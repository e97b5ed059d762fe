/*
 * Broadcast receiver that only logs the action of each intent it receives, at error level under
 * the UsbPermissions tag.
 */
package com.alvolio.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UsbReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("UsbPermissions", "RECEIVED ACTION: " + intent.getAction());
    }
}
