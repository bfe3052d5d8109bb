/*
 * Target naming a package, searched together with its sub-packages.
 */
package ai.ixnevio.unit.plugin.generator.target

import com.intellij.openapi.module.Module

class TargetPackage(module: Module, val packageName: String) : Target(module) {

    override fun toString() = "TargetPackage(packageName='$packageName')"

}
