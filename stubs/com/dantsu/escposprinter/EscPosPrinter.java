/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.textparser.PrinterTextParser;
import com.google.zxing.WriterException;

/** Prints formatted text on a connected printer, then feeds and cuts the paper. */
public class EscPosPrinter extends EscPosPrinterSize {
    private final DeviceConnection printerConnection;

    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws EscPosConnectionException {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection;
        printerConnection.connect();
    }

    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException, WriterException {
        printerConnection.write(new byte[]{0x1B, '@', 0x1B, 't', 16});
        printerConnection.write(new PrinterTextParser(this).parse(text));
        printerConnection.write(new byte[]{0x1B, 'd', 4, 0x1D, 'V', 1});
        printerConnection.send(20);
        return this;
    }

    public void disconnectPrinter() {
        printerConnection.disconnect();
    }
}
