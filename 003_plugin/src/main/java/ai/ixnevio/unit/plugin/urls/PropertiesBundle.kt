/*
 * Loads ixnevio-config.properties from the classpath once into a shared instance, then answers
 * property lookups and environment checks from it. The environment checks compare the
 * environmentType property with Environment values.
 */
package ai.ixnevio.unit.plugin.urls

import ai.ixnevio.unit.plugin.util.Environment

import java.io.FileNotFoundException
import java.io.IOException
import java.util.Properties

class PropertiesBundle {
    private val properties = Properties()

    /**
     * Any IOException, including FileNotFoundException, is rethrown as a RuntimeException, so a
     * failed load stops the instance from being created.
     */
    init {
        try {
            val classloader = this.javaClass.classLoader
            // ixnevio-config.properties must be on this class's classpath; no stream means nothing
            // is loaded.
            val input = classloader.getResourceAsStream("ixnevio-config.properties")
            // use closes the stream whether loading finishes or fails.
            input.use { properties.load(it) }
        } catch (ex: FileNotFoundException) {
            throw RuntimeException("Caught FileNotFoundException: $ex")
        } catch (ex: IOException) {
            throw RuntimeException("Caught IOException: $ex")
        }
    }
    companion object {
        /**
         * Built when the companion is first used, so the first call to any method here reads the
         * file.
         */
        private val INSTANCE = PropertiesBundle()

        fun getProperty(name: String?): String {
            return INSTANCE.properties.getProperty(name)
        }

        fun isProdEnv(): Boolean {
            return INSTANCE.properties.getProperty("environmentType") == Environment.PROD.value
        }

        /**
         * True when environmentType matches either the local or the dev value.
         */
        fun isLocalOrDevEnv(): Boolean {
             return isLocalEnv() || isDevEnv()
        }

        private fun isDevEnv(): Boolean {
            return INSTANCE.properties.getProperty("environmentType") == Environment.DEV.value
        }

        private fun isLocalEnv(): Boolean {
            return INSTANCE.properties.getProperty("environmentType") == Environment.LOCAL.value
        }
    }
}
