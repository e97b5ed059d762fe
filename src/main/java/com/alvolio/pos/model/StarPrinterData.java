/*
 * Holds one printer's connection and setup values as plain strings. They can be filled all at once
 * through the seven-argument constructor or one by one through the setters. The fields are also
 * public, so callers may read or write them directly, and the getters and setters add no checking.
 */
package com.alvolio.pos.model;

public class StarPrinterData {

    public String mModelIndex;
    public String mPortName;
    public String mPortSettings;
    public String mMacAddress;
    public String mModelName;
    /**
     * Kept as a String rather than a boolean, so callers must agree on its text form; no parsing
     * happens here.
     */
    public String mCashDrawerOpenActiveHigh;
    public String mPaperSize;

    public StarPrinterData(String mModelIndex, String mPortName, String mPortSettings, String mMacAddress, String mModelName, String mCashDrawerOpenActiveHigh, String mPaperSize) {
        this.mModelIndex = mModelIndex;
        this.mPortName = mPortName;
        this.mPortSettings = mPortSettings;
        this.mMacAddress = mMacAddress;
        this.mModelName = mModelName;
        this.mCashDrawerOpenActiveHigh = mCashDrawerOpenActiveHigh;
        this.mPaperSize = mPaperSize;
    }

    /**
     * Leaves every field null until a setter or direct assignment fills it, so readers must handle
     * null for any value not yet set.
     */
    public StarPrinterData() {

    }

    public String getmModelIndex() {
        return mModelIndex;
    }

    public void setmModelIndex(String mModelIndex) {
        this.mModelIndex = mModelIndex;
    }

    public String getmPortName() {
        return mPortName;
    }

    public void setmPortName(String mPortName) {
        this.mPortName = mPortName;
    }

    public String getmPortSettings() {
        return mPortSettings;
    }

    public void setmPortSettings(String mPortSettings) {
        this.mPortSettings = mPortSettings;
    }

    public String getmMacAddress() {
        return mMacAddress;
    }

    public void setmMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public String getmModelName() {
        return mModelName;
    }

    public void setmModelName(String mModelName) {
        this.mModelName = mModelName;
    }

    public String getmCashDrawerOpenActiveHigh() {
        return mCashDrawerOpenActiveHigh;
    }

    public void setmCashDrawerOpenActiveHigh(String mCashDrawerOpenActiveHigh) {
        this.mCashDrawerOpenActiveHigh = mCashDrawerOpenActiveHigh;
    }

    public String getmPaperSize() {
        return mPaperSize;
    }

    public void setmPaperSize(String mPaperSize) {
        this.mPaperSize = mPaperSize;
    }
}
