package ai.ixnevio.unit.plugin.classloader

import java.net.URL
import java.net.URLClassLoader

/**
 * Lazily creates a class loader over the given classpath entries.
 *
 * @param urls These contain classpath entries
 */
class PluginClassLoader(val urls: List<URL>) {

    private var classLoader: ClassLoader? = null

    /**
     * Get or create the class loader, parented by the platform class loader.
     */
    fun get(): ClassLoader {
        if (this.classLoader == null) {
            // The platform parent hides the application classpath, so only these URLs and platform
            // classes resolve.
            this.classLoader = URLClassLoader(urls.toTypedArray(), ClassLoader.getPlatformClassLoader())
        }
        return this.classLoader!!
    }
}
