// Stand-in for Flutter's FlutterActivity: it does the engine's part.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
    private val binding = ActivityPluginBinding(this)
    private val activityAware get() = flutterEngine.plugins.filterIsInstance<ActivityAware>()
    private val pluginBinding get() = FlutterPluginBinding(flutterEngine.binaryMessenger)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = lastNonConfigurationInstance as FlutterEngine? ?: return startEngine()
        activityAware.forEach { it.onReattachedToActivityForConfigChanges(binding) }
    }

    private fun startEngine() {
        flutterEngine = FlutterEngine()
        Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
            .getMethod("registerWith", FlutterEngine::class.java).invoke(null, flutterEngine)
        // Flutter's engine attaches each plugin when it is added; this stub's plain list does not,
        // so this loop attaches them after registration.
        flutterEngine.plugins.forEach { it.onAttachedToEngine(pluginBinding) }
        activityAware.forEach { it.onAttachedToActivity(binding) }
    }

    override fun onRetainNonConfigurationInstance() = flutterEngine

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        binding.activityResultListeners.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onDestroy() {
        if (isChangingConfigurations) {
            activityAware.forEach { it.onDetachedFromActivityForConfigChanges() }
        } else {
            activityAware.forEach { it.onDetachedFromActivity() }
            flutterEngine.plugins.forEach { it.onDetachedFromEngine(pluginBinding) }
        }
        super.onDestroy()
    }
}
