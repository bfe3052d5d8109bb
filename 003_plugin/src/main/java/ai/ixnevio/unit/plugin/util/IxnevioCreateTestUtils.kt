/*
 * Picks where generated test files go in an IntelliJ project by mapping a production module to a
 * test module and then choosing one of that module's test source roots. findModuleForTests picks
 * the module. guessBestTestFolderForTestModule or guessBestTestFolderForFile then pick a root
 * path, preferring folders not marked for generated sources and, among those, one whose URL ends
 * in src/test/java. getCustomTestDirectory and selectTargetDirectory join a root with a dotted
 * package name. The object keeps no state, and each call reads the module model afresh.
 */
package ai.ixnevio.unit.plugin.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.SourceFolder
import com.intellij.openapi.roots.TestModuleProperties
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.java.JavaSourceRootType
import java.io.File
import java.util.HashSet
import java.util.function.Predicate

object IxnevioCreateTestUtils {
  /**
   * Suffix that guessBestTestFolder checks against folder URLs to prefer the conventional test
   * root.
   */
  private const val DEFAULT_TEST_JAVA_FOLDER = "src/test/java"

  fun getCustomTestDirectory(
    project: Project,
    customDirectory: String,
    packageName: String?
  ): File {
    val root = getCustomRoot(project, customDirectory)
    // A dotted package becomes nested directories, e.g. "com.acme" gives "com/acme" on Unix; a
    // null package adds no directories.
    val adjustedPackageName = packageName?.replace('.', File.separatorChar) ?: ""
    // When no test source root prefixes customDirectory, the directory is returned as given and
    // the package is not appended.
    return if (root == null) {
      File(customDirectory)
    } else {
      File(root + File.separator + adjustedPackageName)
    }
  }

  fun selectTargetDirectory(outputDir: String, packageName: String?): File {
    val adjustedPackageName = packageName?.replace('.', File.separatorChar) ?: ""
    // Same join without any root lookup: outputDir "out" and package "a.b" give out/a/b on Unix.
    return File(outputDir + File.separator + adjustedPackageName)
  }

  /**
   * Tries three cases in order: a module whose production module is referenceModule; if
   * referenceModule has no test roots, a dependency that has some; otherwise referenceModule
   * itself. Null only when neither it nor any dependency has a test root.
   */
  fun findModuleForTests(project: Project, referenceModule: Module): Module? {
    for (module in ModuleManager.getInstance(project).modules) {
      val properties = TestModuleProperties.getInstance(module)
      if (referenceModule == properties.productionModule) {
        return module
      }
    }

    // no test roots of its own: look among the modules it depends on
    if (computeSuitableTestRootUrls(referenceModule).isEmpty()) {
      val modules = HashSet<Module>()
      ModuleUtilCore.collectModulesDependsOn(referenceModule, modules)
      // Removed so only other modules are candidates, since the reference module already showed no
      // test roots.
      modules.remove(referenceModule)
      val modulesWithTestRoot =
        modules.filter { it -> computeSuitableTestRootUrls(it).isNotEmpty() }
      return if (modulesWithTestRoot.isNotEmpty()) {
        // Prefers a module whose name shares the dotted prefix; the fallback takes the first
        // filtered entry, whose order comes from a HashSet.
        getTestModuleToStoreTestFile(modulesWithTestRoot, referenceModule)
            ?: modulesWithTestRoot[0]
      } else null
    }

    return referenceModule
  }

  private fun getTestModuleToStoreTestFile(
    modulesWithTestRoot: List<Module>,
    referenceModule: Module
  ): Module? {
    // Example: "app.main" gives "app", and candidate "app.test" also gives "app", so it matches;
    // contains also accepts a shorter prefix such as "ap".
    val parentModuleName = getParentString(referenceModule.name)
    return modulesWithTestRoot.firstOrNull {
      val parentModuleString = getParentString(it.name)
      parentModuleString == parentModuleName || parentModuleName.contains(parentModuleString)
    }
  }

  private fun getParentString(moduleName: String): String {
    // find index of the last period in the string
    val lastDotIndex = moduleName.lastIndexOf(".")
    // A name without a dot is its own parent, so "core" matches "core.test".
    if (lastDotIndex == -1) {
      return moduleName
    }

    // now return substring based on the last period
    return moduleName.substring(0, lastDotIndex)
  }

  private fun computeSuitableTestRootUrls(module: Module): List<String> {
    // Only whether this list is empty is used by callers; URLs are turned into file-system paths.
    return IxnevioCreateTestUtils.suitableTestSourceFolders(module).map { it.url }.map {
      VfsUtil.urlToPath(it)
    }
  }

  private fun computeSuitableRootUrls(module: Module): List<String> {
    return IxnevioCreateTestUtils.suitableSourceFolders(module).map { it.url }.map {
      VfsUtil.urlToPath(it)
    }
  }

  /**
   * Returns mainModule's non-generated source roots, or, if it has none, those of the modules it
   * depends on; folders whose directory does not resolve (null file) are dropped.
   */
  fun computeRoots(mainModule: Module): List<VirtualFile> {
    if (computeSuitableRootUrls(mainModule).isNotEmpty()) {
      return suitableSourceFolders(mainModule).mapNotNull { it.file }
    }
    val modules = HashSet<Module>()
    ModuleUtilCore.collectModulesDependsOn(mainModule, modules)
    return modules.flatMap { suitableSourceFolders(it) }.mapNotNull { it.file }
  }

  private fun suitableTestSourceFolders(module: Module): List<SourceFolder> {
    return ModuleRootManager.getInstance(module)
      .contentEntries
      .flatMap { it.getSourceFolders(JavaSourceRootType.TEST_SOURCE) }
  }

  fun suitableSourceFolders(module: Module): List<SourceFolder> {
    // Wrapped in a Predicate so negate() can exclude generated-source roots.
    val forGeneratedSources = Predicate<SourceFolder> { sourceFolder ->
      JavaProjectRootsUtil.isForGeneratedSources(sourceFolder)
    }
    return ModuleRootManager.getInstance(module)
      .contentEntries
      .flatMap { it.getSourceFolders(JavaSourceRootType.SOURCE) }
      .filter { forGeneratedSources.negate().test(it) }
  }

  // first test source root of any module that contains the custom directory
  private fun getCustomRoot(project: Project, customDirectory: String): String? {
    // Uses a plain string prefix test of customDirectory against each root path; the first match
    // in module and content-entry order wins, and the result is null if none match.
    return ModuleManager.getInstance(project)
      .modules
      .flatMap { module: Module ->
        ModuleRootManager.getInstance(
            module,
          )
          .contentEntries
          .flatMap { it.getSourceFolders(JavaSourceRootType.TEST_SOURCE) }
          .filter { sourceFolder ->
            sourceFolder.isTestSource &&
              sourceFolder.file?.path?.let { customDirectory.startsWith(it) } == true
          }
          .map { sourceFolder -> sourceFolder.file?.path }
      }
      .firstOrNull()
  }

  /**
   * Returns null when there are no test folders. If every folder is generated, it chooses among
   * all of them; otherwise it chooses among non-generated folders that resolve to a directory.
   */
  fun guessBestTestFolderForTestModule(testModule: Module): String? {
    val testFolders = suitableTestSourceFolders(testModule)
    if (testFolders.isEmpty()) {
      return null
    }
    val notGeneratedFolders =
      testFolders.filter { !JavaProjectRootsUtil.isForGeneratedSources(it) }
    return if (notGeneratedFolders.isEmpty()) {
      val folder = guessBestTestFolder(testFolders)
      folder?.file?.path
    } else {
      val candidatesFolders = notGeneratedFolders.filter { sourceFolder ->
        sourceFolder.file != null
      }
      val folder = guessBestTestFolder(candidatesFolders)
      folder?.file?.path
    }
  }

  /**
   * Like guessBestTestFolderForTestModule, but picks the root nearest to virtualFile.
   */
  fun guessBestTestFolderForFile(
    project: Project,
    testModule: Module,
    virtualFile: VirtualFile
  ): String? {
    val testFolders = suitableTestSourceFolders(testModule)
    if (testFolders.isEmpty()) {
      return null
    }
    val notGeneratedFolders =
      testFolders.filter { !JavaProjectRootsUtil.isForGeneratedSources(it) }
    return if (notGeneratedFolders.isEmpty()) {
      val folder =
        calculateNearestTestRootToFile(project, testFolders, virtualFile)
      folder?.file?.path
    } else {
      val folder =
        calculateNearestTestRootToFile(project, notGeneratedFolders, virtualFile)
      folder?.file?.path
    }
  }

  /**
   * Walks up from the file's directory while still under the project base path; the first level
   * where some folder path starts with that directory wins. Example: for /p/m/src/main/X.java,
   * /p/m/src/test/java matches at /p/m/src.
   */
  private fun calculateNearestTestRootToFile(
    project: Project,
    testFolders: List<SourceFolder>,
    virtualFile: VirtualFile
  ): SourceFolder? {
    var parent = virtualFile.parent
    val projectBasePath = getProjectBasePath(project)
    while (parent != null && isParentInsideProjectRoot(projectBasePath, parent)) {
      // Copied into a val so the lambda captures a stable, smart-cast non-null value.
      val locParent = parent
      val folders =
        testFolders.filter { sourceFolder ->
          sourceFolder.file?.path?.startsWith(locParent.path) == true
        }
      if (folders.isNotEmpty()) {
        return guessBestTestFolder(folders)
      }
      parent = parent.parent
    }
    // Reached when no ancestor level matched, so the whole list is used.
    return guessBestTestFolder(testFolders)
  }

  private fun isParentInsideProjectRoot(
    basePath: String,
    parent: VirtualFile
  ): Boolean {
    return parent.path.startsWith(basePath)
  }

  /**
   * Returns the first folder ending in src/test/java, else the first folder; null only for an
   * empty list.
   */
  private fun guessBestTestFolder(folders: List<SourceFolder>): SourceFolder? {
    if (folders.isEmpty()) {
      return null
    }
    val folder =
      folders.firstOrNull { folder ->
        folder.url.endsWith(DEFAULT_TEST_JAVA_FOLDER)
      }
    return folder ?: folders.first()
  }
}
