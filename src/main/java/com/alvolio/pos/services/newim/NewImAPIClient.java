/*
 * Keeps one shared TCP connection to a server that exchanges ^-framed, |-separated text messages,
 * logs in as soon as the socket connects, and routes each incoming message either to a waiting
 * caller or to the delegate. Callers either use sendDataAndWait, or call registerWaitCmd before
 * sending and waitForCommand after, so a reply is queued under its key even if it arrives before
 * waiting begins. Each queue is removed once its waiter returns.
 */
package com.alvolio.pos.services.newim;

import android.util.Log;

import com.alvolio.pos.MainActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class NewImAPIClient {

    private static final String TAG = "CertAPIClient";
    private int isReconnect = 0;

    private String host;
    private int port;
    private TcpClient tcpClient;

    /**
     * Reply queues keyed either by a bare command id or by "id-seq"; entries exist only while a
     * caller is waiting.
     */
    private Hashtable<String, LinkedBlockingDeque<String>> cmdQueues = new Hashtable<String, LinkedBlockingDeque<String>>();
    /**
     * Command ids that, when no queue matches, are forwarded to the delegate instead of being
     * dropped.
     */
    private Hashtable<String, String> serverCmds = new Hashtable<String, String>();
    private INewImAPIClientDelegate delegate;
    private boolean isConnected = false;
    /** The start of a framed message whose end marker has not arrived yet. */
    private String partialResponse = "";

    public void setDelegate(INewImAPIClientDelegate delegate) {
        this.delegate = delegate;
    }

    private static NewImAPIClient newImAPIClient;
    /**
     * Builds the shared instance only once; later calls with another address are ignored.
     */
    public static void createClient(String ip, int port)
    {
        if(newImAPIClient == null)
            newImAPIClient = new NewImAPIClient(ip,port);
    }

    public static void reCreateClient(String ip, int port)
    {
        // Dropping the stored reference forces createClient to build a new instance.
        newImAPIClient = null;
        createClient(ip,port);
    }

    public static NewImAPIClient getClient()
    {
        return newImAPIClient;
    }

    /**
     * Connecting starts here, so login follows on its own once the socket reports connected.
     */
    public NewImAPIClient(String host, int port) {

        this.host = host;
        this.port = port;
        tcpClient = new TcpClient(new ITcpClientDelegate() {
            @Override
            public void onDataReceived(byte[] buffer, int bufferSize) {
                try {
                    // Prepending the leftover tail rejoins a frame split across reads.
                    String response = partialResponse + new String(buffer,0,bufferSize);
                    partialResponse = "";
                    Log.i(TAG, response);
                    int startIndex = response.indexOf("^");
                    int endIndex = response.indexOf("!");

                    // each message is framed as ^...!; one without its end marker is kept for
                    // the next read
                    while (startIndex > -1) {
                        if (endIndex < 0) {
                            partialResponse = response.substring(startIndex);
                            break;
                        }
                        // For "^A|1|x!^B|2", the first pass yields "A|1|x"; the next search finds
                        // ^ at 7 but no later !, so "^B|2" is kept.
                        final String res = response.substring(startIndex + 1, endIndex);

                        ArrayList<String> data = Converter.decodeResponse(res);
                        String cmdId = data.get(0);
                        LinkedBlockingDeque<String> cmdQueue = cmdQueues.get(cmdId);
                        // Falls back to the "id-seq" key, using the second decoded field, for
                        // waiters that registered per sequence.
                        if(cmdQueue == null) {
                            String seq = data.get(1);
                            cmdQueue = cmdQueues.get(cmdId+"-"+seq);
                        }
                        if (cmdQueue != null) {
                            try {
                                cmdQueue.put(res);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // unsolicited server command, passed on to the delegate
                            if(serverCmds.get(cmdId) != null)
                                delegate.onBiddingReceive(res);
                        }

                        startIndex = response.indexOf("^", startIndex + 1);
                        endIndex = response.indexOf("!", endIndex + 1);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception ex) {

            }

            @Override
            public void onConnected() {
                isConnected = true;
                MainActivity.addLog("Performing Do Login");
                Log.i(TAG,"Now login here");
                // Runs only after connecting, so the login write has an open socket.
                doLogin();
            }

            @Override
            public void onDisconnected() {
                isConnected = false;
            }
        });
        tcpClient.connect(host, port);
    }

    private void doLogin() {
        // The login write runs on its own thread rather than on the connection callback's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // login message: command 0101, a sequence, then the device id three times
                    String seq = UUID.randomUUID().toString();
                    String loginMessage = "^0101|"+ seq +"|"+MainActivity.DEVICE_ID+"|"+MainActivity.DEVICE_ID+"|"+MainActivity.DEVICE_ID+"|!";
                    Log.i(TAG,"Sending Login: "+loginMessage);
                    MainActivity.addLog(""+loginMessage);
                    sendData(loginMessage);
                }catch (Exception e){
                    MainActivity.addLog("Login Error "+e);
                    Log.e(TAG,"Login Error",e);
                }
            }
        }).start();
    }

    public boolean sendData(String data)
    {
        MainActivity.addLog("ON SEND   : "+data);
        return tcpClient.write(data.getBytes(),0);
    }

    /**
     * Returns null if the write fails, the wait times out or an exception occurs.
     */
    public String sendDataAndWait(String data, String commandID, int TimeoutMilSec) {
        String response = null;
        try {
            LinkedBlockingDeque<String> cmdQueue = new LinkedBlockingDeque<>();
            // The queue is registered before sending so a fast reply is not missed.
            cmdQueues.put(commandID,cmdQueue);
            if(sendData(data)) {
                response = cmdQueue.poll(TimeoutMilSec, TimeUnit.MILLISECONDS);
                Log.i(TAG,response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the queue afterwards means late replies are no longer matched to this key.
        cmdQueues.remove(commandID);
        return response;
    }

    /**
     * Must be called before the request is sent so that its reply is queued.
     */
    public void registerWaitCmd(String commandID){

        try {
            LinkedBlockingDeque<String> cmdQueue = new LinkedBlockingDeque<>();
            cmdQueues.put(commandID,cmdQueue);
        } catch (Exception e) {
        }
    }

    public String waitForCommand(String commandID,int TimeoutMilSec){
        String response = null;
        try {
            LinkedBlockingDeque<String> cmdQueue = cmdQueues.get(commandID);
            // Returns null on timeout, or when no queue was registered for this id.
            response = cmdQueue.poll(TimeoutMilSec, TimeUnit.MILLISECONDS);
            Log.i(TAG,response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cmdQueues.remove(commandID);
        return response;
    }

    public boolean checkForConnection(){
        return isConnected;
    }
    public void disconnect() {
        if (tcpClient != null) tcpClient.disconnect();
        isConnected = false;
    }

    public void tryToConnect(){
        tcpClient.connect(host, port);
    }
}
