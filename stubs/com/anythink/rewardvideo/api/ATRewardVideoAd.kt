// Stand-in for the TopOn (AnyThink) ad SDK.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.*

interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailed(error: AdError)
    fun onRewardedVideoAdPlayStart(info: ATAdInfo)
    fun onRewardedVideoAdPlayEnd(info: ATAdInfo)
    fun onRewardedVideoAdPlayFailed(error: AdError, info: ATAdInfo)
    fun onRewardedVideoAdClosed(info: ATAdInfo)
    fun onRewardedVideoAdPlayClicked(info: ATAdInfo)
    fun onReward(info: ATAdInfo)
}

class ATRewardVideoAd(context: Context, private val placementId: String) {
    private lateinit var listener: ATRewardVideoListener

    fun setAdListener(listener: ATRewardVideoListener) { this.listener = listener }

    fun setLocalExtra(extra: Map<String, Any?>) {}

    fun load() = fill(placementId, listener::onRewardedVideoAdFailed, listener::onRewardedVideoAdLoaded)

    /**
     * Plays start, end, reward and close at once, ignoring the activity; a real video plays
     * through first.
     */
    fun show(activity: Activity) = with(listener) {
        onRewardedVideoAdPlayStart(ATAdInfo())
        onRewardedVideoAdPlayEnd(ATAdInfo())
        onReward(ATAdInfo())
        onRewardedVideoAdClosed(ATAdInfo())
    }
}
