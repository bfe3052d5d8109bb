/*
 * Supplies the editor for Ixnevio files: accept claims only IxnevioVirtualFile instances, and
 * createEditor then opens each one in an IxnevioEditor. Because the class implements DumbAware, it
 * stays available while indexing runs. FileEditorPolicy.NONE lets this editor sit alongside any
 * other editors the platform offers for the same file.
 */
package ai.ixnevio.unit.plugin.ui.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.impl.DefaultPlatformFileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class IxnevioEditorProvider : DumbAware, DefaultPlatformFileEditorProvider {

    override fun accept(project: Project, file: VirtualFile): Boolean = file is IxnevioVirtualFile

    override fun createEditor(project: Project, file: VirtualFile): FileEditor {
        // accept admits only IxnevioVirtualFile, so this cast holds.
        val ixnevioVirtualFile: IxnevioVirtualFile = file as IxnevioVirtualFile
        return IxnevioEditor(project, ixnevioVirtualFile)
    }

    override fun getEditorTypeId(): String {
        // The id comes from the companion constant, so other code can refer to this editor type
        // without an instance.
        return IXNEVIO_EDITOR_PROVIDER_ID
    }

    override fun getPolicy(): FileEditorPolicy {
        return FileEditorPolicy.NONE
    }

    companion object {

        const val IXNEVIO_EDITOR_PROVIDER_ID = "IxnevioEditor"
    }
}
