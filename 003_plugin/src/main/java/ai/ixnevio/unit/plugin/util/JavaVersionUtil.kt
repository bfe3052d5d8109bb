/*
 * Reads the Java language level of the file that holds a class under test and returns its feature
 * number.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.unit.plugin.test.source.ClassUnderTest
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.util.PsiUtil
import io.netty.util.internal.MacAddressUtil
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val log: Logger = LoggerFactory.getLogger(MacAddressUtil::class.java)

internal fun getJavaVersion(project: Project, classUnderTest: ClassUnderTest): Int {
    // Reading PSI needs read access, which the read action supplies on any thread.
    return ApplicationManager.getApplication().runReadAction(Computable<Int> {
        val psiFile = PsiUtil.getPsiFile(project, classUnderTest.virtualFile)
        val file = psiFile as PsiJavaFile
        // Example: language level 17 yields 17.
        file.languageLevel.toJavaVersion().feature
    })
}
