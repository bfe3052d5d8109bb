/*
 * Declares the file type that every IxnevioVirtualFile carries: binary, read-only, with no default
 * extension and with the 16-pixel Ixnevio icon.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons

import com.intellij.openapi.fileTypes.FileType

import javax.swing.Icon

class IxnevioFileType : FileType {

    override fun getName(): String {
        return "Ixnevio"
    }

    override fun getDescription(): String {
        return "Ixnevio test generation"
    }

    override fun getDefaultExtension(): String {
        // The type is set directly by IxnevioVirtualFile's constructor, not matched by extension.
        return ""
    }

    override fun getIcon(): Icon {
        return IxnevioIcons.ixnevioDefault16()
    }

    /**
     * Binary and read-only, so the platform offers no text editing; IxnevioEditor shows the
     * content.
     */
    override fun isBinary(): Boolean {
        return true
    }

    override fun isReadOnly(): Boolean {
        return true
    }

    companion object {
        /**
         * IxnevioVirtualFile passes this shared instance to LightVirtualFile.
         */
        val INSTANCE: IxnevioFileType = IxnevioFileType()
    }
}
