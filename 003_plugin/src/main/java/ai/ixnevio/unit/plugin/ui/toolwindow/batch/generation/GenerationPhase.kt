/*
 * Records the generation step's output for one test class: the generated class name, case and
 * method counts, the test cases, and path lists kept in pathsUsedLLM and grouped per Prover.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

import ai.ixnevio.core.parser.model.Prover
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.TestCase

class GenerationPhase : Phase() {
    var generatedClassName: String? = null
    var numberOfTestCases: Int = 0
    var numberOfMethods: Int = 0
    var testCases: List<TestCase> = emptyList()
    val pathsUsedLLM: MutableList<String> = mutableListOf()
    val pathsGroupedByProver: MutableMap<Prover, List<String>> = mutableMapOf()
}
