/*
 * Foreground service that keeps one NewImAPIClient for a fixed host and port, setting itself as
 * that client's delegate and implementing ServiceListener. isRunning stops a repeated
 * onStartCommand from creating another client, while START_STICKY and the restart in onTaskRemoved
 * ask the system to bring the service back. A null receivedResponse schedules a new client after a
 * delay on a main-thread Handler, and onDestroy clears isRunning, pending retries and the client
 * connection. Among the delegate callbacks only onBiddingReceive has a body, and it only logs.
 */
package com.alvolio.pos.services.newim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

public class NewIMService extends Service implements  INewImAPIClientDelegate, ServiceListener {

    private static final String TAG = "NewIMService";

    // New IM Server
    private static final String NEW_SERVER_IP = "im.server.example";
    private static final int NEW_SERVER_PORT = 6223;
    /**
     * Wait before scheduleReconnect builds a new client.
     */
    private static final long RECONNECT_DELAY_MS = 5000;

    // Notification
    private static final String CHANNEL_ID = "socket_service_channel";
    /**
     * A fixed id, so each startForeground call shows the same notification rather than adding one.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Set on the first start and cleared in onDestroy; the delayed reconnect checks it so no
     * client is built after destruction.
     */
    private boolean isRunning = false;

    private NewImAPIClient client;
    /**
     * Bound to the main looper, so reconnect runnables run on the main thread alongside the
     * lifecycle callbacks.
     */
    private Handler reconnectHandler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service Created");
        reconnectHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // Runs on every start command, ahead of the isRunning check, so each start puts the
        // service back in the foreground with its notification.
        startForeground(NOTIFICATION_ID, buildNotification());

        if (!isRunning) {
            isRunning = true;
            connectSocket();
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }


    private void connectSocket() {
        Log.d(TAG, "Connecting socket...");
        // Each call replaces the client field with a new instance.
        client = new NewImAPIClient(NEW_SERVER_IP,NEW_SERVER_PORT);
        client.setDelegate(this);


    }

    private void scheduleReconnect() {
        Log.d(TAG, "Scheduling reconnect in " + RECONNECT_DELAY_MS + "ms");
        // Earlier pending retries are dropped first, so several null responses lead to one
        // reconnect, five seconds after the last one.
        reconnectHandler.removeCallbacksAndMessages(null);
        reconnectHandler.postDelayed(() -> {
            if (isRunning) {
                connectSocket();
            }
        }, RECONNECT_DELAY_MS);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service Destroyed");
        // With the flag false and callbacks removed, no reconnect runs after destruction.
        isRunning = false;
        if (reconnectHandler != null) {
            reconnectHandler.removeCallbacksAndMessages(null);
        }
        if (client != null) {
            client.disconnect();
        }
        // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "Task removed — restarting service");
        // Swiping the app away starts the service again with an explicit intent, which leads to
        // onStartCommand.
        Intent restart = new Intent(getApplicationContext(), NewIMService.class);
        startService(restart);
    }


    private Notification buildNotification() {
        // Notification channels exist only from API 26 on; creating a channel whose id already
        // exists does not make a second one, so rebuilding on each start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Socket Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Keeps the NewIM socket connection alive");
            channel.setShowBadge(false);
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }

        // On older versions the channel id is ignored; low priority and setSilent keep the ongoing
        // notification quiet.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("New IM Service")
                .setContentText("Socket connected and running")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * This and the other empty callbacks below ignore their message; data is not used.
     */
    @Override
    public void onDeviceConfigurationRequest(String data) {

    }

    @Override
    public void OnDeviceUpdateRequest(String data) {

    }

    @Override
    public void onUserAssignmentRequest(String data) {

    }

    @Override
    public void onShiftRequest(String data) {

    }

    @Override
    public void onJobConfirmation(String data) {

    }

    @Override
    public void onShiftLogoutRequest(String data) {

    }

    @Override
    public void onTripRequest(String data) {

    }

    @Override
    public void onFineRequest(String data) {

    }

    @Override
    public void onSuspensionRequestReceive(String data) {

    }

    @Override
    public void onSuspensionReleaseReceive(String data) {

    }

    @Override
    public void onSuspensionAlertReceive(String data) {

    }

    @Override
    public void onCancelCall(String data) {

    }

    @Override
    public void onCardVerificationResponseReceive(String data) {

    }

    @Override
    public void onBiddingReceive(String data) {

        try {
            Log.d(TAG, "onBiddingReceive");
        }catch(Exception ex){}

    }

    @Override
    public void onUpdateConfigurationNode(String data) {

    }

    /**
     * Non-null data is only logged and otherwise ignored; only null changes state.
     */
    @Override
    public void receivedResponse(String data) {

        try {
            Log.d(TAG, "receivedResponse");
        }catch(Exception ex){}

        // socket not connected yet allow reconnect
        if (data == null) {
            scheduleReconnect();
            return;
        }

    }


}
