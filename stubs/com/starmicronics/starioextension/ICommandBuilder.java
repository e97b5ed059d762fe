/* Replacement for the StarIOExtension SDK (not served by any registry): written from this project's callers. */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

public interface ICommandBuilder {
    enum CutPaperAction {
        FullCut,
        PartialCut,
        FullCutWithFeed,
        PartialCutWithFeed
    }

    enum PeripheralChannel {
        No1
    }

    void beginDocument();

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale);

    void appendCutPaper(CutPaperAction action);

    void appendPeripheral(PeripheralChannel channel);

    void endDocument();

    byte[] getCommands();
}
