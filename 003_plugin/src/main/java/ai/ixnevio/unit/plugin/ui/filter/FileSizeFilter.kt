/*
 * Swing file-chooser filter that admits files under a byte limit and shows that limit in
 * megabytes.
 */
package ai.ixnevio.unit.plugin.ui.filter

import java.io.File

import javax.swing.filechooser.FileFilter

class FileSizeFilter(private val maxSize: Long) : FileFilter() {
    override fun accept(f: File?): Boolean {
        f?.let {
            return f.length() < maxSize
        }
        return true
    }

    override fun getDescription(): String {
        // Integer division rounds down, so a 5,000,000-byte limit shows as 4 MB.
        val size = maxSize / (1048576)
        return "Max allowed file size is : $size MB"
    }
}
