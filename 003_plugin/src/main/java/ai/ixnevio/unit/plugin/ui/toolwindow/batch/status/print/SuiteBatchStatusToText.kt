/*
 * Builds a plain-text report of a batch test-generation run from one SuiteBatchStatus. get()
 * appends file-level counts, then test-case counts and percentages, then sorted name lists per
 * outcome into one StringBuffer, with lineSeparator lines between sections. It hands list sections
 * to detailsTests and ratios to percentage. The class holds only the suite, so each get() call
 * builds a fresh report from the suite's current values.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.print

import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class SuiteBatchStatusToText(
    val suite: SuiteBatchStatus
) {

    fun get(): String {
        // The outcome lists are read once here and reused in the detail sections at the end.
        val testCasesPassed = suite.testsCasesPassed()
        val testCasesSkipped = suite.testsCasesSkipped()
        val testCasesFailed = suite.testsCasesFailed()
        val testsCasesWithTodoAndSkipped = suite.testsCasesWithTodoAndSkipped()
        val testsCasesWithTodoAndSuccess = suite.testsCasesWithTodoAndSuccess()
        val testsCasesWithTodoAndFail = suite.testsCasesWithTodoAndFail()
        val notClassifiedTestCases = suite.testsCasesNotClassified()


        val buffer = StringBuffer()
        buffer.append("${lineSeparator}\n")
        buffer.append("Number of test files: ${suite.totalNumberOfFiles}\n")
        // File counts are the sizes of the same lists that are printed in full further down.
        buffer.append("Number of test files with generation error: " + suite.testsWithError().size + "\n")
        buffer.append("Number of test files with compilation error: " + suite.testsCompilationError().size + "\n")
        buffer.append(
            "Percentage of test files with compilation error: " +
                    percentage(suite.testsCompilationError().size, suite.totalNumberOfFiles!!) + "%\n"
        )
        buffer.append("$lineSeparator\n")
        buffer.append("Number of test cases created: ${suite.numberTestCasesCreated}\n")
        buffer.append("Number of test cases success: ${suite.numberTestExecutionSuccess}\n")
        buffer.append("Number of test cases failed: ${suite.numberTestExecutionFailed}\n")
        buffer.append("Number of test cases disabled: ${suite.numberTestExecutionSkipped}\n")
        buffer.append("Number of test cases created: ${suite.numberTestCasesCreated}\n")
        buffer.append("Number of tries to use LLM: ${suite.numberOfLLMUsages}\n")
        buffer.append("Number of test solved using LLM: ${suite.numberTestCasesSolvedByLLM}\n")
        buffer.append("Number of test cases with TODO and Disabled: ${suite.numberTestCasesWithTodoAndSkipped}\n")
        buffer.append("Number of test cases with TODO and Success: ${suite.numberTestCasesWithTodoAndSuccess}\n")
        buffer.append("Number of test cases with TODO and Fail: ${suite.numberTestCasesWithTodoAndFailed}\n")
        // These three ratios share numberTestCasesCreated as the denominator, so when it is zero
        // each one prints "0".
        buffer.append(
            "Percentage of test success: " +
                    percentage(suite.numberTestExecutionSuccess, suite.numberTestCasesCreated) + "%\n"
        )
        buffer.append(
            "Percentage of test failed: " +
                    percentage(suite.numberTestExecutionFailed, suite.numberTestCasesCreated) + "%\n"
        )
        buffer.append(
            "Percentage of test disabled: " +
                    percentage(suite.numberTestExecutionSkipped, suite.numberTestCasesCreated) + "%\n"
        )
        buffer.append("$lineSeparator\n")
        // Each section below is written only if its list is non-empty, so an empty run ends after
        // the summary blocks.
        detailsTests("Test files with generation error", suite.testsWithError(), buffer)
        detailsTests("Test files with compilation error", suite.testsCompilationError(), buffer)
        detailsTests("Test cases failed", testCasesFailed, buffer)
        detailsTests("Test cases skipped", testCasesSkipped, buffer)
        detailsTests("Test cases success", testCasesPassed, buffer)
        detailsTests("Test cases with TODO and Disabled", testsCasesWithTodoAndSkipped, buffer)
        detailsTests("Test cases with TODO and Success", testsCasesWithTodoAndSuccess, buffer)
        detailsTests("Test cases with TODO and Fail", testsCasesWithTodoAndFail, buffer)
        detailsTests("Test cases without final result", notClassifiedTestCases, buffer)
        return buffer.toString()
    }

    /**
     * Writes a header, a blank line, one entry per line in natural string order, and a closing
     * separator; an empty list writes nothing.
     */
    private fun detailsTests(
        message: String,
        tests: List<String>,
        buffer: StringBuffer
    ) {
        val sorted = tests.sorted()
        if (tests.isNotEmpty()) {
            buffer.append("${message} \n")
            buffer.append("\n")
            sorted.forEach { testFile ->
                buffer.append("$testFile\n")
            }
            buffer.append("$lineSeparator\n")
        }
    }

    /**
     * Returns number/total as a percentage with at most two decimals, truncated rather than
     * rounded, with trailing zeros dropped and a dot as the separator.
     */
    private fun percentage(
        number: Int,
        total: Int
    ): String {
        val symbols = DecimalFormatSymbols(Locale.US)
        val df = DecimalFormat("#.##", symbols)
        df.roundingMode = RoundingMode.DOWN
        // Example: 2 of 3 gives 66.666… which prints as "66.66"; 1 of 4 gives 25.0 which prints as
        // "25". A zero total returns "0" instead of dividing by zero.
        return if (total == 0) "0" else df.format((number.toDouble() / total.toDouble()) * 100)
    }
}
