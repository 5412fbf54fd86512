// Stand-in for the Flutter engine, which is not served: plain Java that carries Dart's calls to the
// handlers the app registers. No Dart runs; the caller plays the Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** Keeps each channel's handler by name; invokeMethod and listen are the Dart side's way in. */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    /** Sends a method call to a channel; returns false when no handler is registered for it. */
    public boolean invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            return false;
        }
        boolean[] replied = {false};
        ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), answer -> {
            // As in the engine, a call takes one reply.
            if (replied[0]) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied[0] = true;
            result.success(answer);
        });
        return true;
    }

    /** Listens on an event channel; returns false when no stream handler is registered for it. */
    public boolean listen(String channel, EventChannel.EventSink sink) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(null, sink);
        return true;
    }

    /** Ends the listening on an event channel, as a Dart subscription's cancel does. */
    public void cancel(String channel) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(null);
    }
}
