/*
 * Hosts the Flutter engine as the app's single Android activity.
 */
package com.garsavik.dms

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
