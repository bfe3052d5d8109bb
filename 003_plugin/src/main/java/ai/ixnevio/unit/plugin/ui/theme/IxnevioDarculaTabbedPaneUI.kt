/*
 * Darcula tabbed pane UI that paints tabs but skips the border around the content area.
 */
package ai.ixnevio.unit.plugin.ui.theme

import com.intellij.ide.ui.laf.darcula.ui.DarculaTabbedPaneUI

import java.awt.Graphics

class IxnevioDarculaTabbedPaneUI : DarculaTabbedPaneUI() {
    override fun paintContentBorder(g: Graphics?, tabPlacement: Int, selectedIndex: Int) {
        // Do nothing
    }
}
