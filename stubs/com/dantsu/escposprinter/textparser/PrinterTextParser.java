/* Replacement for the DantSu ESC/POS library (not served by any registry): written from this project's callers. */
package com.dantsu.escposprinter.textparser;

import com.dantsu.escposprinter.EscPosPrinterSize;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns formatted text into ESC/POS bytes. Each line holds columns that start with [L], [C] or [R];
 * inside them {@code <b>}, {@code <u>} and {@code <font size='normal|wide|tall|big'>} style the text,
 * {@code <img>hex</img>} prints a raster command and {@code <qrcode size='mm'>data</qrcode>} a QR code.
 */
public class PrinterTextParser {
    static final Charset CHARSET = Charset.forName("windows-1252");
    private static final Pattern COLUMN = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern TAG = Pattern.compile("<(/?)(b|u|font)(?:\\s+size=['\"]?([\\w-]+)['\"]?)?\\s*>");
    private static final Pattern IMG = Pattern.compile("<img>([0-9A-Fa-f\\s]*)</img>");
    private static final Pattern QR = Pattern.compile("<qrcode(?:\\s+size=['\"]?(\\d+)['\"]?)?\\s*>(.*?)</qrcode>");

    private final EscPosPrinterSize size;

    public PrinterTextParser(EscPosPrinterSize size) {
        this.size = size;
    }

    public byte[] parse(String text) throws WriterException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : text.split("\n", -1)) {
            parseLine(line, out);
        }
        return out.toByteArray();
    }

    private void parseLine(String line, ByteArrayOutputStream out) throws WriterException {
        Matcher img = IMG.matcher(line);
        Matcher qr = QR.matcher(line);
        if (img.find()) {
            align(out, alignmentOf(line));
            out.writeBytes(PrinterTextParserImg.hexadecimalStringToBytes(img.group(1).replaceAll("\\s", "")));
            align(out, 'L');
            return;
        }
        if (qr.find()) {
            align(out, alignmentOf(line));
            int px = size.mmToPx(qr.group(1) == null ? 20 : Integer.parseInt(qr.group(1)));
            BitMatrix matrix = new QRCodeWriter().encode(qr.group(2), BarcodeFormat.QR_CODE, px, px);
            boolean[] dark = new boolean[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    dark[y * matrix.getWidth() + x] = matrix.get(x, y);
                }
            }
            out.writeBytes(PrinterTextParserImg.rasterCommand(dark, matrix.getWidth(), matrix.getHeight()));
            align(out, 'L');
            return;
        }
        List<Character> aligns = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        Matcher column = COLUMN.matcher(line);
        int last = -1;
        char current = 'L';
        while (column.find()) {
            if (last >= 0) {
                aligns.add(current);
                columns.add(line.substring(last, column.start()));
            } else if (column.start() > 0) {
                aligns.add('L');
                columns.add(line.substring(0, column.start()));
            }
            current = column.group(1).charAt(0);
            last = column.end();
        }
        aligns.add(current);
        columns.add(last >= 0 ? line.substring(last) : line);

        int lineWidth = size.getPrinterNbrCharactersPerLine();
        int position = 0;
        int[] style = new int[3];
        for (int i = 0; i < columns.size(); i++) {
            String columnText = columns.get(i);
            int width = visibleWidth(columnText, style.clone());
            int start = position;
            if (aligns.get(i) == 'C') {
                start = Math.max(position, (lineWidth - width) / 2);
            } else if (aligns.get(i) == 'R') {
                start = Math.max(position, lineWidth - width);
            }
            for (; position < start; position++) {
                out.write(' ');
            }
            writeStyled(columnText, style, out);
            position += width;
        }
        out.write('\n');
    }

    private static char alignmentOf(String line) {
        Matcher column = COLUMN.matcher(line);
        return column.find() ? column.group(1).charAt(0) : 'L';
    }

    private static void align(ByteArrayOutputStream out, char alignment) {
        out.write(0x1B);
        out.write('a');
        out.write(alignment == 'C' ? 1 : alignment == 'R' ? 2 : 0);
    }

    /** Characters the text takes on the line: double-width fonts count twice. style: bold, underline, font. */
    private static int visibleWidth(String text, int[] style) {
        int width = 0;
        Matcher tag = TAG.matcher(text);
        int last = 0;
        while (tag.find()) {
            width += (tag.start() - last) * ((style[2] & 0x10) != 0 ? 2 : 1);
            applyTag(tag, style);
            last = tag.end();
        }
        return width + (text.length() - last) * ((style[2] & 0x10) != 0 ? 2 : 1);
    }

    private static void applyTag(Matcher tag, int[] style) {
        boolean closing = !tag.group(1).isEmpty();
        switch (tag.group(2)) {
            case "b":
                style[0] = closing ? 0 : 1;
                break;
            case "u":
                style[1] = closing ? 0 : 1;
                break;
            default:
                style[2] = closing ? 0 : fontSize(tag.group(3));
        }
    }

    private static int fontSize(String name) {
        if (name == null) {
            return 0;
        }
        switch (name) {
            case "wide":
                return 0x10;
            case "tall":
                return 0x01;
            case "big":
                return 0x11;
            default:
                return 0;
        }
    }

    private static void writeStyled(String text, int[] style, ByteArrayOutputStream out) {
        Matcher tag = TAG.matcher(text);
        int last = 0;
        while (tag.find()) {
            out.writeBytes(text.substring(last, tag.start()).getBytes(CHARSET));
            applyTag(tag, style);
            switch (tag.group(2)) {
                case "b":
                    out.writeBytes(new byte[]{0x1B, 'E', (byte) style[0]});
                    break;
                case "u":
                    out.writeBytes(new byte[]{0x1B, '-', (byte) style[1]});
                    break;
                default:
                    out.writeBytes(new byte[]{0x1D, '!', (byte) style[2]});
            }
            last = tag.end();
        }
        out.writeBytes(text.substring(last).getBytes(CHARSET));
    }
}
