/*
 * Replacement for the AutoReplyPrint SDK (a JNA native library, not served by any registry), written
 * in Java from this project's callers: ports are real (TCP socket, Bluetooth RFCOMM socket, USB bulk
 * endpoint), a Pointer is a handle to an open port, and each call writes standard ESC/POS bytes.
 */
package com.caysn.autoreplyprint;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;
import com.sun.jna.WString;

public interface AutoReplyPrint {
    AutoReplyPrint INSTANCE = new JavaAutoReplyPrint();

    Pointer CP_Port_OpenTcp(String localIp, String destIp, short destPort, int timeout, int autoReplyMode);

    Pointer CP_Port_OpenBtSpp(String address, int autoReplyMode);

    Pointer CP_Port_OpenUsb(String name, int autoReplyMode);

    boolean CP_Port_Close(Pointer handle);

    /** The answers to DLE EOT 1..4 in bytes 0..3, or 0 when the printer did not answer in time. */
    int CP_Pos_QueryRTStatus(Pointer handle, int timeout);

    boolean CP_Pos_QueryPrintResult(Pointer handle, int timeout);

    boolean CP_Pos_ResetPrinter(Pointer handle);

    boolean CP_Pos_SetMultiByteMode(Pointer handle);

    boolean CP_Pos_SetMultiByteEncoding(Pointer handle, int encoding);

    boolean CP_Pos_SetCharacterSet(Pointer handle, int characterSet);

    boolean CP_Pos_SetCharacterCodepage(Pointer handle, int codepage);

    boolean CP_Label_BackPaperToPrintPosition(Pointer handle);

    boolean CP_Label_FeedPaperToTearPosition(Pointer handle);

    boolean CP_Pos_FeedLine(Pointer handle, int lines);

    boolean CP_Pos_FullCutPaper(Pointer handle);

    boolean CP_Pos_SetTextBold(Pointer handle, int bold);

    boolean CP_Pos_SetTextUnderline(Pointer handle, int underline);

    boolean CP_Pos_SetTextWhiteOnBlack(Pointer handle, int whiteOnBlack);

    boolean CP_Pos_SetTextScale(Pointer handle, int widthScale, int heightScale);

    boolean CP_Pos_SetAlignment(Pointer handle, int alignment);

    boolean CP_Pos_SetHorizontalAbsolutePrintPosition(Pointer handle, int position);

    boolean CP_Pos_PrintText(Pointer handle, String text);

    boolean CP_Pos_PrintTextInUTF8(Pointer handle, WString text);

    boolean CP_Pos_PrintRasterImageFromFile(Pointer handle, int width, int height, String path, int binaryzation, int compression);

    boolean CP_Pos_Beep(Pointer handle, int times, int milliseconds);

    boolean CP_Pos_KickOutDrawer(Pointer handle, int drawer, int onMilliseconds, int offMilliseconds);

    class CP_Port_EnumUsb_Helper {
        /** One "VID:0x....,PID:0x...." path per attached USB device. */
        public static String[] EnumUsb() {
            return JavaAutoReplyPrint.enumUsb();
        }
    }

    class CP_Pos_PrintRasterImageFromData_Helper {
        public static boolean PrintRasterImageFromBitmap(Pointer handle, int width, int height, Bitmap bitmap, int binaryzation, int compression) {
            return JavaAutoReplyPrint.printBitmap(handle, width, height, bitmap);
        }
    }

    class CP_RTSTATUS_Helper {
        public static boolean CP_RTSTATUS_OFFLINE(long status) {
            return (status & 0x08) != 0;
        }

        public static boolean CP_RTSTATUS_COVERUP(long status) {
            return (status & (0x04 << 8)) != 0;
        }

        public static boolean CP_RTSTATUS_NOPAPER(long status) {
            return (status & (0x60L << 24)) != 0;
        }
    }
}
