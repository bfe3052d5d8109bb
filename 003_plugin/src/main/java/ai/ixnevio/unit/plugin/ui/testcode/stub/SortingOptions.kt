/*
 * Pairs a display description with a comparator looked up for a given option.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub

import java.util.Comparator

interface SortingOptions<T> {
    fun getComparator(option: SortingOptions<T>): Comparator<T>
    val description: String
}
