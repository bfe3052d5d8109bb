/*
 * Integration-test action for the whole class named at construction, presetting the class name the
 * base action reads.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType

class GenerateIntegrationTestForAllMethodsAction(referenceClassName: String) :
    GenerateTestForAllMethodsAction(
        "Generate Integration Test For All Methods",
        TestType.INTEGRATION_TEST
    ) {

    init {
        super.referenceClassName = referenceClassName
    }
}
