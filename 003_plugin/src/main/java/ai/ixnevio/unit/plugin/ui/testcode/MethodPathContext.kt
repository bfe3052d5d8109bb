/*
 * Groups a method's input parameters with one path's input parameters as a single value.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters

data class MethodPathContext(
    val method: MethodInputParameters,
    val path: PathInputParameters
)
