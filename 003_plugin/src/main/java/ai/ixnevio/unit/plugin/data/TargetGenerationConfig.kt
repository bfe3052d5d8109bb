/*
 * Per-target generation settings; all but the test type default to empty or off.
 */
package ai.ixnevio.unit.plugin.data

import ai.ixnevio.core.enums.TestType

data class TargetGenerationConfig(
    val type: TestType,
    val excludedMethods: Set<String> = setOf(),
    val ignoreGeneratedClasses: Boolean = false,
    val useLLM: Boolean = false
)
