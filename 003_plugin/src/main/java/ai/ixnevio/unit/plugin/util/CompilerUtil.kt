/*
 * Formats the ERROR-category messages of a compile as numbered lines joined by newlines, such as
 * "1) Foo.java -> message"; a message without a file shows "null".
 */
package ai.ixnevio.unit.plugin.util

import com.intellij.openapi.compiler.CompileContext
import com.intellij.openapi.compiler.CompilerMessageCategory

object CompilerUtil {

    fun errorMessagesToString(context: CompileContext): String {

        val messages = context.getMessages(CompilerMessageCategory.ERROR)
        return messages.mapIndexed { index, compilerMessage -> "${index + 1}) ${compilerMessage?.virtualFile?.name} -> ${compilerMessage?.message}"
        }.joinToString("\n")
    }
}
