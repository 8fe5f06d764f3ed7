// Stand-in for Flutter's Android embedding.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View

fun interface PlatformView {
    fun getView(): View
}

abstract class PlatformViewFactory {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    val factories = mutableMapOf<String, PlatformViewFactory>()

    /**
     * Overwrites a duplicate type; Flutter's returns false and keeps the first.
     */
    fun registerViewFactory(viewType: String, factory: PlatformViewFactory) { factories[viewType] = factory }
}
