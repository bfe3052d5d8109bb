/*
 * Builds the plugin's data paths under the IDE plugins directory and creates files on demand.
 * Every path is rebuilt on each call from the plugins path and the platform file separator. The
 * auth files share one auth folder, while environment-specific entries add a subfolder named by
 * the environmentType property.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.unit.plugin.urls.PropertiesBundle
import com.intellij.openapi.application.PathManager
import java.io.File

internal fun getIxnevioAuthDir(): String =
    "${getIxnevioPluginPath()}${pathSeparator}auth"

internal fun getIxnevioAuthDirWithEnvType(): String =
    "${getIxnevioPluginPath()}${pathSeparator}auth${pathSeparator}${PropertiesBundle.getProperty("environmentType")}"

internal fun getRuntimeLibsDownloadDir(): String =
    "${getIxnevioPluginPath()}${pathSeparator}libs"

internal fun getTokenFilePath(): String =
    "${getIxnevioAuthDir()}${pathSeparator}token"

internal fun getPublicKeyFilePath(): String =
    "${getIxnevioAuthDir()}${pathSeparator}publicKey"

internal fun getAccessCodeFilePath(): String =
    "${getIxnevioAuthDir()}${pathSeparator}accessCode"

internal val emailAddressFilePath: String
    get() = "${getIxnevioAuthDir()}${pathSeparator}email"

/**
 * Example: with environmentType set to prod, this resolves to
 * <plugins>/Ixnevio-AI-data/auth/prod/creditLimit.
 */
internal fun getCreditLimitFilePath(): String =
    "${getIxnevioAuthDir()}${pathSeparator}${PropertiesBundle.getProperty("environmentType")}${pathSeparator}creditLimit"

internal fun getIxnevioPluginPath(): String =
    "${PathManager.getPluginsPath()}${pathSeparator}Ixnevio-AI-data"

internal val pathSeparator: String
    get() = System.getProperty("file.separator")

/**
 * Returns false only when the parent directories could not be made.
 */
internal fun createDirectoriesAndFile(file: File): Boolean {
    if(file.exists()) return true

    if(file.parentFile != null) {
        file.parentFile.mkdirs()
        if(!file.parentFile.exists()) return false
    }

    file.createNewFile()
    return true
}
