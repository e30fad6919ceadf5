// Stand-in for Flutter's engine: no Dart runs.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val plugins = mutableListOf<FlutterPlugin>()
    val binaryMessenger: BinaryMessenger = mutableMapOf()
}
