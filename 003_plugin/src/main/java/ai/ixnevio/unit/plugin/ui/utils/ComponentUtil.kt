/*
 * Pins one dimension of a Swing component by writing the same value into both its preferred and
 * minimum size; the other dimension keeps the value read from the component.
 */
package ai.ixnevio.unit.plugin.ui.utils

import java.awt.Dimension
import javax.swing.JComponent

class ComponentUtil {
    companion object{
        fun setHeight(component: JComponent, height: Int){
            val preferredSize = component.preferredSize
            preferredSize.height = height
            // The Dimension is assigned back through the setter so the component stores the
            // changed size.
            component.preferredSize = preferredSize

            val minimumSize = component.minimumSize
            minimumSize.height  = height
            component.minimumSize = minimumSize
        }

        fun setWidth(component: JComponent, width: Int) {
            val preferredSize = component.preferredSize
            preferredSize.width = width
            component.preferredSize = preferredSize

            val minimumSize = component.minimumSize
            minimumSize.width = width
            component.minimumSize = minimumSize
        }
    }
}
