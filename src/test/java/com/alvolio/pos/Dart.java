package com.alvolio.pos;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Dart side of the app for runs and tests: starts MainActivity as Flutter does, calls methods on
 * printerChannel, and keeps what Java pushes on the event channels.
 */
public class Dart {
    public static final String[] EVENT_CHANNELS = {"com.alvolio.pos/events", "local_pos_devices",
            "com.alvolio.pos/events_im_server", "com.alvolio.pos/events_printer_warnings_checker"};

    public final MainActivity activity;
    public final BinaryMessenger messenger;
    /** Each event as {channel, payload}, in the order it arrived. */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();
    /** The services the app started, created and started here as Android would. */
    public final List<android.app.Service> services = new CopyOnWriteArrayList<>();

    /** What a call answered: kind is "success", "error" or "notImplemented". */
    public static class Reply {
        public String kind;
        public Object value;

        @Override
        public String toString() {
            return kind + (value == null ? "" : ": " + value);
        }
    }

    public Dart() {
        // A device's shared storage is mounted; the app's log and debug files go there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        for (String channel : EVENT_CHANNELS) {
            messenger.listen(channel, new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    events.add(new Object[]{channel, event});
                }
            });
        }
    }

    /** Calls a method and waits up to timeoutMs for its reply; null when none came. */
    public Reply call(String method, Map<String, ?> arguments, long timeoutMs) {
        Reply reply = new Reply();
        messenger.call("printerChannel", method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer("success", result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer("error", errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answer("notImplemented", null);
            }

            private void answer(String kind, Object value) {
                synchronized (reply) {
                    if (reply.kind == null) {
                        reply.kind = kind;
                        reply.value = value;
                    }
                }
            }
        });
        long end = System.currentTimeMillis() + timeoutMs;
        while (reply.kind == null && System.currentTimeMillis() < end) {
            step();
        }
        return reply.kind == null ? null : reply;
    }

    /** Lets the app run for ms: the main looper's clock follows real time while worker threads go on. */
    public void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs until the condition holds or timeoutMs passes; returns whether it held. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Creates and starts each service the app started, as Android would. */
    private void runStartedServices() {
        android.content.Intent intent;
        while ((intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void step() {
        runStartedServices();
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public List<String> events(String channel) {
        List<String> list = new ArrayList<>();
        for (Object[] event : events) {
            if (event[0].equals(channel)) {
                list.add(String.valueOf(event[1]));
            }
        }
        return list;
    }

    /** Java's calls to Dart (invokeMethod), each as {channel, method, arguments}. */
    public List<Object[]> invocations() {
        return messenger.invocations;
    }
}
