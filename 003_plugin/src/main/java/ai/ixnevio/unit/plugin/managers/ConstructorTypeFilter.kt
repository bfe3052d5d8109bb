/*
 * A predicate that accepts an input parameter only when TestInputsExtractorUtil classifies it as a
 * constructor type. The whole decision is left to that utility.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.core.extractor.TestInputsExtractorUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter

private object ConstructorTypeFilter : (InputParameter) -> Boolean {
    override fun invoke(parameter: InputParameter): Boolean {
        return TestInputsExtractorUtil.isInputParameterConstructorType(parameter)
    }
}
