/*
 * Shows the quick-start images one under another in a scroll pane, with one row for each screen
 * from 1 to Constants.QUICK_START_SCREENS.
 */
package ai.ixnevio.unit.plugin.ui.welcomeDialog

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.images.IxnevioImages
import ai.ixnevio.unit.plugin.util.Constants
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.ImageIcon
import javax.swing.JComponent

/**
 * The quick-start screens, one under another.
 */
class WelcomeDialog : DialogWrapper(true) {

    /**
     * The title is set before DialogWrapper's init(), which builds the dialog and calls
     * createCenterPanel.
     */
    init {
        title = IxnevioBundle.message("ixnevio_ui_dialog_title")
        init()
    }

    /**
     * With a count of 3, for example, there are three image rows; the 700×460 preferred size
     * bounds the scroll pane, and taller content scrolls.
     */
    override fun createCenterPanel(): JComponent = ScrollPaneFactory.createScrollPane(panel {
        (1..Constants.QUICK_START_SCREENS).forEach { screen ->
            row { icon(ImageIcon(IxnevioImages.quickStart(screen))) }
        }
    }, true).apply { preferredSize = Dimension(700, 460) }
}
