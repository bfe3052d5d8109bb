/*
 * Offers two ways to order paths under test, each pairing a display description with a comparator.
 * DEFAULT delegates to the shared branch-expression comparator on the path models, and PRIORITY
 * compares the input parameters' priority.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub

import ai.ixnevio.core.parser.model.PathComparatorByBranchExpressions
import ai.ixnevio.unit.plugin.ui.testcode.PathBeingTested

import java.util.Comparator

enum class PathSortingOptions(
    override val description: String,
    private val sortComparator: Comparator<PathBeingTested>
) : SortingOptions<PathBeingTested> {
    DEFAULT(
        "Default",
        { o1, o2 ->
            PathComparatorByBranchExpressions.getInstance().compare(o1.pathModel, o2.pathModel)
        }
    ),
    PRIORITY(
        "Priority",
        { o1, o2 ->
            o1.inputParameters.priority.compareTo(o2.inputParameters.priority)
        }
    );

    override fun getComparator(option: SortingOptions<PathBeingTested>): Comparator<PathBeingTested> {
        // The receiver is ignored and the argument is cast, so a non-PathSortingOptions option
        // throws.
        return (option as PathSortingOptions).sortComparator
    }
}
