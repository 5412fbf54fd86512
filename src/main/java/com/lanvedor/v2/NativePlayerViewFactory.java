/*
 * Serves Flutter's platform-view requests. Each create call returns a new NativePlayerView bound
 * to the messenger given to this factory. Creation arguments are decoded with StandardMessageCodec
 * and passed on as a map.
 */
package com.lanvedor.v2;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

class NativePlayerViewFactory extends PlatformViewFactory {
  private BinaryMessenger messenger;

  public NativePlayerViewFactory(BinaryMessenger messenger) {
    super(StandardMessageCodec.INSTANCE);
    this.messenger = messenger;
  }

  @SuppressWarnings("unchecked")
  @Override
  public PlatformView create(Context context, int id, Object args) {
    // The arguments are cast to a map without checking; NativePlayerView does not read them.
    Map<String, Object> creationParams = (Map<String, Object>) args;
    System.out.println("called PlatformView create");
    return new NativePlayerView(context, id, creationParams, messenger);
  }
}
