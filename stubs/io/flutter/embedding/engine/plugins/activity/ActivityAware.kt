// Stand-in for Flutter's ActivityAware and ActivityPluginBinding.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

class ActivityPluginBinding(val activity: Activity) {
    val activityResultListeners = mutableListOf<ActivityResultListener>()

    /**
     * Listeners are never removed here, unlike Flutter's binding, which has
     * removeActivityResultListener.
     */
    fun addActivityResultListener(listener: ActivityResultListener) = activityResultListeners.add(listener)
}
