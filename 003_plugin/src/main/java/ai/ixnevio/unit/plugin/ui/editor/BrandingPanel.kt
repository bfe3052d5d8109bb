/*
 * Draws a thin header strip in the tool-window header colour and refreshes it whenever the IDE
 * look-and-feel changes. The theme subscription is opened in init, dropped in removeNotify and
 * reopened in addNotify. A null themeConnection marks that no subscription is open.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.MessageBusConnection
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.JPanel

class BrandingPanel : JPanel() {

    private var themeConnection: MessageBusConnection? = null

    init {
        populate()
        reloadWhenIntellijThemeChanges()
    }

    private fun populate() {
        removeAll()
        background = IxnevioColors.toolWindowHeaderActive()
        preferredSize = Dimension(100, 15)
        layout = FlowLayout(FlowLayout.LEFT)
    }

    override fun addNotify() {
        super.addNotify()
        // The first addNotify after init finds the connection already open and skips, so only a
        // re-added panel resubscribes.
        if (themeConnection == null) {
            populate()
            reloadWhenIntellijThemeChanges()
        }
    }

    override fun removeNotify() {
        themeConnection?.disconnect()
        themeConnection = null
        super.removeNotify()
    }

    private fun reloadWhenIntellijThemeChanges() {
        val connection = ApplicationManager.getApplication().run {
            messageBus.connect()
        }
        themeConnection = connection
        connection.subscribe(LafManagerListener.TOPIC, LafManagerListener {
            // The header colour is read again, so the strip takes the value for the new theme.
            populate()
            revalidate()
        })
    }
}
