/*
 * Wraps an opened source file in an in-memory, non-writable file that the Ixnevio editor opens.
 * The file carries the project, the original file's document and the optional module info, class
 * under test and template. The secondary constructor builds an error variant in which those three
 * are null and the exception is stored, which hasError then reports. On creation, the file
 * registers a listener with a new FileChangeBus. When the original file changes and its name no
 * longer matches, this file renames itself to follow.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate
import ai.ixnevio.unit.plugin.base.FileChangeBus
import ai.ixnevio.unit.plugin.base.FileChangedListener
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import ai.ixnevio.unit.plugin.test.source.ClassUnderTest

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

class IxnevioVirtualFile(
    val project: Project,
    val originalVirtualFile: VirtualFile,
    val document: Document,
    val modulesInfo: ModuleInfo?,
    val classUnderTest: ClassUnderTest?,
    val template: UnitTestLibraryTemplate?
) : LightVirtualFile(originalVirtualFile.name, IxnevioFileType.INSTANCE, "") {

    /**
     * Lets the anonymous listener below refer to this file explicitly.
     */
    val current: IxnevioVirtualFile = this

    var exception: Exception? = null

    constructor (project: Project, originalVirtualFile: VirtualFile, document: Document, exception: Exception) : this(project, originalVirtualFile, document, null, null, null) {
        this.exception = exception
    }

    fun hasError(): Boolean = exception != null

    init {
        isWritable = false
        val fileChangeBus = FileChangeBus(project)
        // Keeps this file's name in sync with the original file when it changes
        fileChangeBus.addVirtualFileChangeListener(
            originalVirtualFile,
            object : FileChangedListener {
                override fun fileChanged(file: VirtualFile) {
                    // Changes that keep the same name leave this file untouched.
                    if (originalVirtualFile.name != current.getName()) {
                        // Writability is lifted only around the rename and restored right after,
                        // so the file stays non-writable otherwise.
                        current.isWritable = true
                        current.rename(current, originalVirtualFile.name)
                        current.isWritable = false
                    }
                }
            }
        )
    }

    override fun toString(): String {
        return "Ixnevio virtual file (" + super.toString() + ")"
    }
}
