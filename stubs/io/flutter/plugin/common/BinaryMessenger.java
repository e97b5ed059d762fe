/* Stand-in for the Flutter engine (host program, not served here): only the members this project calls. */
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each channel's handler by name. The Dart side of a run or test calls a method with
 * {@link #call}, listens to an event channel with {@link #listen}, and reads what Java sent with
 * {@code invokeMethod} in {@link #invocations}.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    public final List<Object[]> invocations = new CopyOnWriteArrayList<>();

    public void call(String channel, String method, Map<String, ?> arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            // As the engine does: a handler's exception is answered to Dart as an error, and the app goes on.
            android.util.Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            result.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
        }
    }

    public boolean listen(String channel, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(null, sink);
        return true;
    }
}
