/*
 * Builds the editor's main area. It is a tabbed pane with test-code, summary and resources tabs,
 * with a strip of invite, usage and settings buttons laid over its top-right corner in a layered
 * pane. The layered pane has no layout manager, so both children get bounds computed by hand from
 * `referencePanel`, and a resize listener recomputes them. `populate` runs once from `init` and
 * again on `repopulate`. Each run rebuilds every child of `container` and then replaces the
 * previous resize listener.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.settings.IxnevioSettingsConfigurable
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.component.button.Bold
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkIconButton
import ai.ixnevio.unit.plugin.ui.dialog.InviteFriendsDialog
import ai.ixnevio.unit.plugin.ui.dialog.PluginUsageDialog
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.resources.ResourcesPanel
import ai.ixnevio.unit.plugin.ui.summary.SummaryPanel
import ai.ixnevio.unit.plugin.ui.taborder.TabOrder
import ai.ixnevio.unit.plugin.ui.testcode.RootMethodAndPathSelectionPanel
import ai.ixnevio.unit.plugin.ui.theme.IxnevioDarculaTabbedPaneUI
import com.intellij.ide.ui.laf.darcula.ui.DarculaTabbedPaneUI
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Rectangle
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLayeredPane
import javax.swing.JPanel

class MainPanel(
    private val project: Project,
    internal val referencePanel: JPanel,
    private val referenceEditor: EditorEx,
    private val parentDisposable: Disposable,
    private val manager: TestGenerationManager,
) : IxnevioComponent {
    /**
     * The same JPanel instance is kept for the life of this object; `populate` only empties and
     * refills it, so callers holding `component` still see the rebuilt content.
     */
    val container = JPanel()
    /**
     * Replaced with a new instance on every `populate`; `repopulate` then calls `load` on the new
     * one.
     */
    private var rootPanel: RootMethodAndPathSelectionPanel? = null
    /**
     * Remembers the listener this class last added to `referencePanel`, so the next `populate` can
     * remove it before adding a new one.
     */
    private var resizeListener: ComponentAdapter? = null

    init {
        container.name = "Ixnevio Main Panel"
        populate()
    }

    private fun populate() {
        container.layout = BorderLayout()
        container.removeAll()
        val tabs = JBTabbedPane()
        // The UI is swapped only when the Darcula tab UI is active; other look-and-feels keep the
        // tab UI they installed.
        if (tabs.ui is DarculaTabbedPaneUI) {
            tabs.ui = IxnevioDarculaTabbedPaneUI()
        }
        val summaryPanel = SummaryPanel()
        rootPanel = RootMethodAndPathSelectionPanel(project, referenceEditor, parentDisposable, this, manager)
        val resourcesPanel = ResourcesPanel()
        tabs.add("TEST CODE", rootPanel!!.component)
        tabs.add("SUMMARY", summaryPanel.component)
        tabs.add("RESOURCES", resourcesPanel.component)

        // The bounds are set from `referencePanel`'s current size. With a 1000x800 reference, the
        // tabs get 1000x750, since 50px is left off the bottom, and the 300x60 options strip sits
        // at x=700, y=0.
        val layers = JLayeredPane()
        tabs.bounds = Rectangle(0, 0, referencePanel.width, referencePanel.height - 50)
        val extraOptionsPanel = createExtraOptionsPanel()
        val extraOptionsPanelWidth = 300
        val extraOptionsPanelHeight = 60
        extraOptionsPanel.bounds = Rectangle(
            referencePanel.width - extraOptionsPanelWidth, 0,
            extraOptionsPanelWidth, extraOptionsPanelHeight
        )
        layers.add(extraOptionsPanel)
        layers.add(tabs)
        // The options strip goes on DRAG_LAYER and the tabs on DEFAULT_LAYER, so the strip is
        // painted over the tab header rather than beneath it.
        layers.setLayer(extraOptionsPanel, JLayeredPane.DRAG_LAYER, 1000)
        layers.setLayer(tabs, JLayeredPane.DEFAULT_LAYER, 0)

        // Attaches listeners on the tabs that revalidate the overlaid strip.
        addingMouseListenerToFixMacOSIssue(tabs, extraOptionsPanel)

        // Without this removal, each repopulate would leave an older listener resizing tabs that
        // are no longer shown.
        resizeListener?.let { referencePanel.removeComponentListener(it) }
        referencePanel.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) {
                tabs.bounds = Rectangle(
                    0, 0,
                    referencePanel.width,
                    referencePanel.height - 50
                )
                // The strip shows only when the reference is wider than 600px. At 600 it is
                // hidden; at 601 it shows at x=301.
                if (referencePanel.width > 600) {
                    extraOptionsPanel.isVisible = true
                    extraOptionsPanel.bounds = Rectangle(
                        referencePanel.width - extraOptionsPanelWidth, 0,
                        extraOptionsPanelWidth, extraOptionsPanelHeight
                    )
                } else {
                    extraOptionsPanel.isVisible = false
                }
                extraOptionsPanel.revalidate()
            }
        }.also { resizeListener = it })

        container.add(layers, BorderLayout.CENTER)
        TabOrder.apply(container, true)
    }

    /**
     * Enter, exit, mouse-motion and tab-change events on the tabs all trigger a revalidate of the
     * strip.
     */
    private fun addingMouseListenerToFixMacOSIssue(tabs: JBTabbedPane, extraOptionsPanel: JPanel) {
        tabs.addMouseListener(object : MouseAdapter() {
            override fun mouseEntered(e: MouseEvent?) {
                extraOptionsPanel.revalidate()
            }

            override fun mouseExited(e: MouseEvent?) {
                extraOptionsPanel.revalidate()
            }

            override fun mouseMoved(e: MouseEvent?) {
                extraOptionsPanel.revalidate()
            }

            override fun mouseDragged(e: MouseEvent?) {
                extraOptionsPanel.revalidate()
            }
        })
        tabs.addChangeListener {
            extraOptionsPanel.revalidate()
        }
        tabs.addMouseMotionListener(object : MouseMotionAdapter() {
            override fun mouseMoved(e: MouseEvent?) {
                extraOptionsPanel.revalidate()
            }
        })
    }

    private fun createExtraOptionsPanel(): JPanel {
        return panel {
            row {
                cell(createIconsOptionsPanel()).align(AlignX.RIGHT)
            }.resizableRow()
        }.apply {
            // The 15px right padding keeps the buttons off the panel's right edge.
            border = BorderFactory.createEmptyBorder(0, 0, 0, 15)
        }
    }

    private fun createIconsOptionsPanel(): JPanel {
        val iconsOptions = JPanel()
        iconsOptions.border = BorderFactory.createEmptyBorder(0, 0, 0, 0)
        val inviteFriendsButton = SPLinkIconButton(
            IxnevioIcons.plus(),
            "Invite Friends",
            Bold.REGULAR
        )
        inviteFriendsButton.preferredSize = Dimension(120, 30)
        // Right-aligned with no gaps. The spacing between buttons comes from the 12px left border
        // set on the usage and settings buttons.
        iconsOptions.layout = (FlowLayout(FlowLayout.RIGHT, 0, 0))
        iconsOptions.add(inviteFriendsButton)
        // Telemetry is recorded before the modal dialog opens; the dialog's result is ignored.
        inviteFriendsButton.addActionListener {
            val dialog = InviteFriendsDialog()
            IxnevioPluginTelemetry.inviteFriendsTabVisited()
            dialog.showAndGet()
        }
        val buttonDimension = Dimension(25, 16)
        val usageButton = SPIconButton(
            IxnevioIcons.usage(),
            IxnevioIcons.usageHover()
        )
        usageButton.preferredSize = buttonDimension
        usageButton.border = BorderFactory.createEmptyBorder(0, 12, 0, 0)
        usageButton.addActionListener {
            val dialog = PluginUsageDialog()
            dialog.showAndGet()
        }
        val settingsButton = SPIconButton(
            IxnevioIcons.settings(),
            IxnevioIcons.settingsHover()
        )
        settingsButton.preferredSize = buttonDimension
        settingsButton.border = BorderFactory.createEmptyBorder(0, 12, 0, 0)
        // Records telemetry, then opens this plugin's settings page for the current project.
        settingsButton.addActionListener {
            IxnevioPluginTelemetry.settingsTabVisited()
            ShowSettingsUtil.getInstance()
                .editConfigurable(project, IxnevioSettingsConfigurable.getInstance(project))
        }
        iconsOptions.add(usageButton)
        iconsOptions.add(settingsButton)
        return iconsOptions
    }

    /**
     * Always the same `container`, even after repopulate.
     */
    override val component: JComponent get() {
        return container
    }

    override fun revalidate() {
        container.revalidate()
    }

    /**
     * `load` must follow `populate`, because `populate` replaces `rootPanel` with a fresh
     * instance.
     */
    override fun repopulate() {
        populate()
        rootPanel?.load()
    }
}
