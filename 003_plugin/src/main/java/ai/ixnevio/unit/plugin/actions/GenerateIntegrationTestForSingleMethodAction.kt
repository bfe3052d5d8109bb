/*
 * Integration-test action bound to a class and method given at construction; presetting both makes
 * the base action build a single-method target.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType

class GenerateIntegrationTestForSingleMethodAction(referenceClassName: String, referenceMethodName: String) :
    GenerateTestForSingleMethodAction("Generate Integration Test", TestType.INTEGRATION_TEST) {

    init {
        super.referenceClassName = referenceClassName
        super.referenceMethodName = referenceMethodName
    }
}
