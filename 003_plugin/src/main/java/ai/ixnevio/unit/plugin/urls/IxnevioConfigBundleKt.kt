/*
 * Builds the config bundle name at runtime from the environmentType property.
 */
@file:JvmName("IxnevioConfigBundleKt")

package ai.ixnevio.unit.plugin.urls

import org.jetbrains.annotations.NonNls

@NonNls
internal val IXNEVIO_CONFIG_BUNDLE = "urls.${PropertiesBundle.getProperty("environmentType")}.config"
