// Stand-in for the TopOn (AnyThink) ad SDK.
package com.anythink.core.api

import android.content.Context

object ATSDK {
    var appId: String? = null

    fun init(context: Context, appId: String) { this.appId = appId }
}

class AdError(val code: String, val desc: String)

class ATAdInfo

/**
 * Decides every load at once, without the network request the real SDK makes.
 */
internal fun fill(placementId: String, fail: (AdError) -> Unit, loaded: () -> Unit) = when {
    ATSDK.appId == null -> fail(AdError("1", "SDK not initialised"))
    placementId.isBlank() -> fail(AdError("2", "placement id is blank"))
    else -> loaded()
}
