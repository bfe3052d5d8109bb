/*
 * Shows a hidden-by-default banner that appears when a warning, error or info message arrives on
 * the application message bus. It is rebuilt from that message with link buttons for its actions
 * and a close button. The init block subscribes this panel to four topics, and each of the three
 * message handlers keeps only messages meant for this panel. It then sets the background colour,
 * rebuilds the contents through load and revalidates. The connection is made without a parent
 * disposable, so it stays open until dispose is called.
 */
package ai.ixnevio.unit.plugin.ui.editor

import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.topics.BannerInfo
import ai.ixnevio.unit.plugin.topics.BannerListener
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.component.button.SPLinkButton
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.MessageBusConnection
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JPanel

class BannerPanel(val referenceClass: String) : JPanel(), BannerListener {

    private val current = this
    private val connection: MessageBusConnection

    init {
        // Stays invisible until the first matching message arrives or after clear.
        isVisible = false

        connection = ApplicationManager.getApplication().messageBus.connect()
        connection.subscribe(IxnevioTopics.WARNING_TOPIC, this)
        connection.subscribe(IxnevioTopics.ERROR_TOPIC, this)
        connection.subscribe(IxnevioTopics.INFO_TOPIC, this)
        connection.subscribe(IxnevioTopics.CLEAR_TOPIC, this)
    }

    private fun load(bannerInfo: BannerInfo) {
        // Clearing first makes each new message replace the previous banner instead of stacking
        // below it.
        removeAll()
        isVisible = true

        layout = BorderLayout()

        val closePanel = JPanel().apply {
            isOpaque = false
        }
        val closeButton = SPIconButton(IxnevioIcons.close(), IxnevioIcons.closeHover())
        closePanel.add(closeButton, BorderLayout.EAST)
        // Closing only hides the panel and leaves the old components in place, because the next
        // message rebuilds them anyway.
        closeButton.addActionListener { isVisible = false }

        val messagePanel = JPanel().apply {
            isOpaque = false
            layout = FlowLayout(FlowLayout.LEFT, 15, 5)
        }
        val message = SPLabel(bannerInfo.message)
        messagePanel.add(message)

        // Each action message is paired with the action at the same index
        for (i in 0 until bannerInfo.actionMessageList.size) {
            // Buttons are created from actionMessageList, so its size sets how many links appear;
            // with two messages and one action, the second link has no paired action.
            val actionButton = SPLinkButton(bannerInfo.actionMessageList[i])
            actionButton.addActionListener {
                CatchError.callWithCatch {
                    // The banner is hidden before the action runs, so it disappears even if the
                    // action fails inside callWithCatch.
                    isVisible = false
                    // getOrNull guards against actionList being shorter than actionMessageList; an
                    // unpaired button only hides the banner.
                    val action = bannerInfo.actionList.getOrNull(i)
                    action?.actionPerformed(it)
                }
            }
            messagePanel.add(actionButton)
        }

        add(messagePanel, BorderLayout.CENTER)
        add(closePanel, BorderLayout.EAST)
    }

    override fun newWarning(source: BannerInfo) {
        // A null referenceClass acts as a broadcast to every banner panel; otherwise only the
        // panel built with the same string reacts.
        if (source.referenceClass == null || source.referenceClass == referenceClass) {
            background = IxnevioColors.warningBackground()
            load(source)
            current.revalidate()
        }
    }

    override fun newInfo(source: BannerInfo) {
        if (source.referenceClass == null || source.referenceClass == referenceClass) {
            background = IxnevioColors.infoBackground()
            load(source)
            current.revalidate()
        }
    }

    override fun newError(source: BannerInfo) {
        if (source.referenceClass == null || source.referenceClass == referenceClass) {
            background = IxnevioColors.errorBackground()
            load(source)
            current.revalidate()
        }
    }

    /**
     * Unlike the message handlers, clear has no referenceClass filter, so it empties every
     * subscribed banner panel.
     */
    override fun clear() {
        removeAll()
        isVisible = false
        current.revalidate()
    }

    fun dispose() {
        connection.disconnect()
    }
}
