/*
 * Turns a list of receipt row models into one white bitmap and turns a bitmap into Star printer
 * commands. createBitmapFromText works in two passes: it first measures every row to size the
 * bitmap, then draws text, dashed rules and ZXing QR codes from top to bottom, and crops any
 * unused height at the end. createRasterData wraps a bitmap in a single document that ends with a
 * partial cut. The size helpers pick text sizes by comparing the target width with
 * MainActivity.paperWidthNormal.
 */
package com.alvolio.pos.printing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.alvolio.pos.MainActivity;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PrinterFunctions {

    /**
     * Shared pretty-printing Gson instance, created once when the class loads.
     */
    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static int headerTextsSize = 50;
    public static int bigTextsSize = 41;
    public static int titleTextSize = 40;
    public static int normalTextSize = 35;
    public static int smallTextSize = 32;

    /**
     * This set is used when the width equals MainActivity.paperWidthNormal; the set ending in 2 is
     * used for every other width.
     */
    public static int smallItemNameTextsSize = 35;
    public static int largeItemNameTextsSize = 41;
    public static int smallAddonNameTextSize = 29;
    public static int largeAddonNameTextSize = 34;

    public static int smallItemNameTextsSize2 = 30;
    public static int largeItemNameTextsSize2 = 33;
    public static int smallAddonNameTextSize2 = 27;
    public static int largeAddonNameTextSize2 = 30;

    public static byte[] createRasterData(StarIoExt.Emulation emulation, Bitmap bitmap, int maxWidth, boolean compress) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        builder.beginDocument();


        // The image is placed between beginDocument and endDocument, and the cut is appended after
        // it so it follows the printed content.
        builder.appendBitmap(bitmap, true, maxWidth, compress);

        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        builder.endDocument();

        return builder.getCommands();
    }

    public static int getItemNameSize(int width, boolean isLarge) {
        if (width == MainActivity.paperWidthNormal) {
            return isLarge ? largeItemNameTextsSize : smallItemNameTextsSize;
        } else {
            return isLarge ? largeItemNameTextsSize2 : smallItemNameTextsSize2;
        }
    }

    public static int getAddonNameSize(int width, boolean isLarge) {
        if (width == MainActivity.paperWidthNormal) {
            return isLarge ? largeAddonNameTextSize : smallAddonNameTextSize;
        } else {
            return isLarge ? largeAddonNameTextSize2 : smallAddonNameTextSize2;
        }
    }
    /**
     * Scales base by 1.0 or 0.85 at normal width and by 0.85 or 0.75 at any other width, rounding
     * to the nearest int; base 40, not large, at another width gives 30.
     */
    public static int getDynamicSize(int width, boolean isLarge, int base) {
        final double scale = width == MainActivity.paperWidthNormal
                ? isLarge ? 1.0 : 0.85
                : isLarge ? 0.85 : 0.75;
        return (int) Math.round(base * scale);
    }
    public static Bitmap createBitmapFromText(ArrayList<StarPrintingDataModel> printingData, int width) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);

        int height = 0;

        // The first pass only measures. QR rows take a square 45% of the usable width, text is
        // laid out at width minus 6 for a 3-pixel margin on each side, and a 7-pixel gap follows
        // each advancing row except the last.
        for (int i = 0; i < printingData.size(); i++) {
            StarPrintingDataModel data = printingData.get(i);
            boolean isLastIndex = i == printingData.size() - 1;

            if (data.isQr) {
                // For width 576 this is 570 * 0.45, truncated to 256 pixels.
                int qrSize = (int) ((width - 6) * 0.45f);
                // QR code height calculation
                height += qrSize;
                if (data.isGotoNextLine && !isLastIndex) {
                    height += 7;
                }
                continue;
            }

            textPaint.setTextSize(data.textSizes);
            textPaint.setTypeface(data.bold ? MainActivity.typeFaceFontRecieptBold : MainActivity.typeFaceFontRecieptRegular);
            StaticLayout tempLayout = new StaticLayout(data.line, textPaint, width - 6, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

            // dotLine ke liye fixed spacing
            if (data.dotLine) {
                // Dotted rows reserve 20 pixels here and still add their text height when they
                // advance, while the drawing pass adds only 20, so this estimate can be taller
                // than what is drawn.
                height += 20; // Dotted line ke liye fixed spacing
            }
            // Text ke liye height calculation
            if (data.isGotoNextLine) {
                height += tempLayout.getHeight();
                if (!isLastIndex) {
                    height += 7;
                }
            }
        }

        height += 0; // Final margin for bottom


        // RGB_565 has no alpha, so the canvas is filled white first. An empty list gives height 0,
        // which Bitmap.createBitmap rejects with an exception.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE); // Background color white set karein

        int currentHeight = 0;

        for (StarPrintingDataModel data : printingData) {
            if (data.isQr) {
                int qrSize = (int) ((width - 6) * 0.45f);
                Bitmap qrBitmap = generateQrBitmap(data.line, qrSize);

                if (qrBitmap != null) {
                    int x = 3;
                    // A QR code sits at the 3-pixel left margin by default, is centred for
                    // ALIGN_CENTER, and sits 3 pixels from the right edge for ALIGN_OPPOSITE; if
                    // encoding fails, no height is consumed.
                    if (data.alignment == Layout.Alignment.ALIGN_CENTER) {
                        x = (width - qrSize) / 2;
                    } else if (data.alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                        x = width - qrSize - 3;
                    }

                    canvas.drawBitmap(qrBitmap, x, currentHeight, null);
                    currentHeight += qrSize;

                    if (data.isGotoNextLine) {
                        currentHeight += 7;
                    }
                }
            } else {
                textPaint.setTextSize(data.textSizes);
                textPaint.setTypeface(data.bold ? MainActivity.typeFaceFontRecieptBold : MainActivity.typeFaceFontRecieptRegular);
                Layout.Alignment textAlignment = data.alignment != null ? data.alignment : Layout.Alignment.ALIGN_NORMAL;

                // Dotted line draw karein
                if (data.dotLine) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(2); // Line thickness
                    // The dashes are centred 7.5 pixels into the 20-pixel band reserved for the
                    // rule.
                    float lineY = currentHeight + 15 / 2f;

                    // Dashes of 10 pixels repeat every 20 pixels from x 3 while x stays below
                    // width - 3, so the last dash can extend past that margin.
                    float startX = 3;  // Start x position
                    float endX = width - 3;  // End x position
                    float dashLength = 10;  // Dash length
                    float gap = 10; // Gap between dashes

                    // Dotted line draw karein
                    for (float x = startX; x < endX; x += dashLength + gap) {
                        canvas.drawLine(x, lineY, x + dashLength, lineY, paint);
                    }

                    currentHeight += 20; // Dotted line ke liye height increase karein
                    continue; // Skip text rendering logic below
                }

                StaticLayout staticLayout = new StaticLayout(data.line, textPaint, width - 6, textAlignment, 1f, 0f, false);

                canvas.save();
                // Translating by the margin and the running height lets the layout draw from its
                // own origin; save and restore undo the shift before the next row.
                canvas.translate(3, currentHeight);
                staticLayout.draw(canvas);
                canvas.restore();

                // Rows that do not advance leave currentHeight unchanged, so the next row is drawn
                // over them.
                if (data.isGotoNextLine) {
                    currentHeight += staticLayout.getHeight() + 7;
                }
            }
        }
        calculateSize(bitmap, "");

        currentHeight += 0;

        // Crops only when less was drawn than measured. When the drawing pass ran longer, for
        // example because a final advancing row added its trailing 7-pixel gap, the full bitmap is
        // returned.
        if (currentHeight < bitmap.getHeight()) {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), currentHeight);
        }
        return bitmap;
    }

    public static void calculateSize(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            Log.e("BitmapSize", "Bitmap is null, cannot calculate size.");
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Any config other than ARGB_8888 is counted at 2 bytes per pixel; 576 by 1000 pixels at 2
        // bytes is 1,152,000 bytes, about 1.10 MB.
        int bytesPerPixel = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? 4 : 2;
        int sizeInBytes = width * height * bytesPerPixel;
        double sizeInMB = sizeInBytes / (1024.0 * 1024.0);
        Log.d("BitmapSize", filePath + " - Approximate size: " + sizeInMB + " MB");
    }

    private static Bitmap generateQrBitmap(String text, int size) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is requested at exactly size by size so that pixels copy one to one; any
            // exception, including an encoding failure, makes the method return null.
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size);

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);

            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    private static Bitmap compressBitmap(Bitmap originalBitmap, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Round-trips the bitmap through JPEG at the given quality, so the result is a lossy,
        // decoded copy with no alpha.
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }


    /**
     * A blank row at text size 22 that differs from emptyLine only in its sixth constructor
     * argument, which is true here.
     */
    public static StarPrintingDataModel dashedLine() {
        return new StarPrintingDataModel("", Layout.Alignment.ALIGN_NORMAL, 22, false, false, true, true);
    }

    public static StarPrintingDataModel emptyLine() {
        return new StarPrintingDataModel("", Layout.Alignment.ALIGN_NORMAL, 22, false, false, false, true);
    }
}
