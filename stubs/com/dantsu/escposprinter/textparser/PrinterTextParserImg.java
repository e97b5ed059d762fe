/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.EscPosPrinterSize;

import java.io.ByteArrayOutputStream;

/** Images in formatted text: an {@code <img>} tag holds a GS v 0 raster command written in hexadecimal. */
public class PrinterTextParserImg {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Bitmap bitmap) {
        int maxWidth = printerSize.getPrinterWidthPx();
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        byte[] bytes = bitmapToBytes(bitmap);
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }

    /** The GS v 0 raster command of a bitmap: dark opaque pixels print. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] dark = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            dark[i] = Color.alpha(p) >= 128 && Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000;
        }
        return rasterCommand(dark, width, height);
    }

    static byte[] rasterCommand(boolean[] dark, int width, int height) {
        int widthBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(widthBytes & 0xFF);
        out.write(widthBytes >> 8);
        out.write(height & 0xFF);
        out.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < widthBytes; xb++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && dark[y * width + x]) {
                        value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }
        return out.toByteArray();
    }

    static byte[] hexadecimalStringToBytes(String hex) {
        hex = hex.trim();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
