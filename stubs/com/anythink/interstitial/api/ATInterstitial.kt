// Stand-in for the TopOn (AnyThink) ad SDK.
package com.anythink.interstitial.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.*

interface ATInterstitialListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFail(error: AdError)
    fun onInterstitialAdShow(info: ATAdInfo)
    fun onInterstitialAdClose(info: ATAdInfo)
}

class ATInterstitial(context: Context, private val placementId: String) {
    private lateinit var listener: ATInterstitialListener

    fun setAdListener(listener: ATInterstitialListener) { this.listener = listener }

    fun load() = fill(placementId, listener::onInterstitialAdLoadFail, listener::onInterstitialAdLoaded)

    /**
     * Shows and closes at once, ignoring the activity; a real interstitial stays up until closed.
     */
    fun show(activity: Activity) = with(listener) {
        onInterstitialAdShow(ATAdInfo())
        onInterstitialAdClose(ATAdInfo())
    }
}
