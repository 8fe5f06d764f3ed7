/*
 * Connects the Dart "topon_plugin" channel to ToponAdManager and registers the
 * "topon_native_ad_view" platform view factory. On engine attach it also hands the messenger to
 * ToponAdManager for event callbacks. It tracks the current Activity across attach, detach and
 * configuration changes, because every call it dispatches needs one.
 */
package com.lanvadex.plugin

import android.app.Activity
import com.lanvadex.plugin.view.ToponNativeAdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class ToponPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel
  /**
   * Null between detach and reattach, for example during a configuration change.
   */
  private var activity: Activity? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
      this.flutterPluginBinding = flutterPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "topon_plugin")
    channel.setMethodCallHandler(this)
    ToponAdManager.setupChannel(flutterPluginBinding.binaryMessenger)
    flutterPluginBinding
      .platformViewRegistry
      .registerViewFactory(
        "topon_native_ad_view",
        ToponNativeAdViewFactory { activity },
      )
  }

  private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Every method, initSdk included, fails with NO_ACTIVITY while no activity is attached.
    val currentActivity = activity ?: return result.error(
        "NO_ACTIVITY",
        "Activity is null",
        null
    )

    when (call.method) {
      "initSdk" -> {
        val appId = call.argument<String>("appId") ?: return result.error("INVALID_PARAMS", "appId is required", null)
        val status = ToponAdManager.initSdk(currentActivity, appId)
        result.success(mapOf("status" to status))
      }
      "loadRewardAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        val userId = call.argument<String>("userId")
        val extraInfo = call.argument<String>("extraInfo")
        if (adId == null || viewId == null) {
          return result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
        ToponAdManager.loadRewardAd(currentActivity, adId, viewId, userId, extraInfo)
        // Succeeds as soon as the load is requested. The ad's outcome arrives later on the
        // callback channel, tagged with the viewId.
        result.success(null)
      }
      "loadSplashAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        if (adId == null || viewId == null) {
          return result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
        ToponAdManager.loadSplashAd(currentActivity, adId, viewId)
        result.success(null)
      }
      "loadInterstitialAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        if (adId == null || viewId == null) {
          return result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
        ToponAdManager.loadInterstitialAd(currentActivity, adId, viewId)
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    // Clears the singleton's maps and callback channel, since the manager outlives this plugin
    // instance.
    ToponAdManager.cleanup()
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
