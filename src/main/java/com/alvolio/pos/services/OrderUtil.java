/*
 * Sends order confirmations, downloads order and report images, and batches debug log lines to a
 * server, reading each endpoint URL from private shared preferences. The image downloads issue
 * GETs and return the whole body as bytes; notifyToServer posts JSON wrapped in Base64 inside a
 * second JSON object. Failures come back as exceptions whose message is a short code, E001 or E004
 * for a non-200 status and E002 or E005 for a failed body read. The logger keeps static state,
 * logStack for unsent lines and pendingLog for a batch whose send failed.
 */
package com.alvolio.pos.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderUtil {

    /**
     * Lines waiting for the next batch; logToServer appends to it and createAndSendLog empties it.
     */
    private static ArrayList<String> logStack = new ArrayList<>();
    /**
     * Body of the last batch that got no 200 response, put in front of the next batch so its lines
     * are sent again; emptied only on a 200.
     */
    private static String pendingLog = "";

    public static void notifyToServer(String orderNum, String rId, String deviceId, Context con) throws Exception {
        SharedPreferences sp = con.getSharedPreferences("imenu", Context.MODE_PRIVATE);
        // With the empty default, new URL below throws MalformedURLException, so an unset key ends
        // the call with that exception rather than a code.
        String urlToNotify = sp.getString("TAPConfirmURL", "");
        // Example: device D1 and order 42 give {"DeviceId":"D1","OrderNumber":"42"} before
        // encoding.
        String posData = "{\"DeviceId\":\"" + deviceId + "\",\"OrderNumber\":\"" + orderNum + "\"}";
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; removing them
        // keeps the encoded value on one line inside the JSON string.
        String postData = "{\"postData\":\"" + Base64.encodeToString(posData.getBytes(), Base64.DEFAULT).replace("\n", "") + "\"}";

        HttpURLConnection httpcon = (HttpURLConnection) (new URL(urlToNotify).openConnection());
        httpcon.setRequestMethod("POST");
        httpcon.setRequestProperty("Content-Type", "text/json;charset=utf-8");
        // The length comes from the same default-charset bytes written below, so header and body
        // agree.
        httpcon.setRequestProperty("Content-Length", Integer.toString(postData.getBytes().length));
        httpcon.setUseCaches(false);
        httpcon.setDoInput(true);
        httpcon.setDoOutput(true);

        //Send request
        DataOutputStream wr = new DataOutputStream(httpcon.getOutputStream());
        wr.write(postData.getBytes());
        wr.flush();
        wr.close();
        // getResponseCode completes the request and blocks until the status arrives, so the check
        // must follow the write.
        int statusCode = httpcon.getResponseCode();
        if (statusCode != 200) {
            throw new Exception("E004"); // Responce code not equals to 200
        }


        httpcon.getInputStream();


        try {
            // The reply is read to the end and not returned; only a failure while reading matters,
            // and it becomes E005.
            BufferedReader rd = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
        } catch (Exception ex) {
            throw new Exception("E005"); // Internal error
        }
    }


    public byte[] fetchOrderImage(String orderNumber, String deviceId, String serviceId, Context con) throws Exception {
        SharedPreferences sp = con.getSharedPreferences("imenu", Context.MODE_PRIVATE);
        String ImageUrl = sp.getString("OrdToImgURL", "") + "?deviceid=" + deviceId + "&ordernumber=" + orderNumber;
        // Order number -1 switches to a separate test URL from preferences, used with no query
        // parameters.
        if ("-1".equals(orderNumber)) {
            ImageUrl = sp.getString("TestOrdToImgURL", "");
        }
        InputStream inStream = null;
        URL urlStr = new URL(ImageUrl);
        HttpURLConnection httpcon = (HttpURLConnection) urlStr.openConnection();
        // A default GET; any status other than 200 throws E001 before the body is opened.
        int statusCode = httpcon.getResponseCode();
        if (statusCode != 200) {
            throw new Exception("E001"); // Responce code not equals to 200
        }

        inStream = httpcon.getInputStream();

        try {
            // Any failure while copying the body becomes E002.
            byte[] byteArray = convertInputStreamToByteArray(inStream);

            return byteArray;
        } catch (Exception ex) {
            throw new Exception("E002"); // Internal error
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it, so the stream
     * is consumed and closed once the copy succeeds; an empty stream yields an empty array.
     */
    public byte[] convertInputStreamToByteArray(InputStream inputStream) throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        while((count = inputStream.read(data)) != -1)
            bos.write(data, 0, count);
        bos.flush();
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }

    //region LOG
    public static void logToServer ( final String message , Context context){
        SharedPreferences sp = context.getSharedPreferences("imenu", Context.MODE_PRIVATE);
        // Logging is off unless doLog holds something other than 0; an unset key reads as 0 and
        // returns at once.
        String doLogStr = sp.getString("doLog", "0");
        Log.e("doLog",doLogStr);
        if("0".equals(doLogStr)) return;

        Log.e("logmessage",message);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date now = new Date();
        logStack.add(format.format(now) + "-" + message);
        // Nothing is sent until ten lines have queued; with fewer they only wait in memory until
        // the count is reached.
        if(logStack.size() < 10)
            return;
        else
            createAndSendLog(context);
    }

    public static void createAndSendLog(final Context context){
        // The body is form style: message= followed by each queued line and a newline.
        String finalMessage = "message=";
        for (int i=0; i<logStack.size(); i++){
            finalMessage += logStack.get(i) + "\n";
        }
        // Clearing before the send starts means lines logged meanwhile begin a new batch instead
        // of being sent twice.
        logStack.clear();
        // A previously failed body, which already starts with message=, goes in front of the new
        // one.
        final String fullMessage = pendingLog + finalMessage;
        // One new thread per batch keeps the network call off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendLogToServer(fullMessage, context);
            }
        }).start();
    }

    /**
     * Runs on a background thread. The message already holds the backlog: any non-200 status or
     * exception keeps it as the backlog for the next attempt, and success clears the backlog.
     */
    private static void sendLogToServer (String message, Context context){
        SharedPreferences sp = context.getSharedPreferences("imenu", Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceId", "");
        String logServerURL = sp.getString("LogToServerURL", "") +"?deviceId="+deviceId;
        try {
            HttpURLConnection httpcon = (HttpURLConnection) (new URL(logServerURL).openConnection());
            httpcon.setRequestMethod("POST");
            httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            httpcon.setRequestProperty("Content-Length", Integer.toString(message.getBytes().length));
            httpcon.setUseCaches(false);
            httpcon.setDoInput(true);
            httpcon.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(httpcon.getOutputStream());
            wr.write(message.getBytes());
            wr.flush();
            wr.close();
            int statusCode = httpcon.getResponseCode();
            if (statusCode != 200) {
                pendingLog = message;
            } else
                pendingLog = "";
        }catch(Exception e){pendingLog = message; e.printStackTrace();}
    }
    /**
     * Returns the full printed stack trace, causes included, as one string, usable as a
     * logToServer message.
     */
    public static String exceptionToString(Exception ex){
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();

        return exceptionAsString;
    }
    //endregion



    public byte[] fetchOrderReportImage(String selectedDate, String serviceId, String deviceId, Context con) throws Exception {
        SharedPreferences sp = con.getSharedPreferences("imenu", Context.MODE_PRIVATE);
        // Same base URL key as fetchOrderImage, with date, serviceId and a fixed action parameter;
        // selectedDate is appended exactly as passed.
        String ImageUrl = sp.getString("OrdToImgURL", "") +
                "?deviceid=" + deviceId +
                "&ReportDate=" + selectedDate +
                "&serviceid=" + serviceId + "&action=orderReportXML";
        InputStream inStream = null;

        Log.i("path---", ImageUrl);

        URL urlStr = new URL(ImageUrl);
        HttpURLConnection httpcon = (HttpURLConnection) urlStr.openConnection();
        int statusCode = httpcon.getResponseCode();
        if (statusCode != 200) {
            throw new Exception("E001"); // Responce code not equals to 200
        }

        inStream = httpcon.getInputStream();

        try {
            byte[] byteArray = convertInputStreamToByteArray(inStream);
            return byteArray;

        } catch (Exception ex) {
            throw new Exception("E002"); // Internal error
        }
    }


}
