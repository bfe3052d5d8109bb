/*
 * Keeps a live handle on one class, found by qualified name, and optionally on one of its methods,
 * found by signature. The cached PSI class and method are looked up again whenever they are null
 * or invalid. If that fails, the code falls back to the file's default class or to the first
 * eligible method. A file-change listener reacts to each newer modification stamp: it detects
 * renames, rebuilds the module and file, and tells registered ClassUnderTestChanged listeners and
 * the banner topics. close() releases the listeners and both bus connections.
 */
package ai.ixnevio.unit.plugin.test.source

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.base.FileChangeBus
import ai.ixnevio.unit.plugin.base.FileChangedListener
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.topics.BannerInfo
import ai.ixnevio.unit.plugin.topics.BannerListener
import ai.ixnevio.unit.plugin.topics.ClassRenamedListener
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import ai.ixnevio.unit.plugin.ui.utils.SignatureInfo
import ai.ixnevio.unit.plugin.ui.utils.getDefaultPsiClassForVirtualFile
import ai.ixnevio.unit.plugin.ui.utils.getPsiClass
import ai.ixnevio.unit.plugin.ui.utils.getSignatureInfoFromPsiMethod
import ai.ixnevio.unit.plugin.util.buildModuleAndFile
import ai.ixnevio.unit.plugin.util.isMethodEligibleToBeTested

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.util.messages.MessageBusConnection

class ClassUnderTest(
    private val project: Project,
    private val modulesInfo: ModuleInfo,
    private var referenceClassName: String,
    private var referenceMethodSignature: SignatureInfo?
) : ClassRenamedListener {
    /**
     * Looked up once at construction, inside a read action because it touches PSI. It then stays
     * fixed, so the change listener keeps watching the same file after a rename.
     */
    val virtualFile: VirtualFile = ApplicationManager.getApplication().runReadAction(Computable {
        getReferenceClass().containingFile.virtualFile
    })
    private var referenceClass: PsiClass? = getPsiClass(project, referenceClassName)!!
    private var referenceMethod: PsiMethod? = getPsiMethod(referenceClass!!, referenceMethodSignature)
    /**
     * Stays null until the init block sets it, so classWasModified is false until then.
     */
    private var modifiedTimestamp: Long? = null
    private val fileChangeBus = FileChangeBus(project)
    private val listeners = mutableListOf<ClassUnderTestChanged>()
    private var classRenameConnection: MessageBusConnection =
        ApplicationManager.getApplication().messageBus.connect()
    init {
        classRenameConnection.subscribe(IxnevioTopics.CLASS_RENAMED, this)
        // If IndexNotReadyException escapes, the listener is registered once the project leaves
        // dumb mode.
        try {
            modifiedTimestamp = virtualFile.modificationStamp
            init()
        } catch (e: IndexNotReadyException) {
            DumbService.getInstance(project).runWhenSmart {
                init()
            }
        }
    }

    private fun init() {
        fileChangeBus.addVirtualFileChangeListener(virtualFile, classUnderTestListener())
    }
    private fun classUnderTestListener(): FileChangedListener {
        return object : FileChangedListener {
            override fun fileChanged(file: VirtualFile) {
                // Events whose stamp is not newer than the last one handled are ignored.
                if (classWasModified()) {
                    modifiedTimestamp = virtualFile.modificationStamp
                    if (file.isValid) {
                        // If the file's default class now has another qualified name, this is
                        // treated as a rename. The cached name and class are replaced, and
                        // listeners get (new, old), e.g. (a.B2, a.B).
                        val currentClass = getDefaultPsiClassForVirtualFile(project, virtualFile)!!
                        if (currentClass.qualifiedName != referenceClassName) {
                            val oldReferenceClassName = referenceClassName
                            referenceClassName = currentClass.qualifiedName!!
                            referenceClass = currentClass
                            listeners.forEach {
                                it.classRenamed(referenceClassName, oldReferenceClassName)
                            }
                        }
                        // The first callback clears the banners and queues fileChanged on the EDT
                        // for each listener. The second publishes a "Compilation error" banner for
                        // the class.
                        buildModuleAndFile(project, modulesInfo, file, {
                            val clearPublisher: BannerListener = ApplicationManager.getApplication().messageBus
                                .syncPublisher(IxnevioTopics.CLEAR_TOPIC)
                            clearPublisher.clear()
                            listeners.forEach {
                                ApplicationManager.getApplication().invokeLater { it.fileChanged() }
                            }
                        }) {
                            val error = BannerInfo("${className}", "Compilation error")

                            val errorPublisher = ApplicationManager.getApplication().messageBus
                                .syncPublisher(IxnevioTopics.ERROR_TOPIC)
                            errorPublisher.newError(error)
                        }
                    } else {
                        // An invalid file is treated as deleted: the chosen method is forgotten
                        // and each listener's fileDeleted later runs inside CatchError.
                        clearTestMethod()
                        listeners.forEach { listener ->
                            ApplicationManager.getApplication().invokeLater { CatchError.callWithCatch { listener.fileDeleted() } }
                        }
                    }
                }
            }

        }
    }

    /**
     * When this is false, getTestMethod can still return a fallback method.
     */
    fun hasTestMethod() = referenceMethodSignature != null

    /**
     * refresh() only queues its work, so its check and any warning happen after this method
     * returns.
     */
    fun getTestMethod(): PsiMethod? {
        refresh()
        return getReferenceMethod()
    }

    fun setTestMethod(methodSignature: SignatureInfo) {
        referenceMethodSignature = methodSignature
        referenceMethod = null
    }

    /**
     * The check is strictly greater, so an equal stamp counts as already handled.
     */
    private fun classWasModified() = modifiedTimestamp != null && virtualFile.modificationStamp > modifiedTimestamp!!

    /**
     * This is the JVM binary name, so a nested class reads as Outer$Inner.
     */
    val className: String get() = ApplicationManager.getApplication().runReadAction(Computable {
        ClassUtil.getJVMClassName(getReferenceClass())!!
    })


    fun clearTestMethod() {
        referenceMethodSignature = null
        referenceMethod = null
    }

    fun addChangeListener(listener: ClassUnderTestChanged) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun close() {
        listeners.clear()
        fileChangeBus.disconnect()
        classRenameConnection.disconnect()
    }

    /**
     * Runs later on the EDT. It reloads the file synchronously without recursion. If a signature
     * is set, it checks that the class still declares a method with that signature; if not, the
     * method is cleared and a warning is published.
     */
    fun refresh() {
        ApplicationManager.getApplication().invokeLater {
            try {
                VfsUtil.markDirtyAndRefresh(false, false, false, virtualFile)

                if (virtualFile.isValid && referenceMethodSignature != null) {
                    val containsMethod = ApplicationManager.getApplication().runReadAction(Computable {
                        getReferenceClass().methods.map { getSignatureInfoFromPsiMethod(it) }
                            .any { it == referenceMethodSignature }
                    })

                    if (!containsMethod) {
                        clearTestMethod()
                        val warningPublisher = ApplicationManager.getApplication().messageBus
                            .syncPublisher(IxnevioTopics.WARNING_TOPIC)
                        warningPublisher.newWarning(
                            BannerInfo(
                                className,
                                IxnevioBundle.message("last_method_does_not_exists")
                            )
                        )
                    }
                } else {
                    // Without a signature or a valid file, only the cached method is dropped, so
                    // it is looked up again on next access.
                    referenceMethod = null
                }
            } catch (ex: IndexNotReadyException) {
                DumbService.getInstance(project).smartInvokeLater { refresh() }
            }
        }
    }

    /**
     * Acts only when the cached class already reports the new name. It then stores that name,
     * drops the cached class so it is found again by name, and rebuilds with no-op callbacks.
     */
    override fun classRenamed(oldClassName: String, newClassName: String) {

        if (ApplicationManager.getApplication().runReadAction(Computable {
                getReferenceClass().qualifiedName
            }) == newClassName) {
            referenceClassName = newClassName
            referenceClass = null
            buildModuleAndFile(project, modulesInfo, virtualFile, {}, {})
        }

    }

    /**
     * Searches all scopes by name when the cache is null or stale. If that fails, it takes the
     * file's default class and adopts its name, or throws if the file is invalid.
     */
    private fun getReferenceClass(): PsiClass {
        if (referenceClass == null || !referenceClass!!.isValid) {
            referenceClass = JavaPsiFacade.getInstance(project).findClass(referenceClassName, GlobalSearchScope.allScope(project))
            if (referenceClass == null || !referenceClass!!.isValid) {
                if (!virtualFile.isValid) {
                    throw IllegalStateException("File under test invalid")
                }

                referenceClass = getDefaultPsiClassForVirtualFile(project, virtualFile)
                referenceClassName = referenceClass!!.qualifiedName!!
            }
        }

        return referenceClass!!
    }

    /**
     * Tries the cached method if still valid, then the method matching the stored signature, then
     * the first method accepted by isMethodEligibleToBeTested, whose signature is then stored.
     * With no signature set, that last step picks the method. Returns null only when no method
     * qualifies.
     */
    private fun getReferenceMethod(): PsiMethod? {

        if (referenceMethod == null || !ApplicationManager.getApplication().runReadAction(Computable {
                referenceMethod!!.isValid
        })
        ) {
            val method = getPsiMethod(getReferenceClass(), referenceMethodSignature)
            if (method != null && method.isValid) {
                referenceMethod = method
            } else {
                val methods = ApplicationManager.getApplication().runReadAction(Computable<List<Pair<SignatureInfo, PsiMethod>>> {
                    getReferenceClass().methods
                        .filter { isMethodEligibleToBeTested(it) }
                        .map { getSignatureInfoFromPsiMethod(it) to it }
                })

                if (methods.isNotEmpty()) {
                    referenceMethod = methods.first().second
                    referenceMethodSignature = ApplicationManager.getApplication().runReadAction(Computable {
                        getSignatureInfoFromPsiMethod(referenceMethod!!)
                    })
                } else {
                    return null
                }
            }
        }

        return referenceMethod
    }


    /**
     * A null signature gives null without reading PSI.
     */
    private fun getPsiMethod(
        referenceClass: PsiClass,
        referenceMethod: SignatureInfo?
    ): PsiMethod? {
        return referenceMethod?.let {
            ApplicationManager.getApplication().runReadAction(Computable {
                referenceClass.methods.firstOrNull {
                    getSignatureInfoFromPsiMethod(it) == referenceMethod
                }
            })
        }
    }

}
