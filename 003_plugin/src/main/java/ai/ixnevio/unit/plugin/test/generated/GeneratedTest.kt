package ai.ixnevio.unit.plugin.test.generated

import ai.ixnevio.core.settings.IxnevioSettingsProvider
import ai.ixnevio.unit.plugin.util.IxnevioCreateTestUtils

import com.intellij.openapi.project.Project

import java.io.File

import org.apache.commons.lang3.ClassUtils

/**
 * className is fully qualified; "com.a.B" gives package "com.a".
 */
fun getTestDirectory(project: Project, className: String, defaultOutputFolder: String): File {
    val packageName = ClassUtils.getPackageName(className)
    val testDirectory = IxnevioSettingsProvider.getInstance().settings.testDirectory
    // Only the exact default "src/test/java/" uses defaultOutputFolder; any other value, null
    // included, takes the custom path, where null throws.
    return if ("src/test/java/" != testDirectory) {
        IxnevioCreateTestUtils.getCustomTestDirectory(project, testDirectory!!, packageName)
    } else {
        IxnevioCreateTestUtils.selectTargetDirectory(defaultOutputFolder, packageName)
    }
}
