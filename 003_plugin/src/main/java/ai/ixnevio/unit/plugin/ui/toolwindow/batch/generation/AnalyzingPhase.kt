/*
 * Records what the analysis step found for one source class: its name, high-complexity methods, a
 * skip flag and any generation errors.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

import ai.ixnevio.unit.plugin.actions.GenerationError

class AnalyzingPhase : Phase() {

    var sourceClass: String? = null
    val highComplexityMethods: MutableList<String> = mutableListOf()
    var skipped: Boolean? = null
    var errors: List<GenerationError> = emptyList()
}
