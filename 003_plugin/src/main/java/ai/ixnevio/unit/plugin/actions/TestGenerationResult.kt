/*
 * Holds mutable lists that start empty and collect GenerationInfo records by outcome of test
 * generation. Errors are kept separately as GenerationError entries, and callers fill all of them.
 */
package ai.ixnevio.unit.plugin.actions

class TestGenerationResult {
    val filesToBeProcessed: MutableList<GenerationInfo> = ArrayList()
    val filesSkippedClassWithoutMethod: MutableList<GenerationInfo> = ArrayList()
    val classSkippedBecauseItsNotTestable: MutableList<GenerationInfo> = ArrayList()
    val filesWithCompilationErrors: MutableList<GenerationInfo> = ArrayList()
    val generatedTestFiles: MutableList<GenerationInfo> = ArrayList()
    val generatedTestCases: MutableList<GenerationInfo> = ArrayList()
    /**
     * Completed test cases are split three ways, into success, failed and unknown, apart from the
     * incomplete ones.
     */
    val generatedCompletedSuccessTestCases: MutableList<GenerationInfo> = ArrayList()
    val generatedCompletedFailedTestCases: MutableList<GenerationInfo> = ArrayList()
    val generatedCompletedUnknownTestCases: MutableList<GenerationInfo> = ArrayList()
    val generatedIncompleteTestCases: MutableList<GenerationInfo> = ArrayList()
    /**
     * Errors use GenerationError rather than GenerationInfo.
     */
    val errors: MutableList<GenerationError>  = ArrayList()
}
