/*
 * Groups an IntelliJ module with its optional test module and test folder, plus an
 * isAbleToHaveTests flag, as an immutable value with data-class equality.
 */
package ai.ixnevio.unit.plugin.modules

import com.intellij.openapi.module.Module

data class ModuleInfo(val mainModule: Module,
                      val testModule: Module?,
                      val testFolder: String?,
                      val isAbleToHaveTests: Boolean) {
    override fun toString(): String {
        return "ModuleInfo(mainModule=$mainModule, " +
                "testModule=$testModule, " +
                "testFolder=$testFolder, " +
                "isAbleToHaveTests=$isAbleToHaveTests)"
    }
}
