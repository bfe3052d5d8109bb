/*
 * Reports failed, timed-out and cancelled test generation for single classes to a list of
 * TargetTestGeneratorListener objects. For errors and timeouts it first finds the target whose
 * class list holds the class, then resolves that target's test module and template library, and
 * derives the test class name from the template suffix before it notifies the listeners.
 * Cancellation skips that lookup. The target map and the listener list are fixed at construction.
 */
package ai.ixnevio.unit.plugin.generator

import ai.ixnevio.core.common.util.TestClassUtil
import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.generator.target.Target
import ai.ixnevio.unit.plugin.managers.ErrorNotifier
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.util.callWhenIntellijStopProcessing
import ai.ixnevio.unit.plugin.util.getTemplateLibrary

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass

import org.apache.commons.lang3.exception.ExceptionUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Classes are grouped by target, and an incoming class name is matched against PsiClass qualified
 * names to find its target.
 */
class TargetTestGeneratorErrorNotifier(
        private val project: Project,
        private val testType: TestType,
        private val classesToBeGeneratedGroupByTarget: Map<Target, List<PsiClass>>,
        private val listeners: List<TargetTestGeneratorListener>
) : ErrorNotifier {

        private val log: Logger = LoggerFactory.getLogger(
                TargetTestGeneratorErrorNotifier::class.java
        )

        override fun notifyCoreError(className: String, throwable: Throwable?) {
                val projectModules = getModuleInfoForClass(className)
                val template: UnitTestLibraryTemplate =
                        callWhenIntellijStopProcessing(project) { getTemplateLibrary(project, projectModules, testType) }

                // testClassName is unwrapped with !! below, so the template lookup must yield a
                // name for this class.
                val testClassName =
                        TestClassUtil.getTestClassFromTemplateSuffix(template, className)
                log.info("Error processing class $className")
                // The loop runs over a copy of the listener list, so it works on a snapshot taken
                // at this point.
                listeners.toList().forEach {
                        // throwable must be non-null despite its nullable type; its message and
                        // its full stack trace text go into the GenerationError.
                        it.finishErrorGenerate(
                                testClassName!!,
                                GenerationError(
                                        className,
                                        throwable!!.message,
                                        ExceptionUtils.getStackTrace(throwable)
                                )
                        )
                }
        }

        override fun notifyTimeoutError(className: String) {
                val projectModules: ModuleInfo = getModuleInfoForClass(className)
                val template: UnitTestLibraryTemplate =
                        callWhenIntellijStopProcessing(project) {
                                getTemplateLibrary(
                                        project,
                                        projectModules,
                                        testType
                                )
                        }
                val testClassName =
                        TestClassUtil.getTestClassFromTemplateSuffix(template, className)
                log.info("Timeout error processing $className")
                listeners.toList().forEach { it.finishTimeoutAnalyzingClass(testClassName!!) }
        }

        /**
         * Passes the source class name, not a test class name, and needs no module or template
         * lookup.
         */
        override fun notifyCancel(className: String) {
                listeners.toList().forEach { it.finishCancelAnalyzingClass(className) }
        }

        private fun getModuleInfoForClass(className: String):ModuleInfo{
                // PSI access such as qualifiedName runs inside a read action; first() throws if no
                // target's list contains a class with this qualified name.
                val target: Target = ApplicationManager.getApplication().runReadAction(Computable<Target> {
                        classesToBeGeneratedGroupByTarget.entries
                                .filter { it.value.any { psiClass -> psiClass.qualifiedName == className } }
                                .map { it.key }
                                .first()
                })
                // Maps the target's module to its test module, which then selects the template
                // library in the error and timeout methods.
                return callWhenIntellijStopProcessing(project) { ModulesUtil.getTestModuleForModule(project, target.module) }
        }
}
