package com.alvolio.pos.printing.escposprint;

import android.content.Context;

/**
 * The print task the helpers start for every connection type (USB, Bluetooth and TCP alike).
 */
public class AsyncUsbEscPosPrint extends AsyncEscPosPrint {
    private final Context context;

    public AsyncUsbEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(onPrintFinished);
        this.context = context;
    }
}
