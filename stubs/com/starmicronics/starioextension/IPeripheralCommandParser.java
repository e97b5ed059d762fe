/* Replacement for the StarIOExtension SDK (not served by any registry): written from this project's callers. */
package com.starmicronics.starioextension;

public interface IPeripheralCommandParser {
    enum ParseResult {
        Success,
        Failure,
        Invalid
    }

    byte[] createSendCommands();

    ParseResult parse(byte[] response, int length);
}
