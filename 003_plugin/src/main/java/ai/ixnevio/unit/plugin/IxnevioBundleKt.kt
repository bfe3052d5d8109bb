@file:JvmName("IxnevioBundleKt")

package ai.ixnevio.unit.plugin

import org.jetbrains.annotations.NonNls

/**
 * Must match the bundle name used by IxnevioBundle, or lookups would miss.
 */
@NonNls
private const val IXNEVIO_BUNDLE = "messages.ixnevio-bundle"
