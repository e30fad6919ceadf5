/*
 * Drives MainActivity under Robolectric with text steps. App.run splits each step into a name and
 * an optional argument. It then recreates the activity, hands the face screen a result, fires the
 * callback the OCR stub stored, or sends a MethodCall to the handler kept under
 * flutter_plugin_native. App is itself the call's Result, so each answer lands in its answer field
 * and is printed with any started activity and whether the activity is finishing. An ocr step
 * needs an earlier startOcr to have stored that callback.
 */
package com.garsavik.dms

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.baidu.idl.face.HomeActivity
import com.baidu.ocr.api.OcrRecogManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app as the phone starts it; run() plays Dart, the face screen's person and camera. */
class App : MethodChannel.Result {
    /**
     * setup() creates, starts and resumes the activity, so the engine and plugin are attached
     * before any step; recreate and destroy go through this same controller.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private var answer: Any? = null

    override fun success(result: Any?) { answer = result }
    override fun notImplemented() { answer = "notImplemented" }

    /**
     * Registers an activity taking ACTION_DIAL with tel: data in the default category, so a dial
     * intent resolves; before this call none does.
     */
    fun installDialer() = shadowOf(controller.get().packageManager).run {
        val dialer = addActivityIfNotPresent(ComponentName("dialer", "Dial")).componentName
        addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel"); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /**
     * An object becomes a Map of its top-level keys so MethodCall.argument can read it; other
     * values stay as parsed and null text gives null, e.g. {"id":"7"} gives id to "7".
     */
    private fun json(text: String?) = text?.let { JSONTokener(it).nextValue() }
        .let { if (it is JSONObject) it.keys().asSequence().associateWith(it::get) else it }

    /**
     * Adding null pads the split so destructuring always has two items: "dialNumber 10086" gives
     * step dialNumber and arg 10086, while "rotate" gives arg null.
     */
    fun run(vararg steps: String) = steps.flatMap { line ->
        val (step, arg) = line.split(" ", limit = 2) + null
        // Taken before the step, so after rotate this step's printed lines still refer to the
        // replaced activity.
        val activity = controller.get()
        answer = "(no answer)"
        // face with no argument gives RESULT_CANCELED and no data, otherwise RESULT_OK and the
        // Intent parsed from the URI; "ocr 5" gives code 5 and the default {} map.
        when (step) {
            "rotate" -> controller.recreate().also { answer = "activity recreated" }
            "face" -> shadowOf(activity).receiveResult(Intent(activity, HomeActivity::class.java),
                if (arg == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, arg?.let { Intent.parseUri(it, 0) })
            "ocr" -> OcrRecogManager.callback(arg!!.substringBefore(" ").toInt(), json(arg.substringAfter(" ", "{}")) as Map<String, Any?>)
            else -> activity.flutterEngine.binaryMessenger["flutter_plugin_native"]!!
                .onMethodCall(MethodCall(step!!, json(arg)), this)
        }
        // nextStartedActivity consumes the started intent, so each start is printed only once.
        listOfNotNull("$step -> $answer", shadowOf(activity).nextStartedActivity?.let { "  started ${it.toUri(0)}" },
            "  activity finishing".takeIf { activity.isFinishing })
    }
}

/** The app's start on a phone with a dialer: runs the steps in -Dcalls. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Needs -Dcalls naming a file of one step per line; output is printed, not asserted.
     */
    @Test
    fun run() = App().apply { installDialer() }.run(*File(System.getProperty("calls")).readLines().toTypedArray()).forEach(::println)
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = App()

    /**
     * Compares only as many trailing lines as the expected text has, e.g. three of the four
     * printed in the face test, dropping startFaceRecognize's answer.
     */
    private fun check(printed: String, vararg steps: String) =
        assertEquals(printed, app.run(*steps).takeLast(printed.lines().size).joinToString("\n"))

    @Test
    fun pluginFollowsTheActivityAcrossRotationExitsAndLetsGo() {
        // Rotating first means exit is checked against the recreated activity, which must be
        // finishing.
        check("exit -> exit:success\n  activity finishing", "rotate", "exit")
        val messenger = app.controller.get().flutterEngine.binaryMessenger
        app.controller.pause().stop().destroy()
        // The messenger was taken before destroy; 0 means the channel's handler was removed.
        assertEquals(0, messenger.size)
    }

    @Test
    fun getPlatformVersion() = check("getPlatformVersion -> Android 15", "getPlatformVersion")

    @Test
    fun appVersionInfo() = check("appVersionInfo -> {versionCode=1, versionName=1.0.0}", "appVersionInfo")

    /**
     * The start intent carries id 7 as a string extra, and the result given after rotate still
     * comes back mapped to result fields.
     */
    @Test
    fun faceScreenGetsTheExtrasAndAnswersAfterRotation() = check("  started #Intent;" +
        "component=com.garsavik.dms/com.baidu.idl.face.HomeActivity;S.id=7;end\nrotate -> activity recreated\n" +
        "face -> {success=true, result={logId=1, score=9.5, verifyStatus=1, riskLevel=0}, message=ok}",
        """startFaceRecognize {"id":"7"}""", "rotate",
        "face #Intent;B.success=true;l.log_id=1;d.score=9.5;i.verify_status=1;i.risk_level=0;S.message=ok;end")

    @Test
    fun faceCancelledOrWithoutExtrasFallsBack() {
        // Cancelled with no data answers only success=false.
        check("face -> {success=false}", "startFaceRecognize", "face")
        // An empty result intent gives zero defaults, riskLevel 3 and a null message.
        check("face -> {success=false, result={logId=0, score=0.0, verifyStatus=0, riskLevel=3}, message=null}",
            "startFaceRecognize", "face #Intent;end")
    }

    @Test
    fun ocrAnswersWhatTheCardGaveElseFailure() {
        // Code 0 answers the card's fields, idcardNumber as id and userName as name.
        check("ocr -> {success=true, id=1, name=L, gender=M, ethnic=H, birthday=2}",
            "startOcr", """ocr 0 {"userName":"L","idcardNumber":"1","gender":"M","ethnic":"H","birthday":"2"}""")
        assertEquals("\u8bf7\u5c06\u8eab\u4efd\u8bc1\u4eba\u50cf\u9762\u653e\u5165\u6846\u5185", OcrRecogManager.config.ocrPageTopText)
        check("ocr -> {success=false}", "startOcr", "ocr 5")
    }

    @Test
    fun dialNumberOpensTheDialerWhereThereIsOne() {
        // With no dialer nothing starts, yet the call still answers success.
        check("dialNumber -> dialNumber:success", "dialNumber 10086")
        app.installDialer()
        check("  started tel:10086#Intent;action=android.intent.action.DIAL;end", "dialNumber 10086")
    }

    @Test
    fun faceSdkVersionFromTheSystemElseFromTheManager() {
        check("getFaceSDKVersion -> 1.0.0", "getFaceSDKVersion")
        // With versionName null, the SystemUtils stub fails its !! check, and the expected answer
        // becomes FaceSDKManager.getVersion().
        shadowOf(app.controller.get().packageManager).getInternalMutablePackageInfo("com.garsavik.dms").versionName = null
        check("getFaceSDKVersion -> stand-in", "getFaceSDKVersion")
    }

    @Test
    fun otherMethodsAreNotImplemented() = check("other -> notImplemented", "other")
}
