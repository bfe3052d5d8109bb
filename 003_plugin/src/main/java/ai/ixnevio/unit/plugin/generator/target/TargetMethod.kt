/*
 * Target naming one method of a class; the extractor resolves only the class, through targetClass.
 */
package ai.ixnevio.unit.plugin.generator.target

import com.intellij.openapi.module.Module

class TargetMethod(module: Module, val targetClass: String, val targetMethod: String) : Target(module) {

    override fun toString() = "TargetMethod(targetClass='$targetClass', targetMethod='$targetMethod')"

}
