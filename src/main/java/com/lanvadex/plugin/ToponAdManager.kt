/*
 * Loads and shows ads from the AnyThink SDK (reward video, splash, interstitial and native) for a
 * Flutter app, and reports each ad's lifecycle back to Dart. Every ad is tracked by a
 * caller-chosen viewId, which keys the three ad maps and is attached to every callback. Control
 * flows as follows: a load method creates the SDK object, registers a listener and requests an ad,
 * and the listener shows the ad as soon as it loads. Events go through sendCallback on the shared
 * callbackChannel, so setupChannel must run first or events are silently dropped; cleanup clears
 * all shared state.
 */
package com.lanvadex.plugin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.core.api.ATSDK
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativePrepareExInfo
import com.anythink.nativead.api.ATNativeView
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import npdcc0.DtcLoader
import npdcc0.hidden.Hidden0

object ToponAdManager {
    init {
        DtcLoader.registerNativesForClass(1, ToponAdManager::class.java);
        Hidden0.special_clinit_1_00(ToponAdManager::class.java);
    }

    /**
     * Shows the splash ad whose viewId was most recently inserted into splashAds (LinkedHashMap
     * insertion order), not necessarily the one whose load just finished. Each call overwrites
     * splashContainer, so removeSplashContainer later removes only the newest container.
     */
    private fun showSplashAd(activity: Activity) {
        val container = FrameLayout(activity)
        splashContainer = container
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(container)
        splashAds.values.lastOrNull()?.show(activity, container)
    }
    fun setupChannel(messenger: BinaryMessenger) {
        callbackChannel = MethodChannel(messenger, CALLBACK_CHANNEL)
    }

    private const val TAG = "ToponAd"
    private const val CALLBACK_CHANNEL = "topon_plugin/callback"
    private var callbackChannel: MethodChannel? = null
    private var isInitialized = false
    private val rewardVideoAds = mutableMapOf<String, ATRewardVideoAd>()
    private val splashAds = mutableMapOf<String, ATSplashAd>()
    private val interstitialAds = mutableMapOf<String, ATInterstitial>()
    private var splashContainer: FrameLayout? = null

    /**
     * Returns true whenever ATSDK.init returns normally; an exception from init propagates and
     * leaves isInitialized unchanged.
     */
    fun initSdk(context: Context, appId: String): Boolean {
        ATSDK.init(context, appId)
        isInitialized = true
        return isInitialized
    }

    /**
     * Reusing a viewId replaces the earlier entry in rewardVideoAds. The listener receives this ad
     * so it can show it on load.
     */
    fun loadRewardAd(activity: Activity, adId: String, viewId: String, userId: String?, extraInfo: String?) {
        ATRewardVideoAd(activity, adId).apply {
            setLocalExtra(mapOf("user_id" to userId, "user_custom_data" to extraInfo))
            setAdListener(RewardVideoListener(viewId, this, activity))
            rewardVideoAds[viewId] = this
            load()
        }
    }

    /**
     * The listener closes over viewId and activity. Its onAdLoaded reports the event before
     * showing, so Dart sees onAdLoaded before onAdShow.
     */
    fun loadSplashAd(activity: Activity, adId: String, viewId: String) {
        val splashAd = ATSplashAd(activity, adId, object : ATSplashAdListener {
            override fun onAdLoaded(isTimeout: Boolean) {
                sendEvent(viewId, "onAdLoaded")
                showSplashAd(activity)
            }

            override fun onNoAdError(error: AdError) {
                splashAds.remove(viewId)
                sendFailure(viewId, "onAdFailed", error)
            }

            override fun onAdShow(info: ATAdInfo) = sendEvent(viewId, "onAdShow")

            override fun onAdDismiss(info: ATAdInfo) {
                removeSplashContainer()
                splashAds.remove(viewId)
                sendEvent(viewId, "onAdClosed")
            }
        })
        // Registered before loadAd so showSplashAd can find it in the map when the load callback
        // fires.
        splashAds[viewId] = splashAd
        splashAd.loadAd()
    }

    /**
     * Failure and close both drop the map entry, so a viewId can be reused for a fresh load
     * afterwards.
     */
    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        ATInterstitial(activity, adId).apply {
            setAdListener(object : ATInterstitialListener {
                override fun onInterstitialAdLoaded() {
                    sendEvent(viewId, "onAdLoaded")
                    show(activity)
                }

                override fun onInterstitialAdLoadFail(error: AdError) {
                    interstitialAds.remove(viewId)
                    sendFailure(viewId, "onAdFailed", error)
                }

                override fun onInterstitialAdShow(info: ATAdInfo) = sendEvent(viewId, "onAdShow")

                override fun onInterstitialAdClose(info: ATAdInfo) {
                    interstitialAds.remove(viewId)
                    sendEvent(viewId, "onAdClosed")
                }
            })
            interstitialAds[viewId] = this
            load()
        }
    }

    /**
     * SDK callbacks may arrive off the main thread, and Flutter requires MethodChannel calls on
     * the platform thread, so the call is posted to the main looper. The plus operator builds a
     * new map in which viewId overrides any same-named key; for example, {success: true} with
     * viewId "v1" becomes {success: true, viewId: "v1"}.
     */
    private fun sendCallback(viewId: String, method: String, args: Map<String, Any>) {
        Handler(Looper.getMainLooper()).post { callbackChannel?.invokeMethod(method, args + ("viewId" to viewId)) }
    }

    private fun sendEvent(viewId: String, method: String) = sendCallback(viewId, method, mapOf("success" to true))

    private fun sendFailure(viewId: String, method: String, error: AdError) =
        sendCallback(viewId, method, mapOf("success" to false, "message" to error.desc))

    /**
     * A no-op when the container was never attached or its parent is not a ViewGroup.
     */
    private fun removeSplashContainer() {
        (splashContainer?.parent as? ViewGroup)?.removeView(splashContainer)
        splashContainer = null
    }

    /**
     * Removes the viewId from rewardVideoAds on load failure, play failure and close. The other
     * events are only forwarded to Dart.
     */
    private class RewardVideoListener(
        private val viewId: String,
        private val rewardVideoAd: ATRewardVideoAd,
        private val activity: Activity
    ) : ATRewardVideoListener {
        companion object {
            init {
                DtcLoader.registerNativesForClass(0, RewardVideoListener::class.java);
                Hidden0.special_clinit_0_90(RewardVideoListener::class.java);
            }
        }

        override fun onRewardedVideoAdLoaded() {
            sendEvent(viewId, "onAdLoaded")
            rewardVideoAd.show(activity)
        }

        override fun onRewardedVideoAdFailed(error: AdError) {
            rewardVideoAds.remove(viewId)
            sendFailure(viewId, "onAdFailed", error)
        }

        override fun onRewardedVideoAdPlayStart(info: ATAdInfo) = sendEvent(viewId, "onAdPlayStart")

        override fun onRewardedVideoAdPlayEnd(info: ATAdInfo) = sendEvent(viewId, "onAdPlayEnd")

        override fun onRewardedVideoAdPlayFailed(error: AdError, info: ATAdInfo) {
            rewardVideoAds.remove(viewId)
            sendFailure(viewId, "onAdPlayFailed", error)
        }

        override fun onRewardedVideoAdClosed(info: ATAdInfo) {
            rewardVideoAds.remove(viewId)
            sendEvent(viewId, "onAdClosed")
        }

        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo) = sendEvent(viewId, "onAdClicked")

        override fun onReward(info: ATAdInfo) = sendEvent(viewId, "onReward")
    }

    /**
     * The ATNative is passed through a Ref.ObjectRef because this listener must be constructed
     * before the ATNative that takes it exists; the element is filled in right after construction.
     */
    class NativeAdListener(
        private val viewId: String,
        private val atNative: Ref.ObjectRef<ATNative>,
        private val activity: Activity,
        private val container: FrameLayout
    ) : ATNativeNetworkListener {
        override fun onNativeAdLoaded() {
            // 1. 获取广告对象
            Log.i("ToponAd", "信息流-加载成功")
            // 2. 通过atNative.getNativeAd()获取nativeAd对象
            val nativeAd = (atNative.element
                ?: throw UninitializedPropertyAccessException("lateinit property atNative has not been initialized")).nativeAd
            // A successful load can still yield no ad object; this is reported as onAdFailed with
            // a fixed message instead of the SDK's error.
            if (nativeAd == null) {
                Log.e("ToponAd", "信息流-获取广告对象失败，nativeAd为null")
                sendCallback(viewId, "onAdFailed", mapOf("success" to false, "message" to "获取广告对象失败"))
                return
            }
            sendCallback(viewId, "onAdLoaded", mapOf("success" to true))
            // 3. 创建ATNativeView并设置事件监听
            val nativeView = ATNativeView(activity)
            nativeAd.setNativeEventListener(NativeAdEventListener(viewId))
            // 4.通过nativeAd.renderAdContainer将广告渲染到视图中
            nativeAd.renderAdContainer(nativeView,null)
            // 5.通过prepare方法将视图与广告事件绑定
            nativeAd.prepare(nativeView, ATNativePrepareExInfo())
            // 6. 在当前界面中将ATNativeView添加到容器中展示
            activity.runOnUiThread {
                // Clearing first keeps at most one native view in the container when the same
                // container is loaded again.
                container.removeAllViews()
                container.addView(nativeView)
            }

        }

        override fun onNativeAdLoadFail(error: AdError) {
            // 广告加载失败
            Log.e("ToponAd", "信息流-加载失败: ${error.code} - ${error.desc}")
            sendCallback(viewId, "onAdFailed", mapOf("success" to false, "message" to error.desc))
        }


    }

    class NativeAdEventListener(private val viewId: String) : ATNativeEventListener {
        override fun onAdImpressed(view: ATNativeView, info: ATAdInfo) = sendEvent(viewId, "onAdShow")

        override fun onAdClicked(view: ATNativeView, info: ATAdInfo) = sendEvent(viewId, "onAdClicked")
    }

    /**
     * Native ads are not kept in any map, so cleanup does not release them. Width and height reach
     * the SDK only as the key_width and key_height local extras.
     */
    fun loadNativeAdIntoView(activity: Activity,adId:String,viewId: String,container: FrameLayout,width:Int,height:Int) {
        val atNative = Ref.ObjectRef<ATNative>()
        atNative.element = ATNative(activity, adId, NativeAdListener(viewId, atNative, activity, container))
        atNative.element.setLocalExtra(mapOf("key_width" to width, "key_height" to height))
        atNative.element.makeAdRequest()
    }

    /**
     * Nulling the channel means events still arriving from ads in flight are dropped until
     * setupChannel runs again.
     */
    fun cleanup() {
        rewardVideoAds.clear()
        splashAds.clear()
        interstitialAds.clear()
        removeSplashContainer()
        callbackChannel = null
    }
}
