/*
 * Target covering the whole module it is built with.
 */
package ai.ixnevio.unit.plugin.generator.target

import com.intellij.openapi.module.Module

class TargetModule(module: Module) : Target(module) {

    override fun toString() = "TargetModule(module=$module)"

}
