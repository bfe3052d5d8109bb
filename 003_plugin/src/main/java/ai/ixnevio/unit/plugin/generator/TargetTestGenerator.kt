/*
 * Runs test generation for a list of targets one class at a time, blocking until each class
 * finishes. generateForTargets validates the project, expands each target into its classes and
 * rejects selections that span several modules. It then calls processClass for each class, which
 * resolves names and an optional target method under read actions, validates the class and starts
 * a TestGenerationManager. Completion reaches this thread through a rendezvous channel that is
 * handed to a listener on the shared listener list. Listeners added through addListener see
 * progress events, and cancel() sets a flag and stops the running manager's jobs.
 */
package ai.ixnevio.unit.plugin.generator

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.common.util.TestClassUtil
import ai.ixnevio.core.enums.TestType
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.unit.plugin.core.CoreInitializer
import ai.ixnevio.unit.plugin.data.TargetGenerationConfig
import ai.ixnevio.unit.plugin.generator.target.Target
import ai.ixnevio.unit.plugin.generator.target.TargetClassesExtractor
import ai.ixnevio.unit.plugin.generator.target.TargetMethod
import ai.ixnevio.unit.plugin.generator.validation.ClassValidation
import ai.ixnevio.unit.plugin.generator.validation.ProjectValidation
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.modules.ModulesUtil
import ai.ixnevio.unit.plugin.services.ModulesLibrariesService
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import ai.ixnevio.unit.plugin.ui.utils.SignatureUtil
import ai.ixnevio.unit.plugin.ui.utils.getSignatureInfoFromPsiMethod
import ai.ixnevio.unit.plugin.util.callWhenIntellijStopProcessing
import ai.ixnevio.unit.plugin.util.hasTestAlreadyGenerated
import ai.ixnevio.unit.plugin.util.holdProcessingIfIntellijIsIndexing

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel

import org.slf4j.LoggerFactory

class TargetTestGenerator(
    val project: Project,
    private val config: TargetGenerationConfig,
) {

    private val log = LoggerFactory.getLogger(TargetTestGenerator::class.java)

    /**
     * Shared with validation, the error notifier, the model callback and processClass. A listener
     * must be added before generateForTargets runs to hear validation and start events.
     */
    private val listeners = mutableListOf<TargetTestGeneratorListener>()

    /**
     * Set by cancel(), possibly from another thread, and read once per class just before
     * generation. Classes after a cancel are still analyzed and validated, but they return before
     * a manager is created.
     */
    @Volatile
    private var canceled = false

    /**
     * Has no buffer, so receive() in processClass suspends until something sends on it. The
     * listener built around this channel in generateForTargets is that sender.
     */
    private val channel = Channel<String>()

    /**
     * Modules of the previous target, compared by equality so that CoreInitializer.init runs only
     * when a target maps to different modules.
     */
    private var lastProjectModules: ModuleInfo? = null

    /**
     * Non-null only while a class's generation is in flight, so cancel() can reach its jobs.
     */
    @Volatile
    private var currentManager: TestGenerationManager? = null

    /**
     * Returns early, before any started event, when project validation fails or the targets span
     * more than one module.
     */
    fun generateForTargets(targets: List<Target>, testType: TestType = TestType.UNIT_TEST) {
        log.info("Running tests for targets $targets")
        (CoreFacadeFactory.getTestGenerationFacade()).clearJavaParserCache()
        log.info("Validating project ${project.name}")
        val validProject = callWhenIntellijStopProcessing(project) {
            val projectValidation = ProjectValidation(project, config.type, targets, listeners)
            return@callWhenIntellijStopProcessing projectValidation.isValid()
        }

        if (!validProject) {
            return
        }

        val extractor = TargetClassesExtractor()
        // Classes are extracted for every target before the module check runs, so a rejected
        // multi-module selection still pays for extraction.
        val classesToBeGeneratedGroupByTarget = targets.associateWith { target ->
            extractor.getClassesBasedOnTarget(project, target)
        }

        // For now only accept target for 1 module at the time.
        val targetsByModule = targets.groupBy { it.module }
        // Two targets in module A form one group and continue; one target in A and one in B form
        // two groups and stop here.
        if (targetsByModule.size > 1) {
            listeners.forEach { it.moreThanOneModuleSelected() }
            return
        }

        val errorNotifier = TargetTestGeneratorErrorNotifier(
            project,
            testType,
            classesToBeGeneratedGroupByTarget,
            listeners
        )
        val sendChannelListener = TargetTestGeneratorSendChannelListener(channel)
        // Added only after validation passes and removed after the loop, so repeated calls do not
        // stack several channel listeners.
        listeners.add(sendChannelListener)
        // Reports the total class count; for example, targets with 3 and 2 classes announce 5.
        listeners.forEach {
            it.started(
                getNumberOfClasses(
                    classesToBeGeneratedGroupByTarget
                )
            )
        }

        classesToBeGeneratedGroupByTarget.forEach { (target, classesToBeProcessed) ->
            if (project.isDisposed) {
                // This return leaves generateForTargets itself, so a disposed project ends the
                // whole run rather than only this target.
                return
            }
            val projectModules = ModulesUtil.getTestModuleForModule(project, target.module)
            val template = getTemplateLibrary(project, projectModules)
            // If there are many targets spanned on different modules we can reinitialize core only if the module is different from the last time
            if (lastProjectModules == null || lastProjectModules != projectModules) {
                lastProjectModules = projectModules
                CoreInitializer.init(projectModules)
            }
            classesToBeProcessed.forEach { psiSourceClass ->
                processClass(project, projectModules, testType, psiSourceClass, template, target, errorNotifier)
            }
        }
        //clear listeners once module execution is done
        listeners.remove(sendChannelListener)
    }

    private fun processClass(
        project: Project,
        projectModules: ModuleInfo,
        testType: TestType,
        psiSourceClass: PsiClass,
        template: UnitTestLibraryTemplate,
        target: Target,
        errorNotifier: TargetTestGeneratorErrorNotifier
    ) {
        // Waits out indexing first, so the PSI lookups below run against finished indexes.
        holdProcessingIfIntellijIsIndexing(project)
        // PSI must be read inside a read action. The !! throws for classes without a qualified
        // name, such as anonymous or local classes.
        val sourceClassName = ApplicationManager.getApplication().runReadAction(Computable { psiSourceClass.qualifiedName!! })
        val classUnderTest = callWhenIntellijStopProcessing(project) {
            ClassUnderTest(project, projectModules, sourceClassName, null)
        }

        val testClassName = TestClassUtil.getTestClassFromTemplateSuffix(template, classUnderTest.className)

        // Iterates a copy, so a listener that edits the list during its callback cannot trigger a
        // ConcurrentModificationException.
        listeners.toList().forEach { it.startAnalyzeClass(testClassName, sourceClassName) }

        // in case of many classes per module, we can skip classes that already have tests
        if (config.ignoreGeneratedClasses
            && hasTestAlreadyGenerated(projectModules, psiSourceClass)
        ) {
            listeners.toList().forEach { it.finishClassAlreadyExistsAnalyzeClass(testClassName, classUnderTest.className) }
            log.info("Skipping class ${classUnderTest.className} - Test class previously generated")
            return
        }

        log.info("Processing class $sourceClassName")

        val isClassValid = callWhenIntellijStopProcessing(project) {
            val classValidation = ClassValidation(listeners, testClassName, psiSourceClass)
            return@callWhenIntellijStopProcessing classValidation.isValid()
        }

        // An invalid class is dropped here without a finish event from this method;
        // ClassValidation was given the listeners.
        if (!isClassValid) {
            return
        }

        // For a TargetMethod the target is resolved to its signature info. Any other target yields
        // null, which the callback receives as no specific method.
        val method = when (target) {
            is TargetMethod -> {
                // Find the class method whose signature matches the target method
                val referenceMethod = ApplicationManager.getApplication().runReadAction(Computable {
                    // The first match wins. If nothing matches, the !! below throws.
                    psiSourceClass.methods.firstOrNull { method ->
                        SignatureUtil.generateSignatureFromPsiMethod(method) == target.targetMethod
                    }
                })
                ApplicationManager.getApplication().runReadAction(Computable {
                    getSignatureInfoFromPsiMethod(referenceMethod!!)
                })
            }
            else -> null
        }

        val targetTestGeneratorModelCallback = TargetTestGeneratorModelCallback(
            project,
            projectModules,
            classUnderTest,
            testType,
            template,
            method, config.excludedMethods,
            listeners
        )

        // Unlike getTemplateLibrary, this call passes true as the second argument, and its
        // template is the one the manager uses.
        val libraries = callWhenIntellijStopProcessing(project) {
            ModulesLibrariesService.getInstance(project).getLibraries(projectModules.mainModule, true, config.type)
        }

        // This is the only point where the cancel flag stops work.
        if (canceled) return

        // runBlocking holds this thread until the channel delivers, so classes are generated
        // strictly one after another.
        runBlocking {
            log.info("Starting test generation for class $sourceClassName")
            currentManager = TestGenerationManager(
                project,
                classUnderTest,
                libraries.template!!,
                false,
                true,
                errorNotifier,
                targetTestGeneratorModelCallback,
            )

            // Generation runs asynchronously; wait until it signals completion on the channel
            channel.receive()
            log.info("Finishing test generation for class $sourceClassName")

            // Teardown runs in order: close and detach the manager, and drop the reference so
            // cancel() no longer targets it. Then core is reset and the parser cache cleared
            // before the next class.
            currentManager!!.close()
            currentManager!!.clearListeners()
            currentManager = null
            CoreInitializer.reset()
            CoreFacadeFactory.getTestGenerationFacade().clearJavaParserCache()
        }
    }

    /**
     * Sums the list sizes without removing duplicates, so a class reached by two targets counts
     * twice.
     */
    private fun getNumberOfClasses(
        classesToBeGeneratedGroupByTarget: Map<Target, List<PsiClass>>
    ) =
        classesToBeGeneratedGroupByTarget.values.flatten().size

    private fun getTemplateLibrary(
        project: Project, projectModules: ModuleInfo
    ): UnitTestLibraryTemplate {

        val modulesSettingsService = ModulesLibrariesService.getInstance(project)
        val moduleLibraries = callWhenIntellijStopProcessing(project) {
            modulesSettingsService.getLibraries(projectModules.mainModule, false, config.type)
        }
        // Throws if the module's libraries have no template.
        return moduleLibraries.template!!

    }

    fun addListener(listener: TargetTestGeneratorListener) {
        listeners.add(listener)
    }

    /**
     * Sets the flag checked before each class's generation and cancels the jobs of the class
     * currently running, if there is one.
     */
    fun cancel() {
        canceled = true
        currentManager?.cancelJobs()
    }
}
