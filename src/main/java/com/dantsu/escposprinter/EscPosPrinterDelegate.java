/*
 * Contract through which a connection hands finished ESC/POS byte buffers to outside code.
 */
package com.dantsu.escposprinter;

public interface EscPosPrinterDelegate {
     void onSendToPrinter(byte[] data);
}
