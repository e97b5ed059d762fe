package com.alvolio.pos.printing.posreports;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvolio.pos.model.DeviceReportModel;
import com.alvolio.pos.printing.PrinterFunctions;
import com.alvolio.pos.printing.StarPrintingDataModel;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;

/**
 * Builds a device report print job; create() currently adds no rows, so the bitmap holds no text.
 */
public class DeviceReportBitmap {

    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();


    /**
     * Returns the commands for one raster image followed by a partial cut with feed, using the
     * given emulation.
     */
    public static byte[] createRasterData(
            String storeName,
            String storeAddress,
            DeviceReportModel model,
            String fromDateTime,
            String toDateTime,
            String currency,
            String texts,
            String status,
            String versionNo,
            int paperSize,
            StarIoExt.Emulation emulation
    )    {



        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();

        Bitmap bitmap = DeviceReportBitmap.create(
                storeName,
                storeAddress,
                model,
                fromDateTime,
                toDateTime,
                currency,
                texts,
                status,
                versionNo,
                paperSize
        );
        builder.appendBitmap(bitmap, false);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();

        return builder.getCommands();
    }

    /**
     * Passes an empty row list to the renderer, so the printed output depends only on the width
     * chosen here.
     */
    public static Bitmap create(
            String storeName,
            String storeAddress,
            DeviceReportModel model,
            String fromDateTime,
            String toDateTime,
            String currency,
            String texts,
            String status,
            String versionNo,
            int paperSize
    )   {
        ArrayList<StarPrintingDataModel> markDownList = new ArrayList<>();


        // Convert Markdown Text to Bitmap
        int size = 384;
        if(paperSize==576)
        {
            size = 576;
        }
        return PrinterFunctions.createBitmapFromText(markDownList, size);
    }

}
