package com.alvolio.pos;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.alvolio.pos.model.OrderReportModel;
import com.sun.jna.Pointer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FlutterFragmentActivity  {
	/**
	 * Static and mutable, so a change here affects every later report printed by any instance.
	 */
	public static boolean showPoundGBP = true;
	/**
	 * Prints fixed sections in this order: Amount, Tip, Tax, Sub Total, Delivery / Pickup Charge,
	 * Credit Card Adjustment, Payment Discount, Discount, Rest Service Charge, Coupon. It then
	 * cuts the paper and closes the port. orderReportViewModel must be non-null. Amounts are
	 * printed exactly as given, with no formatting.
	 */
	private void printOrderReportPointer(Pointer hprinter, OrderReportModel orderReportViewModel, String argfromEmail,String argtoEmail,String locationName,String currencySymbol,int argMaxWidth) {
		List<?> ydList = new ArrayList<>();
		if(orderReportViewModel.getOrderList() != null)
		{
			ydList = orderReportViewModel.getOrderList();
		}
		String grossTotal ="";
		String grossTip ="";
		String grossCharge ="";
		String orderTotaltax = "";
		String orderTotalSubTotal = "";
		String orderTotalDiscount = "";String orderTotalCoupon = "";
		String orderTotalRestCharge = "";String totalPaymentDiscount = "";
		String totalAdjustment = "";
		// Each null total becomes an empty string, so its line prints "Total: " and the symbol
		// rather than "null".
		if(orderReportViewModel.getGrossTotalAmt()!=null) {grossTotal = orderReportViewModel.getGrossTotalAmt();}
		if(orderReportViewModel.getGrossTip()!=null) {grossTip = orderReportViewModel.getGrossTip();}
		if(orderReportViewModel.getGrossCharge()!=null) {grossCharge = orderReportViewModel.getGrossCharge();}
		if(orderReportViewModel.getOrderTotaltax()!=null) {orderTotaltax = orderReportViewModel.getOrderTotaltax();}
		if(orderReportViewModel.getOrderTotalSubTotal()!=null) {orderTotalSubTotal = orderReportViewModel.getOrderTotalSubTotal();}
		if(orderReportViewModel.getOrderTotalDiscount()!=null) {orderTotalDiscount = orderReportViewModel.getOrderTotalDiscount();}
		if(orderReportViewModel.getOrderTotalCoupon()!=null) {orderTotalCoupon = orderReportViewModel.getOrderTotalCoupon();}
		if(orderReportViewModel.getOrderTotalRestCharge()!=null) {orderTotalRestCharge = orderReportViewModel.getOrderTotalRestCharge();}
		if(orderReportViewModel.getTotalAdjustment()!=null) {totalAdjustment = orderReportViewModel.getTotalAdjustment();}
		if(orderReportViewModel.getTotalPaymentDiscount()!=null) {totalPaymentDiscount = orderReportViewModel.getTotalPaymentDiscount();}

		// Resetting first keeps formatting from an earlier job out of this report. UTF-8 multibyte
		// mode is set before any text is sent.
		AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(hprinter);
		AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(hprinter);
		int CP_MultiByteEncoding_UTF8 = 1;
		AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(hprinter, CP_MultiByteEncoding_UTF8);


		// A pound sign with showPoundGBP set switches the printer to the UK character set and
		// codepage 16. The totals then carry the text "GBP" instead, e.g. "Total: GBP12.50".
		// currencySymbol must not be null, or this throws.
		if(currencySymbol.equals("\u00a3") &&  showPoundGBP== true)
		{
			int CP_CharacterSet_UK = 3;
			AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterSet(hprinter, CP_CharacterSet_UK);
			AutoReplyPrint.INSTANCE.CP_Pos_SetCharacterCodepage(hprinter, 16);
			currencySymbol= "GBP";
		}

		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		int CP_Align_Left = 0;
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, CP_Align_Left);

		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "From: " + argfromEmail);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "To  : " + argtoEmail);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		String separateLineSmall = "";
		// One dash per 12 units of argMaxWidth, e.g. 384 gives 32 dashes. A width below 12 gives
		// an empty separator line.
		for (int i=0;i<(argMaxWidth/12);i++)
		{
			separateLineSmall += "-";
		}
		int CP_Align_Center = 1;
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, CP_Align_Center);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		// The separator prints at scale 0,0, and the scale goes back to 1,0 right after, so the
		// next heading keeps the larger size.
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		int CP_Underline_0 = 0;
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, CP_Underline_0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		String summaryForText = "Amount";

		// Every section after this follows the same steps: centered heading, left-aligned "Total:
		// " line, then a separator. A new section must repeat the alignment switches, or its
		// heading takes the alignment of the line before it.
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, summaryForText);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+grossTotal);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Tip");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+grossTip);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Tax");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: " + currencySymbol + orderTotaltax);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Sub Total");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalSubTotal);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Delivery / Pickup Charge");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);

		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+grossCharge);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Credit Card Adjustment");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+totalAdjustment);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Payment Discount");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+totalPaymentDiscount);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Discount");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalDiscount);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Rest Service Charge");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalRestCharge);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Coupon");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 3);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "Total: "+currencySymbol+orderTotalCoupon);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, separateLineSmall);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextUnderline(hprinter, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hprinter, 1, 0);
		// The Coupon section ends with three feeds instead of two, leaving extra space before the
		// trailing lines.
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 3);

		// Blank text and extra feeds move the last printed line clear of the paper edge before the
		// full cut.
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hprinter, "  ");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hprinter, 2);
		AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(hprinter);
		playBeep(hprinter);
		// The result of this bold reset is only used to choose between the two close paths below.
		// Both paths close the port, so it does not decide whether the port gets closed.
		boolean resetSuccess = AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hprinter, 0);
		int nTimeout = 30000;
		// Waits up to 30000 ms (30 s) for the queued job to finish before the port is closed. The
		// result is not checked, so a timeout still goes on to close the port.
		AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hprinter, nTimeout);
		// This method always closes the port, so the caller must not use hprinter again after it
		// returns.
		if (resetSuccess)
			AutoReplyPrint.INSTANCE.CP_Port_Close(hprinter);
		else
		{
			// Any exception thrown while closing is swallowed here, so this branch never throws
			// out of the method.
			try { AutoReplyPrint.INSTANCE.CP_Port_Close(hprinter); } catch (Exception ex) {}
		}

	}

}
