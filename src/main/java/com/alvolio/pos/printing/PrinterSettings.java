/*
 * Mutable holder of one printer's settings: the constructor sets all seven fields and each setter
 * replaces one. Only the port name, port settings and drawer polarity have getters, so model
 * index, MAC address, model name and paper size can be set but are not read back here.
 */
package com.alvolio.pos.printing;

/**
 * One Star printer's port and paper settings, as the print and status paths hand them to
 * Communication.
 */
public class PrinterSettings {
    private int mModelIndex;
    private String mPortName;
    private String mPortSettings;
    private String mMacAddress;
    private String mModelName;
    private boolean mCashDrawerOpenActiveHigh;
    private int mPaperSize;

    /**
     * Takes every field at once with no checks, so a null or empty port name passes through
     * unchanged to whatever later opens the port.
     */
    public PrinterSettings(int modelIndex, String portName, String portSettings, String macAddress, String modelName, boolean cashDrawerOpenActiveHigh, int paperSize) {
        mModelIndex = modelIndex;
        mPortName = portName;
        mPortSettings = portSettings;
        mMacAddress = macAddress;
        mModelName = modelName;
        mCashDrawerOpenActiveHigh = cashDrawerOpenActiveHigh;
        mPaperSize = paperSize;
    }

    /**
     * Each setter overwrites one field with no validation and no synchronisation.
     */
    public void setmModelIndex(int modelIndex) {
        mModelIndex = modelIndex;
    }

    public void setmPortName(String portName) {
        mPortName = portName;
    }

    public void setmPortSettings(String portSettings) {
        mPortSettings = portSettings;
    }

    public void setmMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public void setmModelName(String modelName) {
        mModelName = modelName;
    }

    public void setmCashDrawerOpenActiveHigh(boolean cashDrawerOpenActiveHigh) {
        mCashDrawerOpenActiveHigh = cashDrawerOpenActiveHigh;
    }

    public void setmPaperSize(int paperSize) {
        mPaperSize = paperSize;
    }

    public String getPortName() {
        return mPortName;
    }

    public String getPortSettings() {
        return mPortSettings;
    }

    public boolean getCashDrawerOpenActiveHigh() {
        return mCashDrawerOpenActiveHigh;
    }
}
