package com.alvolio.pos.printing;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

/**
 * Commands that pulse a cash drawer connected to a Star printer.
 */
public class CashDrawerFunctions {
    public static byte[] createData(StarIoExt.Emulation emulation, ICommandBuilder.PeripheralChannel channel) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.appendPeripheral(channel);
        builder.endDocument();
        return builder.getCommands();
    }
}
