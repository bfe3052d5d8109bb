package ai.ixnevio.unit.plugin.generator

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.unit.plugin.listeners.ModelLoadListener
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.ui.utils.SignatureInfo
import com.intellij.openapi.project.Project

/**
 * Bridges ModelLoadListener to TargetTestGeneratorListener by adding the request context fixed at
 * construction to each modelLoaded call.
 */
class TargetTestGeneratorModelCallback(
    private val project: Project,
    private val projectModules: ModuleInfo,
    private val classUnderTest: ClassUnderTest,
    private val testType: TestType,
    private val template: UnitTestLibraryTemplate,
    private val methodSignature: SignatureInfo? = null,
    private val excludedMethods: Set<String>,
    private val listeners: List<TargetTestGeneratorListener>
): ModelLoadListener {

    override fun initModelLoading(manager: TestGenerationManager) {
        listeners.forEach { it.initModelLoading(manager) }
    }

    override fun modelLoaded(manager: TestGenerationManager,
                             classModel: ClassModel) {
        // Listeners are called in list order on the caller's thread, and one that throws stops the
        // later ones from being notified. An empty list makes this a no-op. Iterates over a copy:
        // the generator removes its channel listener once the last class has signalled.
        listeners.toList().forEach {
            it.modelLoaded(
                manager,
                classModel,
                testType,
                project,
                projectModules,
                classUnderTest,
                template,
                methodSignature,
                excludedMethods
            )
        }
    }
}
