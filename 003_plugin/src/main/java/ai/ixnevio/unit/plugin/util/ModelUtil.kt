/*
 * Looks up a path in a class model by method signature and path id, throwing when either lookup
 * fails.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.core.parser.model.Path

internal object ModelUtil {
    fun findPathById(classModel: ClassModel, methodSignature: String, pathId: String): Path? {
        val method = classModel.methods.find { it.info.signature == methodSignature }

        if(method == null) {
            throw IllegalArgumentException("Method $methodSignature not found")
        }

        // first throws when no path id matches.
        return method.paths.first { it.id == pathId }
    }
}
