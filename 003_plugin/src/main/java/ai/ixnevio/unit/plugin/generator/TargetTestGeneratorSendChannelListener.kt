/*
 * Turns a fixed set of generator callbacks into elements on a coroutine channel. A timed-out or
 * cancelled analysis, a loaded class model and a generation error each send one element, while
 * every other callback does nothing. Each send blocks the thread making the callback, so that
 * thread stays stuck until a receiver takes the element or the channel has buffer room. The class
 * is open, so a subclass can add behaviour to the empty methods, but an override of a sending
 * method that skips super sends nothing.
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
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel

open class TargetTestGeneratorSendChannelListener(
    private val channel: Channel<String>
) : TargetTestGeneratorListener {

    override fun projectWithoutTestModule() {
    }

    override fun projectHasInitializationErrors(errors: InitializationErrors) {
    }

    override fun moreThanOneModuleSelected() {
    }

    override fun started(numberOfFiles: Int) {
    }

    override fun finishErrorAnalyzeClass(testClassName: String, errors: InitializationErrors) {
    }

    override fun finishClassNotTestableAnalyzeClass(testClassName: String,
                                                    sourceClassName: String) {
    }

    override fun finishClassAlreadyExistsAnalyzeClass(testClassName: String,
                                                      sourceClassName: String) {
    }

    override fun finishTimeoutAnalyzingClass(testClassName: String) {
        sendChannel()
    }

    override fun finishCancelAnalyzingClass(className: String) {
        sendChannel()
    }

    /**
     * Ends without a send, as do the error, not-testable and already-exists analysis outcomes
     * above.
     */
    override fun finishNoTestableMethodAnalyzingClass(testClassName: String, sourceClassName: String) {}

    override fun startAnalyzeClass(testClassName: String, sourceClassName: String) {
    }

    override fun finishAnalyzeClass(testClassName: String, classModel: ClassModel) {
    }

    override fun startGenerateTestCode(testClassName: String, sourceClassName: String, inputParameters: TestInputParameters) {
    }

    override fun finishGenerateTestCode(testClassName: String,
                                        testFile: File,
                                        heavyFile: Boolean,
                                        inputParameters: TestInputParameters) {
    }

    override fun finished() {
    }

    override fun initModelLoading(manager: TestGenerationManager) {

    }

    override fun modelLoaded(manager: TestGenerationManager,
                             classModel: ClassModel,
                             testType: TestType,
                             project: Project,
                             projectModules: ModuleInfo,
                             classUnderTest: ClassUnderTest,
                             template: UnitTestLibraryTemplate,
                             referenceMethod: SignatureInfo?,
                             excludedMethods: Set<String>
    ) {
        // Every argument is ignored: one element is sent per model delivered, whatever its class
        // or test type.
        sendChannel()
    }

    override fun finishErrorGenerate(testClassName: String, error: GenerationError) {
        sendChannel()
    }

    // Blocks until an empty signal has been sent to the channel
    private fun sendChannel() {
        // send suspends inside runBlocking until the element is accepted. On a closed channel send
        // throws, and the exception reaches the caller of the listener method. In
        // TargetTestGeneratorModelCallback that stops the later listeners in its list from being
        // notified.
        runBlocking { channel.send("") }
    }
}
