/*
 * Bundles a class's full name info with its new ClassModel, an optional old one, and a creation
 * time in seconds.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.unit.plugin.models.FullQualifiedClassNameInfo

data class ModelInitializedData(
    val className: FullQualifiedClassNameInfo,
    val newClassModel: ClassModel,
    val oldClassModel: ClassModel?,
    val modelCreationTimeInSeconds: Long
)
