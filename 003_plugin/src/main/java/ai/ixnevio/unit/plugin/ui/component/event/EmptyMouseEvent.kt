/*
 * A mouse event for a component with every numeric field zero.
 */
package ai.ixnevio.unit.plugin.ui.component.event

import java.awt.Component
import java.awt.event.MouseEvent

class EmptyMouseEvent(source: Component)
  : MouseEvent(source, 0, 0, 0, 0, 0, 0, false)
