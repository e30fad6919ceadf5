/*
 * Connects a Flutter method channel to native Android features: app version info, closing the
 * activity, face recognition, ID-card OCR, opening the dialer and reporting the face SDK version.
 * onMethodCall dispatches each call by method name and uses the activity kept by the ActivityAware
 * callbacks, so that activity must be attached before any call that touches it. Face recognition
 * runs in another activity, so its Flutter reply is held in pendingResult, HomeActivity is started
 * with REQ_CODE_FACE, and onActivityResult later turns the returned extras into a map and
 * completes that reply. OCR instead replies from inside the SDK callback.
 */
package com.valbetra.flutter.plugin.flutter_plugin_native

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import com.baidu.idl.face.HomeActivity
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.utils.SystemUtils
import com.baidu.ocr.api.OcrRecogManager
import com.baidu.ocr.api.entity.OcrConfig
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * 与Flutter交互解析
 * 1.Flutter配置好插件，通过MethodCall调用插件中的Android方法
 * 2.Android通过ActivityAware获取当前上下文(Activity),调用系统方法
 * 3.如果是页面的返回，则监听onActivityResult方法
 */
class FlutterPluginNativePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
    private val TAG = "FlutterPluginNative"
    /**
     * Used both to start the face activity and to recognise its result in onActivityResult.
     */
    private val REQ_CODE_FACE = 256

    private var activity	: Activity?			= null
    /**
     * Holds the Flutter reply of startFaceRecognize until onActivityResult answers it.
     */
    var pendingResult	: MethodChannel.Result?	= null

    private lateinit var channel: MethodChannel

    /// 初始化调用
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must open a channel with this same name for calls to arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_plugin_native")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "onMethodCall: " +call.method)
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        }
        else if(call.method == "appVersionInfo"){
            // Both values come from the host app's own package info; versionCode is sent as a
            // string alongside versionName.
            val versionName = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName
            result.success(mapOf("versionCode" to activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionCode.toString(), "versionName" to versionName))
        }
        else if(call.method == "exit"){
            // The reply is sent before finish() so Flutter receives it while the activity still
            // exists.
            result.success("exit:success")
            activity!!.finish()
        }
        /// 人脸识别
        else if(call.method == "startFaceRecognize"){
            // An earlier face call still waiting is answered with failure before being replaced,
            // so every call gets exactly one reply.
            pendingResult?.success(mapOf("success" to false))
            pendingResult	= result
            val id	: String? = call.argument("id")
            val accessToken : String? = call.argument("accessToken")
            val name	: String? = call.argument("name")
            val planId	: String? = call.argument("planId")
            // Any of the four arguments may be null and is passed on as a null extra.
            val intent = Intent(activity!!, HomeActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("name", name)
            intent.putExtra("accessToken", accessToken)
            intent.putExtra("planId", planId)
            activity!!.startActivityForResult(intent, REQ_CODE_FACE)
        }
        /// OCR识别
        else if(call.method == "startOcr"){
            val config = OcrConfig()
            config.ocrPageTopText = "\u8bf7\u5c06\u8eab\u4efd\u8bc1\u4eba\u50cf\u9762\u653e\u5165\u6846\u5185"
            // The reply is completed asynchronously from this callback; errorCode 0 means success,
            // and any field missing from ocrResult becomes null in the map.
            OcrRecogManager.getInstance().startOcrRecognize(activity!!, config) {
                    errorCode, ocrResult ->
                if (errorCode == 0) {
                    val userName = ocrResult["userName"] as String?
                    val idcardNumber = ocrResult["idcardNumber"] as String?
                    val gender    = ocrResult["gender"   ] as String?
                    val ethnic    = ocrResult["ethnic"   ] as String?
                    val birthday  = ocrResult["birthday" ] as String?
                    result.success(mapOf("success" to true, "id" to idcardNumber, "name" to userName, "gender" to gender, "ethnic" to ethnic, "birthday" to birthday))
                } else {
                    result.success(mapOf("success" to false))
                }
            };
        }
        /// 拨打电话
        else if(call.method == "dialNumber"){
            // The whole arguments object is turned into text, so a plain string like "10086" dials
            // "tel:10086", while null arguments become "tel:null".
            result.success(dialNumber(call.arguments.toString()))
        }
        /// 获取人脸Version
        else if(call.method == "getFaceSDKVersion"){
            result.success(getFaceSDKVersion())
        }
        else {
            result.notImplemented()
        }
    }

    /// 引擎解绑
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /// 释放当前activity
    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * Config changes reuse the normal attach path, so the new activity replaces the old one and
     * the listener is registered on the new binding.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(this);
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    fun dialNumber(phoneNumber:String): String {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        // The dialer only opens if some activity handles ACTION_DIAL, yet the same success string
        // is returned either way.
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            activity!!.startActivity(intent)
        }
        return "dialNumber:success"
    }

    fun getFaceSDKVersion(): String {
        /// 方式一:通过系统方法
        return try {
            // Falls back to FaceSDKManager.getVersion() if reading the version through SystemUtils
            // throws.
            val versionInfo = SystemUtils.getVersionInfo(activity!!)
            versionInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            /// 方式二:通过FaceSDKManager
            FaceSDKManager.getVersion()
        }
    }

    /// FlutterActivity接受回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == REQ_CODE_FACE) {
            Log.d(TAG, "===========flutter onActivityResult: =====" + REQ_CODE_FACE);
            // A cancelled screen or missing data is answered as {"success": false} and clears the
            // held reply.
            if (resultCode == Activity.RESULT_CANCELED || data == null) {
                pendingResult?.success(mapOf("success" to false))
                pendingResult = null
                return true
            }
            // Missing extras use these defaults: logId 0, score 0.0, verifyStatus 0 and riskLevel
            // 3.
            val result = mapOf("logId" to data.getLongExtra("log_id", 0), "score" to data.getDoubleExtra("score", 0.0), "verifyStatus" to data.getIntExtra("verify_status", 0), "riskLevel" to data.getIntExtra("risk_level", 3))
            val reply	: Map<String, Any?> = mapOf("success" to data.getBooleanExtra("success", false), "result" to result, "message" to data.getStringExtra("message"))
            pendingResult?.success(reply)
            pendingResult = null
        }
        // Reports the result as handled only for the face request code, leaving other request
        // codes to other listeners.
        return requestCode == REQ_CODE_FACE
    }
}
