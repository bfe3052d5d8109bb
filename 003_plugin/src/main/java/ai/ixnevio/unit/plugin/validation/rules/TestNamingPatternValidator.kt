/*
 * Builds a rule that fails when the text field's pattern lacks any required field as a substring,
 * listing all of them in one message.
 */
package ai.ixnevio.unit.plugin.validation.rules

import javax.swing.JComponent
import javax.swing.JTextField

fun testNamingPatternValidator(requiredFields: Array<String>): (JComponent)->List<String>{
    return {
        val pattern = (it as JTextField).text
        var isInvalid = false
        // Every field is checked; an empty requiredFields array always passes.
        for(field in requiredFields){
            if(!pattern.contains(field)){
                isInvalid = true
            }
        }
        listOfNotNull(if(isInvalid) "Input requires ${requiredFields.joinToString(",")}. Uncheck override to revert to default" else null)
    }
}
