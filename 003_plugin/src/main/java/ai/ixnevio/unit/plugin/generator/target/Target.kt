/*
 * Base type for each kind of code target, each tied to a module.
 */
package ai.ixnevio.unit.plugin.generator.target

import com.intellij.openapi.module.Module

abstract class Target(val module: Module)
