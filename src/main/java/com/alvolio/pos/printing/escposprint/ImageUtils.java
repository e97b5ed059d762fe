/*
 * Decodes an image file scaled down to fit a maximum width and height, then encodes it as JPEG,
 * lowering the quality until the bytes fit a size limit.
 */
package com.alvolio.pos.printing.escposprint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    public static byte[] compressBitmap(String filePath, int maxWidth, int maxHeight, int maxBytes) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;  // Decode dimensions only
        BitmapFactory.decodeFile(filePath, options);

        // Example: a 4000 x 3000 image with limits of 1000 x 1000 gives heightRatio 3 and
        // widthRatio 4, so inSampleSize is 4.
        int heightRatio = (int) Math.ceil(((float) options.outHeight) / ((float) maxHeight));
        int widthRatio = (int) Math.ceil(((float) options.outWidth) / ((float) maxWidth));

        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100;

        // Lower the JPEG quality step by step until the output fits maxBytes, or down to quality 0
        do {
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 5;
        } while (outputStream.toByteArray().length >= maxBytes && quality >= 0);

        return outputStream.toByteArray();
    }
}
