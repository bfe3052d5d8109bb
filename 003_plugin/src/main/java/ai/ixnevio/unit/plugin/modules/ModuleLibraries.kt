/*
 * Groups a source module with its optional test module, the test, mocking and assertion libraries
 * and an optional template.
 */
package ai.ixnevio.unit.plugin.modules

import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.settings.AssertionLibrary
import ai.ixnevio.core.settings.MockingLibrary
import ai.ixnevio.core.settings.TestLibrary
import com.intellij.openapi.module.Module

class ModuleLibraries(val sourceModule: Module,
                      val testModule: Module?,
                      val testLibraries: List<TestLibrary>,
                      val mockingLibraries: List<MockingLibrary>,
                      val assertionLibraries: List<AssertionLibrary>,
                      val template: UnitTestLibraryTemplate?) {

    /**
     * Empty case: no test module or template, and all three library lists empty.
     */
    constructor(sourceModule: Module) : this(sourceModule, null,
                                             listOf(), listOf(), listOf(), null)

    fun hasTestModule(): Boolean {
        return testModule != null
    }

    override fun toString(): String {
        // Shows module names only; a missing test module prints as null.
        return "[Source:${sourceModule.name},Test:${testModule?.name}]"
    }
}
