/*
 * Declares the callbacks through which a test generation run reports its progress: project-level
 * checks, a start carrying the file count, per-class analysis and code-generation stages with
 * several finish variants, model loading, and a final finished call.
 * TargetTestGeneratorModelCallback forwards initModelLoading unchanged to a list of these
 * listeners. It also passes modelLoaded on, adding the project, modules, class under test, test
 * type, template, method signature and excluded methods it was built with.
 */
package ai.ixnevio.unit.plugin.generator

import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.unit.plugin.actions.GenerationError
import ai.ixnevio.unit.plugin.error.launcher.InitializationErrors
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.ui.utils.SignatureInfo
import com.intellij.openapi.project.Project
import java.io.File

interface TargetTestGeneratorListener {

    fun projectWithoutTestModule()

    fun projectHasInitializationErrors(errors: InitializationErrors)

    fun moreThanOneModuleSelected()

    fun started(numberOfFiles: Int)

    fun startAnalyzeClass(testClassName: String, sourceClassName: String)

    fun finishErrorAnalyzeClass(testClassName: String, errors: InitializationErrors)

    fun finishClassNotTestableAnalyzeClass(testClassName: String, sourceClassName: String)

    fun finishNoTestableMethodAnalyzingClass(testClassName: String, sourceClassName: String)

    fun finishClassAlreadyExistsAnalyzeClass(testClassName: String, sourceClassName: String)

    fun finishTimeoutAnalyzingClass(testClassName: String)

    /**
     * Unlike the other per-class finish callbacks, this takes a single class name and no source
     * class.
     */
    fun finishCancelAnalyzingClass(className: String)

    fun finishAnalyzeClass(testClassName: String, classModel: ClassModel)

    fun startGenerateTestCode(testClassName: String, sourceClassName: String, inputParameters: TestInputParameters)

    fun finishErrorGenerate(testClassName: String, error: GenerationError)

    fun finishGenerateTestCode(testClassName: String, testFile: File, heavyFile: Boolean, inputParameters: TestInputParameters)

    fun finished()

    fun initModelLoading(manager: TestGenerationManager)

    /**
     * The defaults exist only here, because Kotlin forbids overrides from restating them.
     * Implementations such as TargetTestGeneratorSendChannelListener inherit null and an empty set
     * when a caller omits the last two arguments. TargetTestGeneratorModelCallback always passes
     * all nine.
     */
    fun modelLoaded(manager: TestGenerationManager,
                    classModel: ClassModel,
                    testType: TestType,
                    project: Project,
                    projectModules: ModuleInfo,
                    classUnderTest: ClassUnderTest,
                    template: UnitTestLibraryTemplate,
                    referenceMethod: SignatureInfo? = null,
                    excludedMethods: Set<String> = emptySet())
}
