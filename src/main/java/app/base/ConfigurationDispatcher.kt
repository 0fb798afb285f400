package app.base

import android.content.res.Configuration
import app.fragment.ConfigurationListener
import kotlin.Unit

// Every kind forwards the configuration change the same way.
class ConfigurationDispatcher(private val configuration: Configuration, kind: Int) : (ConfigurationListener) -> Unit {

    /**
     * The kind argument is not stored, so every listener receives this same Configuration
     * instance.
     */
    override operator fun invoke(listener: ConfigurationListener) {
        listener.onConfigurationChanged(configuration)
    }
}
