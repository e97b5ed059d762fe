/*
 * Keeps an XMPP connection (Smack over TCP) open from an Android service, logs in with credentials
 * from the "imenu" shared preferences, and passes incoming chat messages, parsed as JSON, to
 * MainActivity for the Flutter side. onCreate builds the connection in createConfig, attaches the
 * connection listener in startConListen, and adds the message listeners five seconds later in
 * startChat. onStartCommand starts one background thread that pings every 15 seconds and calls
 * IMConnect when a ping throws, while the PingFailedListener reconnects on a failed ping. A
 * successful connect fires connected, which calls IMLogin, and authenticated then sends presence.
 * Every method works on the shared connection field, so createConfig must run before any of them.
 */
package com.alvolio.pos.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.alvolio.pos.LogsHelper;
import com.alvolio.pos.MainActivity;
import com.alvolio.pos.model.PrinterCheckerModel;

import java.io.IOException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PresenceBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;
import org.jxmpp.stringprep.XmppStringprepException;

public class IMService extends Service {

    /**
     * Replaced by each createConfig call, and every listener in this class is attached to the
     * object held here.
     */
    AbstractXMPPConnection connection;
    XMPPTCPConnectionConfiguration.Builder configBuilder;
    /**
     * Read again from preferences on each IMLogin, so changed credentials take effect at the next
     * login.
     */
    String username, password;
    /**
     * Bound to the connection built in createConfig; startReconnect's thread uses it to ping the
     * server.
     */
    PingManager pingManager;
    String deviceId;
    /**
     * Checked in startReconnect so that repeated onStartCommand calls never run two ping loops at
     * once.
     */
    Thread reconnectThread;

    /**
     * Builds a fresh connection object but does not connect it; connect is only called from
     * IMConnect and IMLogin.
     */
    public void createConfig() throws XmppStringprepException {
        Log.d("msg", "####creating config");
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("imenu", 0);
        String resource = sharedPref.getString("IMResource", "");
        sharedPref.getString("IMServiceName", "");
        // The socket host comes from preferences, while the XMPP domain set below is fixed, so the
        // domain used at login does not depend on stored settings.
        String host = sharedPref.getString("IMHost", "");

        SASLAuthentication.getRegisterdSASLMechanisms();
        SmackConfiguration.DEBUG=true;
        configBuilder = XMPPTCPConnectionConfiguration.builder();
        configBuilder.setResource(resource);
        // 15 * 1000 gives a 15000 ms connect timeout, the same 15 seconds as the ping interval and
        // the login reply timeout.
        configBuilder.setConnectTimeout(15 * 1000);
        configBuilder.setHost(host);
        // 5222 is the standard XMPP client port.
        configBuilder.setPort(5222);
        configBuilder.setSendPresence(true);
        configBuilder.setXmppDomain("im.pos-service.example");
        Log.d("msg", "####creating config2");
        // With required, the connection fails unless TLS can be negotiated.
        configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        connection = new XMPPTCPConnection(configBuilder.build());

        pingManager = PingManager.getInstanceFor(connection);
        Log.d("msg", "####creating config 3 ");
        // A failed ping triggers a full disconnect and reconnect; the resulting connected callback
        // then logs in again.
        pingManager.registerPingFailedListener(new PingFailedListener() {
            @Override
            public void pingFailed() {
                OrderUtil.logToServer("ping failed"+connection.isConnected(),getApplicationContext());
                IMConnect();
            }
        });

        OrderUtil.logToServer("CreateConfig-connection created"+connection.isConnected(),getApplicationContext());
        Log.d("msg", "####creating config 4 completed");

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.d("msg", "####onCreate");
        try {
            OrderUtil.logToServer("On-create",getApplicationContext());
            super.onCreate();

            // A failure here is handled on its own so that startConListen and startChat never run
            // without a connection.
            try{
                createConfig();
            }catch (Exception e){
                // Without a config (say the IM preferences are still empty) there is no
                // connection to listen on: the service stops, so that the next start fetches
                // the config and builds it again.
                Log.e("IMService", "No IM config", e);
                MainActivity.isIMServiceStarted = false;
                stopSelf();
                return;
            }
            // Registered before any connect so the connected callback is in place to trigger the
            // login.
            startConListen();
            // The Handler uses the main thread's looper because onCreate runs there; until
            // startChat runs 5000 ms later, no listener handles incoming messages.
            new Handler().postDelayed(this::startChat, 5000);

            Log.d("msg", "####onCreate end");
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("msg", "####onStartCommand  ");
        OrderUtil.logToServer("On-startCommand",getApplicationContext());
        try {
            startReconnect();
            Log.d("msg", "####onStartCommand end");
        } catch (Exception e) {

        }

        // START_STICKY makes the system recreate a killed service and call onStartCommand again,
        // which restarts the ping loop.
        return START_STICKY;
    }


    /**
     * Adds two listeners that both receive every Message stanza: one only logs the raw XML, the
     * other parses the body and forwards it.
     */
    private void startChat() {
        OrderUtil.logToServer("startChat",getApplicationContext());
        connection.addAsyncStanzaListener(
                stanza -> Log.i("IMService", "Stanza received: " + stanza.toXML()),
                new StanzaTypeFilter(Message.class)
        );
        LogsHelper.writeStringToFileInDoccumentsFolder("Stating server");
        connection.addAsyncStanzaListener(new StanzaListener() {

            @Override
            public void processStanza(Stanza stanza) {
                LogsHelper.writeStringToFileInDoccumentsFolder("IM Server processStanza");
                // The filter lets only Message stanzas through, so the cast below holds.
                if (stanza instanceof Message) {
                    Message message = (Message) stanza;
                    Log.i("tapmessage", "Stanza received: " + message.getBody());
                    LogsHelper.writeStringToFileInDoccumentsFolder("IM Server msg: " + message.getBody());
                    try {

                        // A body that is null or not JSON throws here and ends in the catch below,
                        // so nothing is forwarded to Flutter.
                        org.json.JSONObject receivedJsonObject = new org.json.JSONObject(message.getBody());


                        // Defaults stay empty strings, so a message that parses but lacks fields
                        // still reaches Flutter, with "" in the missing places.
                        String orderId = "";
                        String alertType = "";
                        String msg = "";

                        // Without an alertType the remaining fields are not read
                        try {
                            alertType = receivedJsonObject.getString("alertType");
                            try {
                                // The key is read as "Massage", spelled as it stands; if it is
                                // missing, msg stays empty.
                                msg = receivedJsonObject.getString("Massage");
                            } catch (Exception e) {

                            }
                            if (msg == null) msg = "";
                            try {
                                // Removes each "\n New Order", e.g. "Table 4\n New Order" becomes
                                // "Table 4"; a missing restId leaves orderId empty but keeps the
                                // trimmed msg.
                                msg = msg.replace("\n New Order", "");
                                orderId = receivedJsonObject.getString("restId");
                            } catch (Exception e) {

                            }
                        } catch (Exception e) {

                        }

                        try {
                            // Logs the Message object itself rather than only its body.
                            LogsHelper.writeStringToFileInDoccumentsFolder("----------NEW alertType IM SERVER JAVA: " + alertType + " message: " + message+" restId: "+orderId);
                        } catch (Exception e) {

                        }


                        // Reached for every body that parses as JSON, whatever its fields hold.
                        MainActivity.sendIMServerDataToFlutter(new NotificationModel(msg, alertType,orderId));

                    } catch (Exception ex) {

                        ex.printStackTrace();

                    }
                }
            }

        }, new StanzaTypeFilter(Message.class));
    }

    private void startConListen() {
        OrderUtil.logToServer("startConListen",getApplicationContext());
        // Callbacks only report status to Flutter and the logs; only connected acts further, by
        // starting the login.
        connection.addConnectionListener(new ConnectionListener() {

            @Override
            public void connected(XMPPConnection xmppConnection) {
                Log.i("ImConnection", "connected");
                OrderUtil.logToServer("connected",getApplicationContext());
                LogsHelper.writeStringToFileInDoccumentsFolder("IM Server connected");

                // Connection status travels to Flutter as a PrinterCheckerModel with the first
                // argument true and a short status text.
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(true, "Connected", ""));

                // Login is skipped when the connection is already authenticated, so a repeated
                // connected callback does not log in twice.
                if (!connection.isAuthenticated())
                    IMLogin();
                else{
                    Log.i("ImConnection", "Already authenticated");
                    MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(true, "Already authenticated", ""));
                }
            }


            @Override
            public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
                OrderUtil.logToServer("authenticated",getApplicationContext());
                Log.i("ImConnection", "authenticated");
                LogsHelper.writeStringToFileInDoccumentsFolder("IM Server authenticated");
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(true, "Authenticated", ""));
                try {
                    LogsHelper.writeStringToFileInDoccumentsFolder("IM Server sending Stanza");
                    // Marks the account as available so the server treats this client as online.
                    xmppConnection.sendStanza(PresenceBuilder.buildPresence().ofType(Presence.Type.available).build());
                } catch (SmackException.NotConnectedException e) {
                    LogsHelper.writeStringToFileInDoccumentsFolder("IM Server ERROR sending Stanza: " + e.toString());
                } catch (Exception ex) {
                    LogsHelper.writeStringToFileInDoccumentsFolder("IM Server sending Stanza2:" + ex.toString());
                }
            }


            @Override
            public void connectionClosed() {
                // No reconnect happens here; the ping loop or the PingFailedListener reopens the
                // connection later.
                OrderUtil.logToServer("connectionClosed",getApplicationContext());
                LogsHelper.writeStringToFileInDoccumentsFolder("IM Server connectionClosed");
                Log.i("ImConnection", "closed");
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(true, "Connection Closed", ""));
            }


            @Override
            public void connectionClosedOnError(Exception e) {
                OrderUtil.logToServer("connectionClosedOnError "+OrderUtil.exceptionToString(e),getApplicationContext());
                LogsHelper.writeStringToFileInDoccumentsFolder("IM Server connectionClosedOnError "+OrderUtil.exceptionToString(e));
                Log.e("ImConnection", "closedonerror", e);
                MainActivity.sendPrinterWarningsToDataToFlutter(new PrinterCheckerModel(true, "Connection Closed On Error", e.getMessage()));
            }


        });
    }

    // Pings the server every 15 seconds and reconnects when the ping fails
    private void startReconnect() {

        // Returns early while a ping loop is running, so at most one thread pings at a time.
        if (reconnectThread != null && reconnectThread.isAlive()) {
            return;
        }

        OrderUtil.logToServer("startReconnect",getApplicationContext());
        reconnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If createConfig failed before assigning the connection, the thread exits at
                // once; a later onStartCommand then starts a new thread that exits the same way.
                if(connection == null){
                    return;
                }
                OrderUtil.logToServer("startReconnect-thread isconnected=" + connection.isConnected()+ "islogin=" + connection.isAuthenticated(),getApplicationContext());
                // The loop has no exit condition, and nothing in this class stops the thread.
                while (true) {
                    try {

                        // With true, a failed ping is also reported to the PingFailedListener; a
                        // thrown exception, such as when not connected, leads to IMConnect in the
                        // catches below.
                        pingManager.pingMyServer(true);
                    } catch (SmackException.NotConnectedException ex) {
                        LogsHelper.writeStringToFileInDoccumentsFolder("startReconnect NotConnectedException " + ex.getStackTrace());
                        OrderUtil.logToServer("startReconnect-thread error1"+OrderUtil.exceptionToString(ex),getApplicationContext());
                        IMConnect();
                    } catch (Exception ex) {
                        LogsHelper.writeStringToFileInDoccumentsFolder("startReconnect error2 " + ex.getStackTrace());
                        OrderUtil.logToServer("startReconnect-thread error2"+OrderUtil.exceptionToString(ex),getApplicationContext());
                        ex.printStackTrace();
                        IMConnect();
                    }
                    try {
                        // The sleep also follows a reconnect, so there is at most one reconnect
                        // attempt from this loop every 15 seconds plus the connect time.
                        Thread.sleep(15000);
                    } catch (Exception ex) {
                    }

                }
            }
        });
        reconnectThread.start();
    }

    /**
     * Disconnect and connect are wrapped separately so that connect is still tried when disconnect
     * throws; a successful connect fires connected, which logs in.
     */
    private void IMConnect() {
        try {
            connection.disconnect();
        } catch (Exception ex) {
            OrderUtil.logToServer("IMconnect-disconnect" +OrderUtil.exceptionToString(ex),getApplicationContext());
        }
        try {
            connection.connect();

        } catch (Exception ex) {
            OrderUtil.logToServer("IMconnect-connect" +OrderUtil.exceptionToString(ex),getApplicationContext());
        }

    }

    /**
     * Does nothing when either stored credential is empty; otherwise it connects if needed and
     * logs in only when not yet authenticated.
     */
    private void IMLogin() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("imenu", 0);
        username = sharedPref.getString("IMusername", "");
        password = sharedPref.getString("IMpassword", "");
        LogsHelper.writeStringToFileInDoccumentsFolder("IMLogin:  IMusername: " + username);
        try {
            if (!username.equals("") && !password.equals("")) {
                // Raises Smack's global default reply timeout to 15000 ms before connecting and
                // logging in.
                SmackConfiguration.setDefaultReplyTimeout(15000);
                if (!connection.isConnected())
                    connection.connect();
                if (!connection.isAuthenticated())
                    connection.login(username, password);
            }
        } catch (XMPPException e) {
            // Each exception class is logged with its own tag, error1 to error4, so the logs show
            // which kind of failure stopped the login.
            e.printStackTrace();
            LogsHelper.writeStringToFileInDoccumentsFolder("IMLogin error1" +OrderUtil.exceptionToString(e));
            OrderUtil.logToServer("IMLogin error1" +OrderUtil.exceptionToString(e),getApplicationContext());
        } catch (SmackException e) {
            e.printStackTrace();
            LogsHelper.writeStringToFileInDoccumentsFolder("IMLogin error2" +OrderUtil.exceptionToString(e));
            OrderUtil.logToServer("IMLogin error2" +OrderUtil.exceptionToString(e),getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
            LogsHelper.writeStringToFileInDoccumentsFolder("IMLogin error3" +OrderUtil.exceptionToString(e));
            OrderUtil.logToServer("IMLogin error3" +OrderUtil.exceptionToString(e),getApplicationContext());
        }  catch (Exception e) {
            e.printStackTrace();
            LogsHelper.writeStringToFileInDoccumentsFolder("IMLogin error4" +OrderUtil.exceptionToString(e));
            OrderUtil.logToServer("IMLogin error4" +OrderUtil.exceptionToString(e),getApplicationContext());
        }

    }


    /**
     * Parses the text as JSON, adds foreground=true when the isRegister preference is "1", and
     * logs the result; the parsed object is not stored or sent anywhere else.
     */
    protected void onMessage(String text, Jid from) {

        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(text);
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("imenu", 0);
            username = sharedPref.getString("IMusername", "");
            Log.i("onMessage username", username);
            // With a null default, a missing isRegister makes the comparison false, so no
            // foreground flag is added.
            if ("1".equals(getApplicationContext().getSharedPreferences("imenu", 0).getString("isRegister", null)))
                jsonBody.put("foreground", true);
            Log.d("IMService", "RECIEVED: " + jsonBody);
            // A body without alertType throws a JSONException here and ends in the error1 branch.
            if (jsonBody.getString("alertType").equals("1")) {
                Log.d("IMService", "RECIEVED orderNumber: " + jsonBody.getString("orderNumber"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            OrderUtil.logToServer("onMessage error1" +OrderUtil.exceptionToString(e),getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
            OrderUtil.logToServer("onMessage error2" +OrderUtil.exceptionToString(ex),getApplicationContext());
        }

    }
}
