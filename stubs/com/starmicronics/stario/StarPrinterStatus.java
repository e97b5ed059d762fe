/* Replacement for the StarIO SDK (not served by any registry): the status the printer answered. */
package com.starmicronics.stario;

public class StarPrinterStatus {
    public int rawLength;
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
    public boolean receiptPaperNearEmptyInner;
    public boolean receiptPaperNearEmptyOuter;

    /**
     * Decodes the answers to the real-time status queries DLE EOT 1, 2 and 4 (printer, offline
     * cause, roll paper sensor); a missing answer is -1 and leaves its flags false.
     */
    static StarPrinterStatus decode(int printer, int offlineCause, int paper) {
        StarPrinterStatus status = new StarPrinterStatus();
        status.rawLength = (printer >= 0 ? 1 : 0) + (offlineCause >= 0 ? 1 : 0) + (paper >= 0 ? 1 : 0);
        status.offline = printer >= 0 && (printer & 0x08) != 0;
        status.coverOpen = offlineCause >= 0 && (offlineCause & 0x04) != 0;
        status.receiptPaperEmpty = paper >= 0 && (paper & 0x60) != 0;
        status.receiptPaperNearEmptyInner = paper >= 0 && (paper & 0x0C) != 0;
        status.receiptPaperNearEmptyOuter = status.receiptPaperNearEmptyInner;
        return status;
    }
}
