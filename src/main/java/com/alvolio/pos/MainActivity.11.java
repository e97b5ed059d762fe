package com.alvolio.pos;
import android.content.Context;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.PayoutReportModel;
import com.alvolio.pos.model.PrinterModel;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import io.flutter.embedding.android.FlutterFragmentActivity;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class MainActivity extends FlutterFragmentActivity {

    public static Context context;
    public static String currency = "";

    public static boolean showPoundGBP = true;

    /**
     * Prints a payout report on a port that is already open: heading, date range, one entry per
     * payout and the summed total. It then cuts, beeps and closes the port.
     */
    private void printPayoutReportPointer(Pointer ptr, PayoutReportModel payoutmodel, String StartDate, String EndDate, String totalAmount, String heading, int maxLinePerLine) {
        ArrayList<PayoutReportModel.PayoutsListModel> payoutList = new ArrayList<>();
        // A null list is treated as empty, so the report still prints its headings and a total of
        // 0.00.
        if(payoutmodel.getPayoutsList() != null){
            payoutList = payoutmodel.getPayoutsList();
        }

        // Reset first so styles left by an earlier job do not carry into this report. Multi-byte
        // mode and encoding are then set before any text is sent.
        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(ptr);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(ptr);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(ptr, 1);
        // This overwrites the shared static currency. Once "£" has become "GBP", every later print
        // in the process sees "GBP" and skips this block until currency is set to "£" again.
        if (currency.equals("£") && showPoundGBP) {
            currency = "GBP";
            // Set International Font (Character Set)
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(ptr, 3);
            // Set Character Code Page
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(ptr, 16);
        }
        double totalAmtFinal = 0.00;
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, heading);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "From: " + StartDate);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "To  : " + EndDate);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "Payouts");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        // Entries use bold level 1, below the level 3 used for the headings. Level 3 is restored
        // before the total.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 1);
        for (int i = 0; i < payoutList.size(); i++) {
            PayoutReportModel.PayoutsListModel model = payoutList.get(i);
            String description = model.getDescription();
            String amount = model.getAmount();
            String payment_date = model.getCreatedOn();
            // A null or unparsable amount is skipped silently. The entry still prints with the
            // amount text as far as it was stripped, but nothing is added to the total.
            try {
                // Strips "$" and then the current currency text before parsing, so "$12.50"
                // becomes "12.50" and adds 12.5 to the total. replaceAll reads currency as a
                // regular expression, not as literal text.
                amount = amount.replaceAll("\\$", "");

                amount = amount.replaceAll(""+currency, "");
                amount = amount.replaceAll("\\$", "");

                Double amt = Double.parseDouble(amount.replaceAll(""+currency, ""));
                totalAmtFinal += amt;
            } catch (Exception e) {

            }
            // The printed amount is the stripped text with the current currency in front, for
            // example "Rent (GBP12.50)".
            String reason = description.trim() + " (" + currency + amount + ")";
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 0, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 0);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, payment_date);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
            AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, reason);
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);
        }

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 3);
        String line = "";
        // One space per 12 units of maxLinePerLine, so 576 gives 48 spaces, which print as a rule
        // once underlined. Widths under 12 give an empty string.
        for (int i = 0; i < maxLinePerLine / 12; i++) {
            line = line + " ";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 0, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(ptr, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(ptr, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(ptr, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(ptr, 0);
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "Total: " + currency + String.format("%.2f", totalAmtFinal));

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(ptr, "  ");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(ptr, 2);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(ptr);

        playBeep(ptr);
        // rt is the result of the final bold reset and only picks a branch. The port is closed on
        // both paths, so ptr must not be used after this method returns.
        boolean rt = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(ptr, 0);
        // Waits up to 30000 ms (30 s) for the print result before closing. The result itself is
        // not used.
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(ptr, 30000);
        if (rt) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(ptr);
        } else {
            // A failure while closing is swallowed so it does not reach the caller.
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(ptr);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prints a short "Test Print" banner in large white-on-black text, then cuts, beeps and closes
     * the port, which must not be reused afterwards.
     */
    void Test_Pos_SampleTicket_58MM_1(Pointer pointer) {
        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(pointer);// Clear Print Buffer and Reset Text Styles
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(pointer);// Enable Multi-Byte Character Encoding
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(pointer, 1);// Set Character Encoding
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        if(MainActivity.currency.equals("£") && MainActivity.showPoundGBP){
            currency = "GBP";
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(pointer, 3);
            // Set Character Code Page
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(pointer, 16);
        }
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);// Feed 1 Line
        { // Print a line "  Test Print  "
            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);// Set Text Alignment
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 2, 3);// Set Text Scale
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);// Set Text Bold
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextWhiteOnBlack(pointer, 1);// Set Text White On Black
            // The banner text carries its own CRLF, so no FeedLine follows it.
            AutoReplyPrint.INSTANCE.CP_Pos_PrintTextInUTF8(pointer, new WString("  Test Print  \r\n"));
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, " . ");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);// Feed 1 Line
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);// Feed 3 Lines
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(pointer);// Full-cut paper

        playBeep(pointer);// Play a beep

        boolean rt = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);// Reset Text Bold to the default style
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 30000);// Query Print Result (timeout: 30 seconds)
        if (rt) {// Close the printer
            AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
        } else {// Close the printer, ignoring failures
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            } catch(Exception ignored) {
            }
        }
    }

    /**
     * Prints a fixed sample receipt with hard-coded order data, then records the outcome for
     * encodedPrinter. The static context must be set before this is called.
     */
    void testReceiptPrint(Pointer pointer, int maxPrintPerLine, PrinterModel.Printer printer, String encodedPrinter){

        // Dashed rule for the totals section, one dash per 12 units of maxPrintPerLine. line1
        // below uses spaces instead.
        String line = "";
        for (int i = 0; i < maxPrintPerLine/12; i++) {
            line = line + "-";
        }

        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(pointer);// Clear Print Buffer and Reset Text Styles
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(pointer);// Enable Multi-Byte Character Encoding
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(pointer, 1);// Set Character Encoding

        if(MainActivity.currency.equals("£") && MainActivity.showPoundGBP){
            currency = "GBP";
            // Set International Font (Character Set)
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(pointer, 3);
            // Set Character Code Page
            AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(pointer, 16);
        }

        //Heading Start

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 2, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);// Set Text Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "(#1) QCK_002");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 1, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "8/04/2022-5:60 AM");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 2);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "Pickup");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "8/04/2022");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintRasterImageFromFile(pointer, 10, 10, "drawable://" + R.drawable.ic_restaurant_logo, 10, 10);
        //Heading End

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "ASAP");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "*** Later Today ***");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);// Set Text Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "Test Customer");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 5);// Set Text Bold
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "111-222-3344");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        // Draw an underlined line of spaces
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);// Set Text Scale
        String line1 = "";
        for (int i = 0; i < maxPrintPerLine/12; i++) {
            line1 = line1 + " ";
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);// Turn On Text Underline Style
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);// Turn Off Text Underline Style
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "1x Berry Blue Salad");

        "£".getBytes(Charset.forName("Windows-1252"));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        // Each price starts 100 units left of maxPrintPerLine, so a width of 576 puts it at 476
        // and all amounts share one column.
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 8.99));

        // Alignment returns to left after each price so the next label starts at the left margin.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Ranch");
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Sub Total");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 8.99));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Tax");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 0.97));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Service Charges");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 0.00));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "Tip");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 0.00));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 3);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "      " + "(" +
                "Cash"
                + ") Total");

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 2);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_SetHorizontalAbsolutePrintPosition(pointer, maxPrintPerLine - 100);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, currency + String.format("%.2f", 9.96));

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 0);// Set Text Alignment
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, line);

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(pointer, 0);

        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 5);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(pointer);// Full-cut paper

        playBeep(pointer);// Play a beep

        boolean rt = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);// Reset Text Bold to the default style
        AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 30000);// Query Print Result (timeout: 30 seconds)
        // Only the success path calls sendPrinterConnectionOkay. The two savePrinterSuccessOrFail
        // calls differ only in their fourth argument.
        if (rt) {// Close the printer and report success
            AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            sendPrinterConnectionOkay(printer);
            savePrinterSuccessOrFail(encodedPrinter,"",false,false,context);
        } else {// Report the error and close the printer
            // The failure is recorded before the close attempt, so it is saved even if closing
            // throws.
            savePrinterSuccessOrFail(encodedPrinter,"",false,true,context);
            try {
                AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
            } catch(Exception ignored) {
            }
        }
    }

}
