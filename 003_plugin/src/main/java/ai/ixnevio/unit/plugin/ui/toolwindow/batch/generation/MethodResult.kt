/*
 * Run outcome of one method: counts per status plus each case's result.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

class MethodResult(
    val signature: String,
    val numberSuccess: Int,
    val numberFailed: Int,
    val numberSkipped: Int,
    val numberTimeout: Int,
    val cases: List<TestCaseResult>,
)
