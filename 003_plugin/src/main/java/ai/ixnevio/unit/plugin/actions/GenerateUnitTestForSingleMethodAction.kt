/*
 * Unit-test action for one method; presetting the method name makes the base action build a
 * single-method target for that class.
 */
package ai.ixnevio.unit.plugin.actions

import ai.ixnevio.core.enums.TestType

class GenerateUnitTestForSingleMethodAction(referenceClassName: String, referenceMethodName: String) :
    GenerateTestForSingleMethodAction("Generate Unit Test", TestType.UNIT_TEST) {

    init {
        super.referenceClassName = referenceClassName
        super.referenceMethodName = referenceMethodName
    }
}
