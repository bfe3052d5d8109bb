/*
 * JLabel subtype with no additions, extended by the clickable and colour-coded status labels.
 */
package ai.ixnevio.unit.plugin.ui.component.label

import javax.swing.JLabel

open class SPLabel(text: String) : JLabel(text)
