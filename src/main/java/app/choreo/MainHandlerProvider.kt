/*
 * Creates Handlers for a Looper and prefers asynchronous ones. On API 28 and later it calls the
 * static Handler.createAsync by reflection. Below that it uses the (Looper, Callback, Boolean)
 * constructor with async true, and it falls back to a plain Handler(looper) when that constructor
 * cannot be found. On class load, the companion also tries to wrap a main-looper handler this way.
 */
package app.choreo

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

abstract class MainHandlerProvider {

    companion object {
        @JvmField
        val MAIN_FLAGS = 0

        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // Builds the main-thread dispatcher once; a failure yields null
            val dispatcher = runCatching {
                MainLooperHandler(createMainHandler(Looper.getMainLooper()))
            }.getOrNull() as SharedDispatcherBase?
        }

        @JvmStatic
        @Throws(IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
        fun createMainHandler(looper: Looper) : Handler {
            if (Build.VERSION.SDK_INT >= 28) {
                // invoke gets a null receiver because createAsync is static. Reflection failures
                // propagate as the exceptions declared above.
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            }
            val declaredConstructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) { return Handler(looper) }
            // A null callback together with true asks for a handler whose messages are
            // asynchronous.
            return declaredConstructor.newInstance(looper, null, true)
        }
    }

}
