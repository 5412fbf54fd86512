// Stand-in for the Flutter engine, which is not served: plain Java that carries Dart's calls to the
// handlers the app registers. No Dart runs; the caller plays the Dart side.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    /**
     * A second factory for a type replaces the first; Flutter keeps the first.
     */
    private final PlatformViewRegistry registry = factories::put;
    private int nextViewId;

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** What the engine does when Dart shows a view of a type: null when no factory has that type. */
    public PlatformView createView(String viewType, Object creationArgs) {
        PlatformViewFactory factory = factories.get(viewType);
        return factory == null ? null : factory.create(context, nextViewId++, creationArgs);
    }
}
