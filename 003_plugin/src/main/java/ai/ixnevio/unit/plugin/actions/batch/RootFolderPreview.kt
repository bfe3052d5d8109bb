package ai.ixnevio.unit.plugin.actions.batch

class RootFolderPreview(
    val folderName: String,  // Relative path of the module's source root from the project root
    val packages: List<PackagePreview>  // List of packages
) {
    /**
     * Sums class names over all packages, counting duplicates. Gives 0 when there are no packages.
     */
    val numberOfClasses: Int get() {
        var count = 0;
        packages.forEach{ path ->
            count+= path.classes.size
        }
        return count
    }

    override fun toString(): String = folderName
}
