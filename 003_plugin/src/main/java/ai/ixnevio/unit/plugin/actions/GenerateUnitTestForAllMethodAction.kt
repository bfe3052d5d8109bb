/*
 * Unit-test action for the whole class named at construction, presetting the class name the base
 * action reads.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType

class GenerateUnitTestForAllMethodAction(referenceClassName: String) :
    GenerateTestForAllMethodsAction(
        "Generate Unit Test For All Methods",
        TestType.UNIT_TEST
    ) {

    init {
        super.referenceClassName = referenceClassName
    }
}
