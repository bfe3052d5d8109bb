/*
 * Adds a browser link labelled with the localized learn_more text. The link points to the
 * documentation URL registered under COMPLEXITY_DOCS.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.urls.IxnevioUrlsBundle
import com.intellij.ui.dsl.builder.Row

/**
 * Helper class to build learn more row
 *
 */
internal object LearnMoreRowBuilder {
    operator fun Row.invoke() {
        val label = IxnevioBundle.message("learn_more")
        // The URL is looked up through IxnevioUrlsBundle.getDocLink each time the row is built.
        browserLink(label, IxnevioUrlsBundle.getDocLink("COMPLEXITY_DOCS"))
    }
}

internal fun complexityWarningRowTwo(row: Row) = with(LearnMoreRowBuilder) { row.invoke() }
