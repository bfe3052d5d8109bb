/*
 * Builds HTML text that lists the methods exercised by the given input parameters. The entry point
 * picks either a static-mocking warning or a plain bullet list. Both embed the same list items,
 * made by grouping parameters into plain, loop and recursion method signatures.
 */
package ai.ixnevio.unit.plugin.ui.testcode.mock.instructions

import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType

object MockInstructions {

    fun getMockInstructions(inputParameters: List<InputParameter>): String {
        // A single STATIC parameter anywhere is enough to pick the warning layout; an empty list
        // falls to the default branch and yields an empty list element.
        return if (inputParameters.any { it.type == InputParameterType.STATIC }) {
            getStaticMockInstructions(inputParameters)
        } else {
            getDefaultMockInstructions(inputParameters)
        }
    }

    private fun getStaticMockInstructions(inputParameters: List<InputParameter>): String {
        var htmlInstructions = ""
        htmlInstructions += """<b>WARNING</b><br/>If a class is mocked for static methods, all static methods will be mocked.<br/>
         Can not exists combinations of mocked and real static method calls.<br/><br/>
         The following static methods are used: 
         <ul>
            ${getMethodCalls(inputParameters)}
         </ul>
         """
        return htmlInstructions
    }

    private fun getDefaultMockInstructions(inputParameters: List<InputParameter>): String {
        var htmlInstructions = ""
        htmlInstructions += """<ul>
            ${getMethodCalls(inputParameters)}
         </ul>
         """
        return htmlInstructions

    }

    /**
     * Items come out grouped, not in input order: all plain calls first, then loop calls, then
     * recursion calls.
     */
    private fun getMethodCalls(inputParameters: List<InputParameter>): String {
        val (parametersNames, loopParametersNames, recursionParameterNames) = getParametersSignature(inputParameters)
        var htmlInstructions = ""
        parametersNames.forEach {
            htmlInstructions += "<li><b>$it</b></li>"
        }
        loopParametersNames.forEach {
            htmlInstructions += "<li><b>$it</b> called in a loop</li>"
        }
        recursionParameterNames.forEach {
            htmlInstructions += "<li><b>$it</b> called in a recursion</li>"
        }
        return htmlInstructions
    }

    /**
     * Parameters without an exercised method are dropped from every list. Duplicates collapse only
     * within a list: two parameters exercising the same signature outside loops give one item, but
     * a signature seen both plainly and in a loop is listed twice. A parameter flagged as nested
     * in both a loop and a recursion appears in both of those lists, while the plain list takes
     * only parameters with neither flag.
     */
    private fun getParametersSignature(inputParameters: List<InputParameter>): Triple<List<String>, List<String>, List<String>> {
        val parametersNames = inputParameters.filter { !it.isNestedInRecursion && !it.isNestedInLoop && it.methodExercised != null }.map { it.methodExercised.signature }.distinct()
        val loopParametersNames = inputParameters.filter { it.isNestedInLoop && it.methodExercised != null }.map { it.methodExercised.signature }.distinct()
        val recursionParameterNames = inputParameters.filter { it.isNestedInRecursion && it.methodExercised != null }.map { it.methodExercised.signature }.distinct()
        return Triple(parametersNames, loopParametersNames, recursionParameterNames)
    }

}
