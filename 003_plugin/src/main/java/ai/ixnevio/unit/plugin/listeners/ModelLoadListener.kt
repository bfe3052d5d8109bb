/*
 * Two-step callback for class model loading: a start notice, then the loaded ClassModel.
 */
package ai.ixnevio.unit.plugin.listeners

import ai.ixnevio.core.parser.model.ClassModel
import ai.ixnevio.unit.plugin.managers.TestGenerationManager

interface ModelLoadListener {
    fun initModelLoading(manager: TestGenerationManager)
    fun modelLoaded(manager: TestGenerationManager, classModel: ClassModel)
}
