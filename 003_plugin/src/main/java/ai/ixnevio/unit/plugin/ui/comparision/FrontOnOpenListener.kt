/*
 * Brings a window to the front when it first opens.
 */
package ai.ixnevio.unit.plugin.ui.comparision

import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

internal class FrontOnOpenListener : WindowAdapter() {
  override fun windowOpened(e: WindowEvent) {
    e.getWindow().toFront()
  }
}
