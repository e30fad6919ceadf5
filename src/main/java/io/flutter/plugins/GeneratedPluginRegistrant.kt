/*
 * Adds one FlutterPluginNativePlugin to the engine; @JvmStatic lets FlutterActivity invoke
 * registerWith by reflection with a null receiver.
 */
package io.flutter.plugins

import com.valbetra.flutter.plugin.flutter_plugin_native.FlutterPluginNativePlugin
import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(FlutterPluginNativePlugin())
    }
}
