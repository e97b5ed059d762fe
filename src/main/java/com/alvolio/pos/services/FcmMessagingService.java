/*
 * Receives Firebase push messages and forwards those that carry an alertType data field to
 * MainActivity after a delay on the main thread. For alertType "2" it first checks whether the app
 * has a task and whether its process is in the foreground. When the app is closed or in the
 * background it starts MainActivity, and it turns the screen on with a timed wake lock; in those
 * two cases it also picks a longer delay. onNewToken only logs tokens.
 */
package com.alvolio.pos.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvolio.pos.LogsHelper;
import com.alvolio.pos.MainActivity;

import java.util.List;

public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification alertType: " + remoteMessage.getData().get("alertType"));
        }
        Log.d(TAG, "alertType: " + remoteMessage.getData().get("alertType"));
        // Messages without an alertType data entry are only logged. These empty defaults are used
        // only when alertType is present and the data lacks a field.
        String alertType = "";
        String msg = "";
        String restId = "";
        if (remoteMessage.getData().get("alertType") != null) {
            alertType = remoteMessage.getData().get("alertType");
            msg = remoteMessage.getData().get("message");
            Log.d(TAG, "message: " + remoteMessage.getData().get("message"));
            try{
                LogsHelper.writeStringToFileInDoccumentsFolder("----------NEW alertType FCM JAVA: " + alertType+ " message: " + msg+ " restId: " + restId);
            }catch (Exception e){}
            int delay = 500;
            try{
                // restId is read after the log line above, so that log always shows it as empty.
                restId = remoteMessage.getData().get("restId");
            }catch (Exception e){}
            // Delay by case: closed app 6000 ms, background 3000 ms, foreground or any other
            // alertType 500 ms. The longer waits leave MainActivity time to start before the
            // message reaches it. Any exception from these checks skips onOrderReceived entirely.
            try{
                if(alertType.equals("2")){
                    if (isAppClosed()) {
                        bringAppToForeground();
                        wakeUpDevice(); // Wake up the device
                        delay = 6000;
                    }else if (isAppInBackground()) {
                        bringAppToForeground(); // Attempt to bring it to the foreground
                        wakeUpDevice(); // Wake up the device
                        delay = 3000;
                    }else{
                        wakeUpDevice(); // Wake up the device
                    }
                }
                onOrderReceived(alertType,msg,delay,restId);
            }catch (Exception e){}
        }

    }


    /**
     * Counts the app as closed when none of its app tasks has a base intent from this package. If
     * the ActivityManager call fails it reports open (false), but a failure while inspecting tasks
     * reports closed (true).
     */
    private boolean isAppClosed() {
        List<ActivityManager.AppTask> tasks;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            tasks = activityManager.getAppTasks();
        }catch (Exception e){
            return false;
        }
        try {
            for (ActivityManager.AppTask task : tasks) {
                if (task.getTaskInfo().baseIntent.getComponent().getPackageName().equals(getPackageName())) {
                    return false;
                }
            }
            return true;
        }catch (Exception e){
            return true;
        }
    }

    public void onOrderReceived(String alertType, String message,int delay,String  restId) {
        try{
            LogsHelper.writeStringToFileInDoccumentsFolder("----------NEW alert Java: " + alertType+ " msg " + message+ " delay: " + delay + " restId: " + restId);
        }catch (Exception e){}
        // A Handler on the main looper runs the callback on the UI thread after delay
        // milliseconds. A null message makes replace throw, which is caught, so null is still
        // passed on in the NotificationModel.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String text = message;
            try {
                text = text.replace("\n New Order", "");
            } catch (Exception e) {
            }
            MainActivity.sendIMServerDataToFlutter(new NotificationModel(text, alertType,restId));

        }, delay);
    }
    /**
     * Holds the most recent wake lock; each wakeUpDevice call replaces it with a new one.
     */
    private PowerManager.WakeLock wakeLock;

    private void wakeUpDevice() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE,
                "YourApp::WakeLockTag");
        if (wakeLock != null) {
            // The timeout releases the lock on its own after ten minutes, and ON_AFTER_RELEASE
            // keeps the screen lit briefly after that.
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        }
    }
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "refreshed token: " + token);
        // Requests the current token asynchronously and logs it, or logs a warning with the task's
        // exception when the request fails.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                Log.d(TAG, "Token: " + task.getResult());
            }
        });

    }
    private void bringAppToForeground() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
        // existing MainActivity by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returns true when this package's process is found with any importance other than foreground.
     * Returns false when it is in the foreground or not listed at all.
     */
    private boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.processName.equals(getPackageName())) {
                // Check if the process is in the foreground
                return appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
