// Stand-in for the TopOn (AnyThink) ad SDK.
package com.anythink.nativead.api

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.core.api.*

interface ATNativeNetworkListener {
    fun onNativeAdLoaded()
    fun onNativeAdLoadFail(error: AdError)
}

interface ATNativeEventListener {
    fun onAdImpressed(view: ATNativeView, info: ATAdInfo)
    fun onAdClicked(view: ATNativeView, info: ATAdInfo)
}

class ATNativeView(context: Context) : FrameLayout(context)

class ATNativePrepareExInfo

class ATNative(context: Context, private val placementId: String, private val listener: ATNativeNetworkListener) {
    var nativeAd: NativeAd? = null

    /**
     * Ignores the extras.
     */
    fun setLocalExtra(extra: Map<String, Any>) {}

    fun makeAdRequest() = fill(placementId, listener::onNativeAdLoadFail) {
        nativeAd = NativeAd(placementId)
        listener.onNativeAdLoaded()
    }
}

class NativeAd(private val placementId: String) {
    private lateinit var listener: ATNativeEventListener

    fun setNativeEventListener(listener: ATNativeEventListener) { this.listener = listener }

    /**
     * Renders only a clickable TextView holding the placement id, ignoring selfRenderView.
     */
    fun renderAdContainer(view: ATNativeView, selfRenderView: View?) {
        view.addView(TextView(view.context).apply {
            text = placementId
            setOnClickListener { listener.onAdClicked(view, ATAdInfo()) }
        })
    }

    /**
     * Reports an impression at once.
     */
    fun prepare(view: ATNativeView, info: ATNativePrepareExInfo) = listener.onAdImpressed(view, ATAdInfo())
}
