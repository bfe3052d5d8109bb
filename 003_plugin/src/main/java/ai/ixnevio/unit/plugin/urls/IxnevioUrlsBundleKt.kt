/*
 * A compile-time constant, so it can appear in the @PropertyKey annotation.
 */
@file:JvmName("IxnevioUrlsBundleKt")

package ai.ixnevio.unit.plugin.urls

import org.jetbrains.annotations.NonNls

@NonNls
internal const val IXNEVIO_URLS_BUNDLE = "urls.ixnevio-urls-bundle"
