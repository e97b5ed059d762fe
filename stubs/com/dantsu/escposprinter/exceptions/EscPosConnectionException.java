/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
