/* Replacement for the StarIOExtension SDK (not served by any registry): written from this project's callers. */
package com.starmicronics.starioextension;

public final class StarIoExt {
    public enum Emulation {
        StarPRNT,
        StarLine,
        StarGraphic,
        EscPos
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new RasterCommandBuilder();
    }
}
