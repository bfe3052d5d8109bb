/*
 * Sets up and clears shared core-engine state through CoreFacadeFactory facades. init passes the
 * main module's source paths to the parser's source extractor, and reset frees Z3 memory and
 * clears the parser, class-wrapper and metadata caches.
 */
package ai.ixnevio.unit.plugin.core

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.unit.plugin.modules.ModuleInfo
import com.intellij.openapi.roots.ModuleRootManager

object CoreInitializer {

    fun init(projectModules: ModuleInfo) {
        val module = projectModules.mainModule
        val moduleRootManager = ModuleRootManager.getInstance(module)
        val moduleOrderEnumerator = moduleRootManager.orderEntries()
        // Paths are gathered across all of the module's order entries into one list.
        val paths = moduleOrderEnumerator.sourcePathsList.pathList
        val core = CoreFacadeFactory.getTestGenerationFacade()
        core.initIxnevioParserSourceCodeExtractor(paths)
    }

    fun reset() {
        CoreFacadeFactory.getZ3ContextManagerFacade().resetMemory()
        CoreFacadeFactory.getTestGenerationFacade().clearJavaParserCache()
        CoreFacadeFactory.getCoreCommonFacade().clearClassWrapperCache()
        CoreFacadeFactory.getCoreCommonFacade().clearMetadataExtracted()
    }
}
