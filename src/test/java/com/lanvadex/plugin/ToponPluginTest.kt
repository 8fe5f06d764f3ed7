/*
 * Drives the plugin through text commands and checks what it sends back. Host attaches the plugin
 * to a stub messenger and view registry with a Robolectric activity. It turns each line into a
 * method call or a view creation and logs every reply and callback event as one string. idle runs
 * the main looper's tasks, then returns and clears that log, so run gives each line's output in
 * order for the tests to compare or ExampleHost to print.
 */
package com.lanvadex.plugin

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.anythink.core.api.ATSDK
import com.anythink.nativead.api.*
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.*
import io.flutter.plugin.platform.PlatformViewRegistry
import java.io.File
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLooper

// Plays the Flutter engine.
open class Host : MethodChannel.Result {
    private val messenger = BinaryMessenger()
    private val registry = PlatformViewRegistry()
    private val binding = FlutterPluginBinding(messenger, registry)
    private val plugin = ToponPlugin()
    private val out = mutableListOf<String>()
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    var view: ViewGroup? = null

    init {
        plugin.onAttachedToEngine(binding)
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        // Records each event the plugin sends on the callback channel as "method arguments", e.g.
        // "onAdLoaded {success=true, viewId=v1}".
        MethodChannel(messenger, "topon_plugin/callback").setMethodCallHandler { call, _ -> out += "${call.method} ${call.arguments}" }
    }

    fun send(line: String) {
        val words = line.split(" ")
        // Turns "loadRewardAd adId=r1 viewId=v1" into {adId=r1, viewId=v1}, and "adId=" gives an
        // empty adId.
        val args = words.drop(1).associate { it.substringBefore("=") to it.substringAfter("=") }
        // detach drops only the activity; view turns numeric values into Int because the factory
        // casts width and height to Int; any other word becomes a method call answered to this
        // Host.
        when (words[0]) {
            "detach" -> plugin.onDetachedFromActivity()
            "view" -> view = registry.factories.getValue("topon_native_ad_view")
                .create(activity, 0, args.mapValues { it.value.toIntOrNull() ?: it.value }).getView() as ViewGroup
            else -> MethodChannel(messenger, "topon_plugin").invokeMethod(words[0], args, this)
        }
    }

    override fun success(result: Any?) { out += "success $result" }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { out += "error $errorCode $errorMessage" }
    override fun notImplemented() { out += "not implemented" }

    fun idle(): List<String> {
        // Also runs delayed tasks, so the splash ad's 3000 ms dismissal lands in the same drain.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        return out.toList().also { out.clear() }
    }

    fun run(vararg lines: String) = lines.flatMap { send(it); idle() }

    fun detachEngine() = plugin.onDetachedFromEngine(binding)
}

// The example host: reads the calls file that -Dcalls names.
@RunWith(RobolectricTestRunner::class)
class ExampleHost : Host() {
    @Test
    fun run() {
        File(System.getProperty("calls")).forEachLine { line ->
            run(line).forEach(::println)
            // The stub native ad renders a clickable TextView holding its placement id, so this
            // prints the ad ids shown.
            if (line.startsWith("view")) println("view holds ${view!!.touchables.map { (it as TextView).text }}")
        }
        detachEngine()
    }
}

@RunWith(RobolectricTestRunner::class)
class ToponPluginTest : Host() {
    /**
     * ATSDK is a process-wide object, so this clears any appId an earlier initSdk left; loads then
     * fail until initSdk.
     */
    init { ATSDK.appId = null }

    private val content = activity.findViewById<ViewGroup>(android.R.id.content)!!

    private fun events(viewId: String, vararg names: String) = names.map { "$it {success=true, viewId=$viewId}" }

    @Test
    fun initSdkAndTheErrorsOfCalls() = assertEquals(
        listOf("not implemented", "error INVALID_PARAMS appId is required", "success {status=true}",
            "error INVALID_PARAMS adId and viewId are required", "error NO_ACTIVITY Activity is null"),
        run("unknown", "initSdk", "initSdk appId=a1", "loadRewardAd adId=r1", "detach", "initSdk appId=a1")
    )

    @Test
    fun rewardAndInterstitialShowOnceLoaded() = assertEquals(
        events("v1", "onAdLoaded", "onAdPlayStart", "onAdPlayEnd", "onReward", "onAdClosed") + events("v3", "onAdLoaded", "onAdShow", "onAdClosed"),
        run("initSdk appId=a1", "loadRewardAd adId=r1 viewId=v1 userId=u1", "loadInterstitialAd adId=i1 viewId=v3").filter { it.startsWith("on") }
    )

    @Test
    fun splashAdLiesOverTheActivityUntilDismissedOrTheEngineDetaches() {
        // drop(2) skips the two lines ahead of the events; onAdClosed arrives because idle ran the
        // delayed dismissal, which also removed the overlay.
        assertEquals(events("v4", "onAdLoaded", "onAdShow", "onAdClosed"), run("initSdk appId=a1", "loadSplashAd adId=s1 viewId=v4").drop(2))
        assertEquals(0, content.childCount)
        // Without idle the dismissal stays pending, so the overlay container holding the ad's view
        // stays in the content view.
        send("loadSplashAd adId=s1 viewId=v5")
        assertEquals(1, (content.getChildAt(0) as ViewGroup).childCount)
        detachEngine()
        // Detaching before the dismissal runs leaves only the success null reply to the v5 call,
        // with no event for v5, and takes the overlay away.
        assertEquals(listOf("success null"), idle())
        assertEquals(0, content.childCount)
    }

    @Test
    fun nativeAdViewHoldsTheAdAndReportsClicks() {
        val loaded = run("initSdk appId=a1", "view adId=n1 viewId=v6 width=300 height=200")
        (view!!.touchables.single() as TextView).performClick()
        // drop(1) removes the initSdk reply; the view line gets no reply, and the click adds
        // onAdClicked.
        assertEquals(events("v6", "onAdLoaded", "onAdShow", "onAdClicked"), loaded.drop(1) + idle())
    }

    @Test
    fun loadsFailWithTheSdkReason() {
        val ad = Ref.ObjectRef<ATNative>()
        // The listener reaches its ATNative through a Ref because that ATNative's constructor
        // needs the listener; calling onNativeAdLoaded without a request leaves nativeAd null,
        // giving the v8 failure that run's first drain collects.
        ToponAdManager.NativeAdListener("v8", ad, activity, ATNativeView(activity)).also { ad.element = ATNative(activity, "", it) }.onNativeAdLoaded()
        // i1 fails because the SDK has no appId yet; the rest fail on their blank adId.
        val failed = run("loadInterstitialAd adId=i1 viewId=v3", "initSdk appId=a1", "loadRewardAd adId= viewId=v2",
            "loadSplashAd adId= viewId=v5", "view adId= viewId=v7 width=300 height=200").filter { it.startsWith("on") }
        assertEquals(0, view!!.childCount)
        // Reduces each failure to its viewId, checking that every load reported onAdFailed with a
        // message, in call order.
        assertEquals(listOf("v8", "v3", "v2", "v5", "v7"), failed.map { it.replace(Regex("onAdFailed \\{success=false, message=.+, viewId=(.+)}"), "\$1") })
    }
}
