/*
 * Builds a rule for a path parameter's name field that rejects blank names, names containing a
 * space and names already used by another entry in allPaths.
 */
package ai.ixnevio.unit.plugin.validation.rules

import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

fun pathNameIsValidValidator(allPaths:List<PathInputParameters>, reference:PathInputParameters): (JComponent)->List<String>{
    return {
        val pathname = (it as JBTextField).text
        val pathsWithoutReference = allPaths.toMutableList()
        // Removes the first element equal to reference, so the edited parameter does not clash
        // with its own name.
        pathsWithoutReference.remove(reference)
        val s = when{
            // Blank is tested first, so whitespace-only text reports the empty message rather than
            // the space one.
            pathname.isBlank() -> "Name cannot be empty"
            pathname.contains(" ") -> "Name cannot contains space"
            pathsWithoutReference.any { it.testPathName==pathname } -> "There is another parameter with this name"
            else -> null
        }
        listOfNotNull(s)
    }
}
