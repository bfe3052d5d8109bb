/*
 * Builds a panel that shows the platform error icon next to a read-only, transparent HTML pane
 * holding the message, and opens activated links in the browser.
 */
package ai.ixnevio.unit.plugin.error

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.notification.impl.ui.NotificationsUtil

import java.awt.BorderLayout
import java.awt.FlowLayout

import javax.swing.BorderFactory
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent

fun createErrorPanel(message: String): JPanel {
    val dialogPanel = JPanel(BorderLayout())
    // This FlowLayout replaces the BorderLayout passed to the constructor, so the icon and the
    // pane sit side by side, left-aligned, 15 pixels apart.
    dialogPanel.layout = FlowLayout(FlowLayout.LEFT, 15, 0)
    dialogPanel.add(JLabel(AllIcons.General.ErrorDialog))

    val style = NotificationsUtil.getFontStyle()
    val errorsEditorPane = JEditorPane()
    errorsEditorPane.editorKit = JEditorPane.createEditorKitForContentType("text/html")
    errorsEditorPane.contentType = "text/html"
    // The message goes in as raw HTML, so any markup in it, such as anchors, is rendered.
    errorsEditorPane.text = "<span style='$style'>$message</p>"
    errorsEditorPane.isEditable = false
    errorsEditorPane.isOpaque = false
    errorsEditorPane.border = null
    // Only ACTIVATED events open the URL; hover enter and exit events are ignored.
    errorsEditorPane.addHyperlinkListener { e ->
        if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
            BrowserUtil.browse(e.url)
        }
    }
    dialogPanel.add(errorsEditorPane)
    dialogPanel.border = BorderFactory.createEmptyBorder(10, 0, 10, 0)

    return dialogPanel
}
