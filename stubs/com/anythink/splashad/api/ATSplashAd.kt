// Stand-in for the TopOn (AnyThink) ad SDK.
package com.anythink.splashad.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.anythink.core.api.*

interface ATSplashAdListener {
    fun onAdLoaded(isTimeout: Boolean)
    fun onNoAdError(error: AdError)
    fun onAdShow(info: ATAdInfo)
    fun onAdDismiss(info: ATAdInfo)
}

class ATSplashAd(context: Context, private val placementId: String, private val listener: ATSplashAdListener) {
    fun loadAd() = fill(placementId, listener::onNoAdError) { listener.onAdLoaded(false) }

    fun show(activity: Activity, container: ViewGroup) {
        container.addView(View(activity))
        listener.onAdShow(ATAdInfo())
        // Always dismisses after a fixed 3000 ms, unlike a real splash the user can skip.
        Handler(Looper.getMainLooper()).postDelayed({ listener.onAdDismiss(ATAdInfo()) }, 3000)
    }
}
