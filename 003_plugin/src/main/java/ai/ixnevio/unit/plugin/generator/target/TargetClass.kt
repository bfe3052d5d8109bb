/*
 * Target naming one class by the qualified name passed to class lookup.
 */
package ai.ixnevio.unit.plugin.generator.target

import com.intellij.openapi.module.Module

class TargetClass(module: Module, val targetClass: String) : Target(module) {

    override fun toString() = "TargetClass(targetClass='$targetClass')"

}
