/* Replacement for the StarIOExtension SDK (not served by any registry): written from this project's callers. */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import com.dantsu.escposprinter.textparser.PrinterTextParserImg;

import java.io.ByteArrayOutputStream;

/** Builds standard ESC/POS bytes: ESC @, GS v 0 raster images, GS V cuts and ESC p drawer pulses. */
class RasterCommandBuilder implements ICommandBuilder {
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

    @Override
    public void beginDocument() {
        commands.write(0x1B);
        commands.write('@');
    }

    @Override
    public void appendBitmap(Bitmap bitmap, boolean diffusion) {
        // The diffusion flag is ignored in this stub, unlike StarIOExtension, where true makes the
        // image dithered by error diffusion before it is printed.
        commands.writeBytes(PrinterTextParserImg.bitmapToBytes(bitmap));
    }

    @Override
    public void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale) {
        int height = bothScale ? Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()) : bitmap.getHeight();
        appendBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), diffusion);
    }

    @Override
    public void appendCutPaper(CutPaperAction action) {
        boolean feed = action == CutPaperAction.FullCutWithFeed || action == CutPaperAction.PartialCutWithFeed;
        boolean partial = action == CutPaperAction.PartialCut || action == CutPaperAction.PartialCutWithFeed;
        commands.write(0x1D);
        commands.write('V');
        if (feed) {
            commands.write(partial ? 66 : 65);
            commands.write(3);
        } else {
            commands.write(partial ? 1 : 0);
        }
    }

    @Override
    public void appendPeripheral(PeripheralChannel channel) {
        commands.write(0x1B);
        commands.write('p');
        commands.write(channel.ordinal());
        commands.write(25);
        commands.write(250);
    }

    @Override
    public void endDocument() {
    }

    @Override
    public byte[] getCommands() {
        return commands.toByteArray();
    }
}
