/*
 * Holds one printable item as plain data: its text, its alignment, a size value, bold, underline,
 * dotted-line, line-break and QR flags. The fields have no access modifier, so code in the same
 * package reads them directly.
 */
package com.alvolio.pos.printing;

import android.text.Layout;

public class StarPrintingDataModel {

    String line;
    android.text.Layout.Alignment alignment;
    int textSizes;
    boolean bold;
    boolean underline;
    boolean dotLine;
    boolean isGotoNextLine;
    /**
     * Stays false unless the eight-argument constructor sets it.
     */
    boolean isQr = false;

    public StarPrintingDataModel(String line, Layout.Alignment alignment, int textSizes, boolean bold, boolean underline, boolean dotLine, boolean isGotoNextLine) {
        this.line = line;
        this.alignment = alignment;
        this.textSizes = textSizes;
        this.bold = bold;
        this.underline = underline;
        this.dotLine = dotLine;
        this.isGotoNextLine = isGotoNextLine;
    }

    public StarPrintingDataModel(String line, Layout.Alignment alignment, int textSizes, boolean bold, boolean underline, boolean dotLine, boolean isGotoNextLine, boolean isQr) {
        this.line = line;
        this.alignment = alignment;
        this.textSizes = textSizes;
        this.bold = bold;
        this.underline = underline;
        this.dotLine = dotLine;
        this.isGotoNextLine = isGotoNextLine;
        this.isQr = isQr;
    }
}
