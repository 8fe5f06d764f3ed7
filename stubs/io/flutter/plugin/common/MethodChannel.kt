// Stand-in for Flutter's Android embedding.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()
}

class MethodCall(val method: String, val arguments: Any?) {
    fun <T> argument(key: String) = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) { messenger.handlers[name] = handler }

    /**
     * Runs the handler synchronously and does nothing when none is set, unlike Flutter's
     * asynchronous send.
     */
    fun invokeMethod(method: String, arguments: Any?, callback: Result = object : Result {}) {
        messenger.handlers[name]?.onMethodCall(MethodCall(method, arguments), callback)
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?) {}
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        fun notImplemented() {}
    }
}
