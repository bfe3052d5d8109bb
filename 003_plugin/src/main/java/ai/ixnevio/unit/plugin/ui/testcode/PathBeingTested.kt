/*
 * Holds one path under test: its display name, the parsed method and path models, and the method
 * and path input parameters. The parameters stay mutable so that editors such as PriorityPanel can
 * update them in place.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.core.parser.model.Path

class PathBeingTested (var name: String, val methodModel: MethodWithPaths, val pathModel: Path, methodInputParameters: MethodInputParameters,
                       inputParameters: PathInputParameters) {

    var methodInputParameters: MethodInputParameters
    var inputParameters: PathInputParameters

    init {
        this.methodInputParameters = methodInputParameters
        this.inputParameters = inputParameters
    }

    // Keeps the name and models, copies the method parameters and uses the given path parameters
    fun copy(path: PathInputParameters): PathBeingTested {
        return PathBeingTested(name, methodModel, pathModel, methodInputParameters.copy(), path)
    }
}
