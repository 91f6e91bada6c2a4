/*
 * Builds Handlers for a Looper, optionally asynchronous, and exposes a main-looper dispatcher that
 * is null when its construction throws.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

@JvmField
val mainDispatcher: HandlerDispatcher? =
    runCatching { RouteCallback(createHandler(Looper.getMainLooper(), true)) }
        .getOrNull()

/**
 * When async is true, SDK 28 and later call the createAsync factory by reflection, and older
 * versions try the hidden three-argument constructor instead.
 */
fun createHandler(looper: Looper, async: Boolean): Handler {
    return if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            invokeHandle(looper)
        }
        else currentHandler(looper)
    }
    else {
        Handler(looper)
    }
}

/**
 * Passes a null callback and true for the async flag; if that constructor is missing, an ordinary
 * synchronous Handler is returned.
 */
private fun currentHandler(looper: Looper): Handler {
    return try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType
        ).newInstance(looper, null, true)
    } catch (ignored: NoSuchMethodException) {
        // Hidden constructor absent. Fall back to non-async constructor.
        Handler(looper)
    }
}

private fun invokeHandle(looper: Looper): Handler {
    return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
}
