/*
 * Decides once, when it is built, whether tests can be generated for a source class, and tells
 * every listener when they cannot. The class name and its containing file are read inside read
 * actions. The file and method checks collect their problems in one InitializationErrors. The
 * result is kept in valid and returned by isValid.
 */
package ai.ixnevio.unit.plugin.generator.validation

import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.generator.TargetTestGeneratorListener
import ai.ixnevio.unit.plugin.util.checkClassHasTestableMethods
import ai.ixnevio.unit.plugin.util.checkFileHasClass
import ai.ixnevio.unit.plugin.util.isTestableClass

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ClassValidation(
    val listeners: List<TargetTestGeneratorListener>,
    testClassName: String,
    sourceClass: PsiClass
) {
    private val log: Logger = LoggerFactory.getLogger(ClassValidation::class.java)
    private var valid: Boolean = true

    init {
        val sourceClassName = ApplicationManager.getApplication().runReadAction(
            Computable<String> {
                // qualifiedName is null for anonymous and local classes, so for such a class the
                // constructor throws.
                sourceClass.qualifiedName!!
            })
        val errors = InitializationErrors()
        val file = ApplicationManager.getApplication().runReadAction(
            Computable<VirtualFile> {
                sourceClass.containingFile.virtualFile
            }
        )
        checkFileHasClass(virtualFile = file, referenceClass = sourceClass, errors = errors)
        checkClassHasTestableMethods(sourceClass, errors)

        // A class is rejected if isTestableClass fails, if its qualified name contains $, or if
        // either check above recorded an error.
        if (!isTestableClass(sourceClass) || sourceClassName.contains("$") || errors.hasErrors()) {
            listeners.toList().forEach {
                it.finishClassNotTestableAnalyzeClass(testClassName = testClassName, sourceClassName = sourceClassName)
            }
            log.info("Class not testable $sourceClassName - Skipping class")
            this.valid = false
        } else {
            this.valid = true
        }
    }

    fun isValid() = valid
}
