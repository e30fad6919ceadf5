// Stand-in for the OCR SDK: it keeps the request for whoever plays the camera.
package com.baidu.ocr.api

import android.app.Activity
import com.baidu.ocr.api.entity.OcrConfig

object OcrRecogManager {
    lateinit var config: OcrConfig
    lateinit var callback: (Int, Map<String, Any?>) -> Unit

    fun getInstance() = this

    fun startOcrRecognize(activity: Activity, config: OcrConfig, callback: (Int, Map<String, Any?>) -> Unit) {
        this.config = config
        this.callback = callback
    }
}
