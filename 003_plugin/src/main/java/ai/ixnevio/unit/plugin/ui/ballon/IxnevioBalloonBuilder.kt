/*
 * Shows a dismissable HTML info balloon just above a component, and opens clicked links in the
 * browser.
 */
package ai.ixnevio.unit.plugin.ui.ballon

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.JBColor
import com.intellij.ui.awt.RelativePoint

import java.awt.Point

import javax.swing.JComponent
import javax.swing.event.HyperlinkEvent

/**
 * The main builder for Ixnevio balloons
 */
object IxnevioBalloonBuilder {

    /**
     * Builds an info balloon
     */
    fun info(component: JComponent, message: String) {
        // The builder takes the message, no icon and the theme background. Its listener receives
        // every hyperlink event.
        val builder = JBPopupFactory.getInstance()
                .createHtmlTextBalloonBuilder(message, null, JBColor.background()) {
                    // Only ACTIVATED events (clicks) open a link, so hover events are ignored.
                    if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) {
                        BrowserUtil.browse(it.url)
                    }
                }
                .setFillColor(JBColor.background())
                .setCloseButtonEnabled(true)
                .setAnimationCycle(200)
                .setDialogMode(true)
                .setHideOnClickOutside(true)
                .setHideOnKeyOutside(true)
                .setShadow(true)
                .setHideOnFrameResize(true)
                .setHideOnAction(true)

        val balloon = builder.createBalloon()
        // The point is relative to the component's top-left corner, 8 px right and 5 px up, and
        // the balloon is placed above it.
        balloon.show(RelativePoint(component, Point(8, -5)), Balloon.Position.above)
    }
}
