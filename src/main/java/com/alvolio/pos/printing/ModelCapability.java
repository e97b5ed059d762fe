package com.alvolio.pos.printing;

import com.starmicronics.starioextension.StarIoExt;

/**
 * Maps the model index kept with each Star printer to the command emulation its receipts are
 * built with.
 */
public class ModelCapability {
    public static StarIoExt.Emulation getEmulation(int modelIndex) {
        StarIoExt.Emulation[] emulations = StarIoExt.Emulation.values();
        if (modelIndex < 0 || modelIndex >= emulations.length) {
            return StarIoExt.Emulation.StarGraphic;
        }
        return emulations[modelIndex];
    }
}
