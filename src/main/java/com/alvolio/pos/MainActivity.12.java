package com.alvolio.pos;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.google.gson.Gson;
import com.alvolio.pos.model.MethodChannelResponseModel;
import com.alvolio.pos.model.PrinterCheckerModel;
import com.alvolio.pos.model.PrinterModel;
import com.alvolio.pos.services.ConfigFetcher;
import com.alvolio.pos.services.IMService;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class MainActivity extends FlutterFragmentActivity {

    static public String currency = "";

    static public int openDrawerTryCount = 2;
    static public boolean showPoundGBP = true;


    /**
     * Tells Flutter this printer answered, passing "true" with an empty message; any failure while
     * sending is ignored.
     */
    private void sendPrinterConnectionOkay(PrinterModel.Printer printer) {
        try {
            sendPrinterWarningsToDataToFlutter(
                new PrinterCheckerModel(
                    printer.id,
                    printer.address,
                    printer.is_master,
                    printer.categoriesJson,
                    printer.type,
                    printer.printCount,
                    printer.isOpenDrawer,
                    printer.paperType,
                    printer.printerBrand,
                    printer.starJson,
                    "true",
                    ""
                )
            );
        }
        catch (Exception e) {}
    }

    /**
     * Prints an item name at the left and the price at a fixed position near the right edge,
     * wrapping long names at the last space. Text scale 1 is used only for 576-dot paper. For
     * example, with paperChars 10, "Chicken Tikka Masala" prints "Chicken" beside the price, then
     * "Tikka" and "Masala" on their own lines.
     */
    void printWithBreakCharactersLine(Pointer pointerOfConnectedPrinter, String name, int paperChars, double price, int paperWidth) {
        Boolean hasLine = false;
        String item_name_parsed = "";
        String next_part = "";
        // str is used only when the name fits on one line; the wrapping path works on the
        // untrimmed name.
        String str = nameValidateMethod(name.trim(), paperChars);
        int textScale = 0;

        if (paperWidth == 576) {
            textScale = 1;
        }

        if (name.length() > paperChars) {
            hasLine = true;
            String breakMde = name.substring(0, paperChars);
            // Break at the last space within the line width
            int lastBreakPoint = paperChars;
            for (int i = breakMde.length() - 1; i >= 0; i--) {
                if (breakMde.charAt(i) == ' ') {
                    lastBreakPoint = i;
                    break;
                }
            }

            // The +1 skips the space the line was broken at, so continuation lines do not start
            // with a blank.
            item_name_parsed = name.substring(0, lastBreakPoint);
            next_part = name.substring(lastBreakPoint + 1);
        }
        else {
            item_name_parsed = str;
            hasLine = false;
            next_part = "";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, (item_name_parsed + ""));
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 2);
        // The price starts 100 dots from the paper edge, for example at 476 on 576-dot paper,
        // whatever the name length.
        int padding = paperWidth - 100;
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointerOfConnectedPrinter, padding);
        // The price is always printed at scale 0, and the name scale is restored afterwards for
        // continuation lines.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, (currency + String.format("%.2f", price)));
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);

        // Only single-line names need this feed; wrapped names get their feeds inside the loop.
        if (hasLine == false) {
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
        }

        // Each pass prints the part of next_part that fits and carries the rest in temp. The pass
        // that finds the rest short enough prints it as the last line and stops.
        while (hasLine) {
            String temp = "";
            if (next_part.length() > paperChars) {
                String breakPart = next_part.substring(0, paperChars);

                int lastBreakPoint = paperChars;
                for (int i = breakPart.length()-1; i >= 0; i--) {
                    if (breakPart.charAt(i) == ' ') {
                        lastBreakPoint = i;
                        break;
                    }
                }

                temp = next_part.substring(lastBreakPoint + 1);
                next_part = next_part.substring(0, lastBreakPoint);

                hasLine = true;

            }
            else {
                hasLine = false;
            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, next_part);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);

            next_part = temp;

        }

    }


    /**
     * The same layout as printWithBreakCharactersLine, but the price is wrapped in brackets, for
     * example "(£2.50)". Changes to either method's wrapping should be made in both.
     */
    void printWithBreakCharactersLinePriceBracess(Pointer pointerOfConnectedPrinter, String name, int paperChars, double price, int paperWidth) {
        Boolean hasLine = false;
        String item_name_parsed = "";
        String next_part = "";
        String str = nameValidateMethod(name.trim(), paperChars);
        int textScale = 0;

        if (paperWidth == 576) {
            textScale = 1;
        }

        if (name.length() > paperChars) {
            hasLine = true;
            String breakMde = name.substring(0, paperChars);
            // Break at the last space within the line width
            int lastBreakPoint = paperChars;
            for (int i = breakMde.length() - 1; i >= 0; i--) {
                if (breakMde.charAt(i) == ' ') {
                    lastBreakPoint = i;
                    break;
                }
            }

            item_name_parsed = name.substring(0, lastBreakPoint);
            next_part = name.substring(lastBreakPoint + 1);
        }
        else {
            item_name_parsed = str;
            hasLine = false;
            next_part = "";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, (item_name_parsed + ""));
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 2);
        int padding = paperWidth - 100;
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointerOfConnectedPrinter, padding);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, ( "("+currency + String.format("%.2f", price)+")"));
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointerOfConnectedPrinter, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);

        if (hasLine == false) {
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
        }

        while (hasLine) {
            String temp = "";
            if (next_part.length() > paperChars) {
                String breakPart = next_part.substring(0, paperChars);

                int lastBreakPoint = paperChars;
                for (int i = breakPart.length()-1; i >= 0; i--) {
                    if (breakPart.charAt(i) == ' ') {
                        lastBreakPoint = i;
                        break;
                    }
                }

                temp = next_part.substring(lastBreakPoint + 1);
                next_part = next_part.substring(0, lastBreakPoint);

                hasLine = true;

            }
            else {
                hasLine = false;
            }

            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointerOfConnectedPrinter, textScale, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter, next_part);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 1);

            next_part = temp;

        }

    }
    /**
     * Prints a sample line and cuts the paper. The port is closed only if the final bold reset is
     * accepted.
     */
    void testReceiptPrint1(Pointer pointerOfConnectedPrinter) {
        String  str = nameValidateMethod("item name",33);


        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter,1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter,3);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointerOfConnectedPrinter,("     " + str));
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointerOfConnectedPrinter, 5);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(pointerOfConnectedPrinter);



        if (AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointerOfConnectedPrinter,0)) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(pointerOfConnectedPrinter);


        }
    }
    /**
     * From API 19 this wipes all of the app's user data (preferences, databases, files), not just
     * the cache, and Android kills the app afterwards. Only older versions delete the cache
     * directory alone.
     */
    public static void deleteCache(Context context) {
        try {
            if (19 <= Build.VERSION.SDK_INT) {
                ActivityManager manager = (ActivityManager) context
                        .getSystemService(ACTIVITY_SERVICE);
                manager.clearApplicationUserData();
            } else {
                File cache = context.getCacheDir();
                deleteDir(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, which can leave the
     * tree partly removed. It returns false for null or a path that is neither a file nor a
     * directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Pulses both drawer pins, 0 and 1, so a drawer wired to either connector opens.
     */
    public void openDrawerBle(Pointer connectedPrinter) {
        AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 0, 100, 100);
        AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 1, 100, 100);
    }

    /**
     * This text grows on every runOpenDrawer call for the life of the activity, and each note
     * passes the whole accumulated history to DebugFile.txt.
     */
    private String msgBodyOpenDrawer = "Open Drawer..";

    /**
     * Opens the port for connectiontype, beeps and pulses the drawer, then answers result with a
     * JSON MethodChannelResponseModel. An open that returns no pointer is retried by recursion
     * until tryCount reaches openDrawerTryCount. Starting from 0 with the default of 2, that is up
     * to three open attempts.
     */
    private void runOpenDrawer(int tryCount, String connectionPath, boolean isIposPrinter, MethodChannel.Result result, boolean isIposHttpPost, String connectiontype) {

        try {
            msgBodyOpenDrawer += "\n Starting" + "    -   " + connectionPath;
            generateNoteOnSD(this, "DebugFile.txt",
                    msgBodyOpenDrawer);
        }
        catch (Exception _exp){}
        try {
            Pointer connectedPrinter = Pointer.NULL;
            if (connectiontype.equals("Bluetooth")) {
                connectedPrinter = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(connectionPath, 0);
            }
            else if (connectiontype.equals("WiFi")) {
                // Raw TCP printing on port 9100 with a 5000 ms connect timeout.
                connectedPrinter = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, connectionPath, (short) 9100, 5000, 0);
            }
            else if (connectiontype.equals("USB")) {
                connectedPrinter = AutoReplyPrint.INSTANCE.CP_Port_OpenUsb(connectionPath, 0);
            }
            else return;

            writeToLog("########## Exception pointer" + connectiontype + ":  " + connectedPrinter);

            // JNA's Pointer.NULL is null, so this catches a failed open of any connection type.
            if (connectedPrinter == null) {
                if (tryCount < openDrawerTryCount) {
                    // USB retries wait through addDelay, and Bluetooth and WiFi wait 1.1 s before
                    // the next attempt.
                    if(connectiontype.equals("USB")) { addDelay(); }
                    else try { Thread.sleep(1100);} catch (Exception e1) {}
                    try {
                        msgBodyOpenDrawer += "\n Not Connected Retrying" + " tryCount: "+ tryCount + "    -   " + connectionPath;
                        generateNoteOnSD(this, "DebugFile.txt",
                                msgBodyOpenDrawer);
                    }
                    catch (Exception _exp){}
                    runOpenDrawer(++tryCount, connectionPath, isIposPrinter, result, isIposHttpPost, connectiontype);
                    return;
                }
                try {
                    msgBodyOpenDrawer += "\n Closing after " + openDrawerTryCount + " tries." + "    -   " + connectionPath;
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}
                MethodChannelResponseModel statusReport = new MethodChannelResponseModel("1", false, false, "1");
                String json = new Gson().toJson(statusReport);
                result.success(json);
                return;
            }
            try {
                msgBodyOpenDrawer += "\n Connected"  + "    -   " + connectionPath;
                generateNoteOnSD(this, "DebugFile.txt",
                        msgBodyOpenDrawer);
            }
            catch (Exception _exp){}
            try {
                AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(connectedPrinter);
                AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(connectedPrinter);
                final int CP_MULTIBYTE_MODE_TWO_BYTES_CHINESE = 1;
                AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(connectedPrinter, CP_MULTIBYTE_MODE_TWO_BYTES_CHINESE);
                ;
                // currency is static, so rewriting it to "GBP" changes every later print in this
                // process. After the first switch it no longer equals "£", so later drawer opens
                // skip the character set and code page change.
                if (currency.equals("£") && showPoundGBP){
                    currency = "GBP";
                    // Switch character set and code page for the GBP text
                    AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(connectedPrinter, 3);
                    AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(connectedPrinter, 16);
                }

                try {
                    msgBodyOpenDrawer += "\n Opening drawer" + "    -   " + connectionPath;
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}
                playBeep(connectedPrinter);
                AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 0, 100, 100);
                boolean out_put_result = AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(connectedPrinter, 1, 100, 100);

                try {
                    msgBodyOpenDrawer += "\n out put result: "+ out_put_result + "    -   " + connectionPath;
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}

                // The reported success is this bold-reset write, not the KickOutDrawer result, so
                // it reflects whether the port still accepted a command after the pulses.
                boolean b = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(connectedPrinter,0);
                if (b) {
                    AutoReplyPrint.INSTANCE.CP_Port_Close(connectedPrinter);
                }
                try{
                    AutoReplyPrint.INSTANCE.CP_Port_Close(connectedPrinter);
                }catch (Exception _exp){}

                try {
                    msgBodyOpenDrawer += "\n Closing.";
                    generateNoteOnSD(this, "DebugFile.txt",
                            msgBodyOpenDrawer);
                }
                catch (Exception _exp){}


                MethodChannelResponseModel statusReport = new MethodChannelResponseModel("", b, false, "");
                String json = new Gson().toJson(statusReport);
                result.success(json);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    public boolean getValidConnectionType(String connectiontype) {
        return connectiontype.equals("Bluetooth") || connectiontype.equals("USB") || connectiontype.equals("WiFi");
    }

    /**
     * Below API 26 this reads the global INSTALL_NON_MARKET_APPS setting; a missing setting counts
     * as not allowed. Every path answers result exactly once.
     */
    public void checkPermissionAllowedForInstallUnknownSources(MethodChannel.Result result) {
        boolean canInstall = false;
        try {
            canInstall = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canInstall = getPackageManager().canRequestPackageInstalls();

                } else {
                    try {
                        if (Settings.Secure.getInt(getContentResolver(),android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                            canInstall = true;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {}

        } catch (Exception ex) {
        }

        MethodChannelResponseModel statusReport = new MethodChannelResponseModel("", canInstall, false, "");
        String json = new Gson().toJson(statusReport);
        result.success(json);
    }

    public void checkPermissionAllowedForInstallUnknownSourcesAndRedirect(MethodChannel.Result result) {
        boolean canInstall = false;
        try {
            canInstall = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canInstall = getPackageManager().canRequestPackageInstalls();

            } else {
                try {
                    if (Settings.Secure.getInt(getContentResolver(),android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                        canInstall = true;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The reply still carries the state from before the settings screen opened, so the
            // caller must check again after the user returns.
            if (!canInstall) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
                    } else {
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    }
                } catch (Exception e) {}
            }

        } catch (Exception ex) {
        }

        MethodChannelResponseModel statusReport = new MethodChannelResponseModel("", canInstall, false, "");
        String json = new Gson().toJson(statusReport);
        result.success(json);
    }

    /*
     * Usage: printing long item names without breaking character
     */

    public static String nameValidateMethod(String name, int MAX_CHAR_PER_LINE){
        // Splits on single spaces and cuts any word longer than MAX_CHAR_PER_LINE once, at
        // MAX_CHAR_PER_LINE - 1. With a limit of 5, "abcdefghij" becomes "abcd efghij"; the second
        // piece is not cut again. Runs of whitespace collapse to one space, and an empty name
        // gives "".
        String regex = " ";
        String[] arrSplit = name.split(regex);

        StringBuilder finalString = new StringBuilder();

        for (int i = 0; i < arrSplit.length; i++) {
            String item = arrSplit[i];
            if (item.length() > MAX_CHAR_PER_LINE){
                int lastIndex = MAX_CHAR_PER_LINE - 1;
                String tempItem = item.substring(0, lastIndex);
                String nextPart = item.substring(lastIndex);
                item = tempItem.trim() + " " + nextPart.trim();

            }

            finalString.append(" ").append(item.trim());
        }

        return new StringBuilder(finalString.toString().trim()).toString().replaceAll("\\s+", " ").trim();
    }


    /**
     * Leaves scale 1 and centre alignment set, so whatever the caller prints next inherits them.
     */
    public void printDateTime(String date_to_print, String numberWithZeros, Pointer connected_address) {
        //Header
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(connected_address, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(connected_address, 0, 0);
        // Left align
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(connected_address, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(connected_address, numberWithZeros);
        // Double width text
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(connected_address, 1, 0);
        //Feed 1Line
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(connected_address, 1);
        //Reset Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(connected_address, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(connected_address, date_to_print);
        //Feed 1Line
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(connected_address, 1);
        // Center align
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(connected_address, 1);
    }

    /**
     * Turns "MM/dd/yyyy hh:mm a" text into the "E,MMM d, hh:mm a" form with upper-case AM/PM.
     * Below API 24, or when parsing fails, the input is returned unchanged.
     */
    public static String convertDateOrderTime(String date_to_print) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                Date currentTime = sdf.parse(date_to_print);
                System.out.println(currentTime);
                SimpleDateFormat sdf2 = new SimpleDateFormat("E,MMM d, hh:mm a");
                String orderDatetime = sdf2.format(currentTime); //"Sat,Dec 7, 01:45 am"
                System.out.println(orderDatetime);
                orderDatetime = orderDatetime.replace("am", "AM").replace("pm", "PM");
                date_to_print = orderDatetime;
            }
        }catch (Exception e){
        }

        return date_to_print;
    }

    /**
     * Returns "" when the query gets no status within 3000 ms or no listed condition is set. When
     * several conditions hold, the later check wins: out of paper over cover open over offline.
     */
    public static String Test_Pos_QueryRTStatus(Pointer pointerOfConnectedPrinter){
        if(pointerOfConnectedPrinter == null)
        {
            return ("Printer connection error");
        }
        final int CP_RTSTATUS_TIMEOUT = 3000;
        int out = AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(pointerOfConnectedPrinter, CP_RTSTATUS_TIMEOUT);
        String s = "";
        if(out != 0)
        {
            long status = out;
            if(AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_OFFLINE(status))
            {
                s = "Printer is offline";
            }
            if(AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_COVERUP(status))
            {
                s = "Printer cover is open";
            }
            final int CP_RTSTATUS_PAPEREMPTYADVANCE = 0x60;
            // Both bits of the mask must be set in the top byte of the status for this to count as
            // out of paper.
            if(AutoReplyPrint.CP_RTSTATUS_Helper.CP_RTSTATUS_NOPAPER(status) || ((status >> 24) & CP_RTSTATUS_PAPEREMPTYADVANCE) == CP_RTSTATUS_PAPEREMPTYADVANCE)
            {
                s = "Printer is out of paper";
            }
        }

        return s;
    }

    public void writeToLog(String str){
        try {
            LogsHelper.writeStringToFileInDoccumentsFolder(str);
        } catch (Exception e) {

        }
    }

    public static String DEVICE_ID = "";
    /**
     * Only storeId text equal to "true", ignoring case, sets isIMCredsSaved and isLoggedIn;
     * anything else stores false. The username and password are the same "impos_" value.
     */
    private void updateSocketLogin(String deviceId, String storeId) {
        String prefname = "imenu";
        String MY_PREF_NAME = prefname;
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(MY_PREF_NAME, MODE_PRIVATE);

        sharedpreferences.getString("IMusername", "");
        sharedpreferences.getString("IMpassword", "");
        try {

            String imUser = "impos_" + deviceId;
            // DEVICE_ID uses the upper-case NEW_IM_PREFIX, not the "impos_" prefix saved as the
            // username.
            DEVICE_ID = NEW_IM_PREFIX + deviceId;

            LogsHelper.writeStringToFileInDoccumentsFolder("Updating IM Service Cred: deviceId: " + imUser  );

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("new_im_device_id", deviceId);
            editor.putString("IMusername", imUser);
            editor.putString("IMpassword", imUser);
            editor.putBoolean("isIMCredsSaved", Boolean.parseBoolean(storeId));
            editor.apply();
        }
        catch (Exception ex) {}
        try {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("isLoggedIn",  Boolean.parseBoolean(storeId));
            editor.apply();
        }
        catch (Exception ex) {}
    }
    public static boolean isIMServiceStarted = false;
    public static String NEW_IM_PREFIX = "IMPOS_";
    /**
     * Runs at most once per process. The flag is set before the thread starts and is never reset
     * here, so later calls return even if the start failed.
     */
    public static void startIMService(Context context) {

        if (isIMServiceStarted == true) {
            return;
        }

        Log.d("msg", "####starting imservice 1");
        isIMServiceStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sharedpreferences = context.getSharedPreferences("imenu", MODE_PRIVATE);
                String IMResource = sharedpreferences.getString("IMResource", "");

                updateSocketLogin(context);
                if (IMResource.equals("")) {
                    try {
                        // Wait for the config before starting the service
                        boolean status = ConfigFetcher.updateConfigInBackground(context).get();
                    } catch (ExecutionException | InterruptedException ex) {
                        ex.printStackTrace();
                    }

                }
                try {
                    Log.d("msg", "####starting imservice 1");
                    context.startService(new Intent(context, IMService.class));
                    Log.d("msg", "####IM ServiceStarted");
                }
                catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }).start();

    }
}
