/*
 * Builds the native ad platform view: each create makes an empty FrameLayout, has ToponAdManager
 * load the ad into it when an activity is attached, and returns that layout as the view.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.lanvadex.plugin.ToponAdManager
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ToponNativeAdViewFactory(private val activityProvider: () -> Activity?) : PlatformViewFactory() {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // args must map adId and viewId to String and width and height to Int, or the casts throw;
        // the ad's viewId comes from args, not from the integer viewId parameter.
        val params = args as Map<*, *>
        val container = FrameLayout(context)
        activityProvider()?.let {
            ToponAdManager.loadNativeAdIntoView(it, params["adId"] as String, params["viewId"] as String, container,
                params["width"] as Int, params["height"] as Int)
        }
        return PlatformView { container }
    }
}
