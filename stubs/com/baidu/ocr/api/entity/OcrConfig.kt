// Stand-in for the OCR SDK's request settings.
package com.baidu.ocr.api.entity

class OcrConfig {
    var ocrPageTopText: String? = null
}
