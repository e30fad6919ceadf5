// Stand-in for the face SDK's SystemUtils.
package com.baidu.idl.face.platform.utils

import android.content.Context

object SystemUtils {
    class VersionInfo(val versionName: String)

    fun getVersionInfo(context: Context) =
        VersionInfo(context.packageManager.getPackageInfo(context.packageName, 0).versionName!!)
}
