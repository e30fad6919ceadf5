// Stand-in for the face SDK's manager.
package com.baidu.idl.face.platform

object FaceSDKManager {
    fun getVersion() = "stand-in"
}
