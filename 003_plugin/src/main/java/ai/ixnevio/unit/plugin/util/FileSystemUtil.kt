package ai.ixnevio.unit.plugin.util

import ai.ixnevio.unit.plugin.urls.PropertiesBundle
import com.intellij.openapi.application.PathManager
import java.io.File

internal val ixnevioAuthDir: String
    get() = "${ixnevioPluginPath}${pathSeparator}auth"

internal val ixnevioAuthDirWithEnvType: String
    get() = "${ixnevioPluginPath}${pathSeparator}auth${pathSeparator}${PropertiesBundle.getProperty("environmentType")}"

internal val runtimeLibsDownloadDir: String
    get() = "${ixnevioPluginPath}${pathSeparator}libs"

internal val tokenFilePath: String
    get() = "$ixnevioAuthDir${pathSeparator}token"

internal val publicKeyFilePath: String
    get() = "$ixnevioAuthDir${pathSeparator}publicKey"

internal val accessCodeFilePath: String
    get() = "$ixnevioAuthDir${pathSeparator}accessCode"

internal val emailAddressFilePath: String
    get() = "$ixnevioAuthDir${pathSeparator}email"

/**
 * creditLimit is stored per environment under auth/<environmentType>, while token, key, access
 * code and email are shared by all environments.
 */
internal val creditLimitFilePath: String
    get() = "$ixnevioAuthDir${pathSeparator}${PropertiesBundle.getProperty("environmentType")}${pathSeparator}creditLimit"

internal val ixnevioPluginPath: String
    get() = "${PathManager.getPluginsPath()}${pathSeparator}Ixnevio-AI-data"

internal val pathSeparator: String
    get() = System.getProperty("file.separator")

/**
 * Returns true if the file already exists. Returns false only when the parent directories could
 * not be created.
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
