package ai.ixnevio.unit.plugin.error.runtime

import javax.swing.AbstractButton
import javax.swing.JTabbedPane
import javax.swing.event.ChangeListener

/**
 * AbstractButton covers both the JButton and JCheckBox calls from IxnevioErrorHandler. A
 * WrapperListener is left as is.
 */
fun wrapChangeListener(component: AbstractButton, listener: ChangeListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperChangeListener(listener)
    component.removeChangeListener(listener)
    component.addChangeListener(wrapper)
}

/**
 * Takes JTabbedPane so the JBTabbedPane call resolves here.
 */
fun wrapChangeListener(component: JTabbedPane, listener: ChangeListener) {
    if (listener is WrapperListener) {
        return
    }
    val wrapper = WrapperChangeListener(listener)
    component.removeChangeListener(listener)
    component.addChangeListener(wrapper)
}
