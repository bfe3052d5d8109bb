package ai.ixnevio.unit.plugin.ui.welcomeDialog

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.images.IxnevioImages
import ai.ixnevio.unit.plugin.util.Constants
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.panel
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * The quick-start screens, shown one after another: Next moves on, and on the last screen Close
 * ends the tour.
 */
class WelcomeDialog : DialogWrapper(true) {

    private var screen = 1
    private val screenImage = JLabel()

    init {
        title = IxnevioBundle.message("ixnevio_ui_dialog_title")
        showScreen()
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        row { cell(screenImage) }
    }

    override fun doOKAction() {
        if (screen < Constants.QUICK_START_SCREENS) {
            screen++
            showScreen()
        } else {
            super.doOKAction()
        }
    }

    private fun showScreen() {
        screenImage.icon = ImageIcon(IxnevioImages.quickStart(screen))
        setOKButtonText(if (screen < Constants.QUICK_START_SCREENS) "Next" else "Close")
    }
}
