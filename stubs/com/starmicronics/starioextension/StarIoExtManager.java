/* Replacement for the StarIOExtension SDK (not served by any registry): written from this project's callers. */
package com.starmicronics.starioextension;

import android.content.Context;

/** Holds a printer's port and drawer setting; this project builds it and never connects it. */
public class StarIoExtManager {
    public enum Type {
        Standard
    }

    private final Type type;
    private final String portName;
    private final String portSettings;
    private final int timeout;
    private boolean cashDrawerOpenActiveHigh = true;

    public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
        this.type = type;
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeout = timeout;
    }

    public void setCashDrawerOpenActiveHigh(boolean activeHigh) {
        cashDrawerOpenActiveHigh = activeHigh;
    }
}
