/*
 * Shows the resources image in a panel that fills its space and is handed out through
 * IxnevioComponent. The init block builds the content, adds a listener that repaints on resize and
 * records a telemetry visit each time the panel is shown, then subscribes to look-and-feel
 * changes. Each theme change clears the panel, asks IxnevioImages for the image again in a new
 * ImagePanel and revalidates.
 */
package ai.ixnevio.unit.plugin.ui.resources

import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.image.ImagePanel
import ai.ixnevio.unit.plugin.ui.images.IxnevioImages

import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogPanel

import java.awt.BorderLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

class ResourcesPanel : IxnevioComponent {
    private val container = DialogPanel()

    init {
        populate()
        // Added once here, as populate runs again on every look-and-feel change.
        container.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) {
                container.repaint()
            }
            override fun componentShown(e: ComponentEvent?) {
                IxnevioPluginTelemetry.resourcesTabVisited()
            }
        })
        reloadWhenIntellijThemeChanges()
    }

    private fun populate() {
        // Clears earlier children first so a theme reload replaces the image instead of stacking a
        // second one beside it.
        container.removeAll()
        container.layout = BorderLayout()
        container.add(ImagePanel(IxnevioImages.resources()), BorderLayout.CENTER)
    }

    // Rebuilds the panel so the image matches the new look and feel
    private fun reloadWhenIntellijThemeChanges() {
        ApplicationManager.getApplication().messageBus.connect().subscribe(LafManagerListener.TOPIC, LafManagerListener {
            populate()
            revalidate()
        })
    }

    override val component: DialogPanel get() = container

    override fun revalidate() {
        container.revalidate()
    }

    /**
     * Only revalidates the existing layout; the image itself is rebuilt by the theme listener
     * alone.
     */
    override fun repopulate() {
        container.revalidate()
    }
}
