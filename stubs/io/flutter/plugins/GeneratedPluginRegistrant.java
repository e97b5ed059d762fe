/* Stand-in for the Flutter engine (host program, not served here): only the members this project calls. */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** This app registers no plug-ins of its own here. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
