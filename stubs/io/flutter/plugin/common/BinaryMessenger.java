// Stand-in for the Flutter engine, which is not served: plain Java that carries Dart's calls to the
// handlers the app registers. No Dart runs; the caller plays the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Flutter's takes a BinaryMessageHandler, not any object.
     */
    void setMessageHandler(String channel, Object handler);
}
