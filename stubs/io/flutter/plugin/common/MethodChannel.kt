// Stand-in for Flutter's channels: the messenger keeps each channel's handler under its name.
package io.flutter.plugin.common

import android.content.Intent

typealias BinaryMessenger = MutableMap<String, MethodChannel.MethodCallHandler>

class MethodCall(val method: String, val arguments: Any?) {
    fun <T> argument(key: String) = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.remove(name) else messenger[name] = handler
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Flutter's Result also has error(), which this stub lacks.
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }
}

interface PluginRegistry {
    interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }
}
