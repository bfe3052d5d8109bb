/*
 * Attaches rule-based validation to a Swing text component or ComboBox, rerunning every rule
 * whenever the document text changes or an item event fires. Each rule returns a list of messages;
 * the lists are concatenated, the first message becomes a HelpTooltip title and the rest a
 * comma-joined description. When a message exists, the outline client property is set to error and
 * validationStatus to false; otherwise both are cleared. Components of other types get no listener
 * and are checked only through revalidate().
 */
package ai.ixnevio.unit.plugin.validation

import com.intellij.ide.HelpTooltip
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.DocumentAdapter
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

class ComponentValidation(val component: JComponent, private val rules:List<(JComponent)-> List<String>>) {

    /**
     * The old tooltip is disposed from the component before a new one is installed.
     */
    private var tooltip: com.intellij.ide.HelpTooltip? = null
    /**
     * Starts true, so a component counts as valid until a rule first fails.
     */
    var validationStatus: Boolean = true
        private set

    init {
        buildValidation()
    }

    private fun buildValidation(){
        when (component) {
            is JTextComponent -> addDocumentListener(component)
            is ComboBox<*> -> component.addItemListener { e -> validateComponent() }
        }
    }

    private fun addDocumentListener(component: JTextComponent) {
        component.document.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                validateComponent()
            }
        })
    }

    private fun validateComponent() {
        val errors = mutableListOf<String>()
        for(rule in rules){
            errors.addAll(rule(component))
        }
        // First error becomes the tooltip title, the rest its description
        val finalErrorsTitle = errors.firstOrNull()
        val finalErrorsDescription = if (errors.size > 1) {
            errors.subList(1, errors.size).joinToString(",")
        } else {
            ""
        }
        // Only the first message decides the outcome, e.g. messages ["", "x"] still clear the
        // error.
        if(finalErrorsTitle.isNullOrEmpty()){
            validationStatus=true
            component.putClientProperty(OUTLINE_PROPERTY, null)
            HelpTooltip.dispose(component)
            tooltip = null
        }else {
            validationStatus = false
            component.putClientProperty(OUTLINE_PROPERTY, OUTLINE_PROPERTY_ERROR)
            HelpTooltip.dispose(component)
            tooltip = HelpTooltip()
            tooltip!!
                .setInitialDelay(100)
                .setLocation(HelpTooltip.Alignment.CURSOR)
                .setTitle(finalErrorsTitle)
                .setDescription(finalErrorsDescription)
                .installOn(component)
        }
        component.revalidate()
    }

    /**
     * Lets callers rerun the rules on demand, such as after a DirtyState change, which fires no
     * listener.
     */
    fun revalidate() {
      validateComponent()
    }
}
