/*
 * Checks for a newer version of this plugin through the platform's standalone update checker and,
 * when one is found, shows a suggestion notification offering to install it. The companion's
 * plugin id, property name, update notification group and icon are passed to the base class at
 * construction. checkForUpdate queues the check, and its callback either notifies or logs a failed
 * check. If the install action does not complete, the same notification is shown again.
 */
package ai.ixnevio.unit.plugin.notifications

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.PluginUpdateStatus
import com.intellij.ide.plugins.StandalonePluginUpdateChecker
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.updateSettings.impl.UpdateChecker
import com.intellij.openapi.util.Disposer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URL
import javax.swing.Icon

/**
 * The constructor throws a NullPointerException if PLUGIN_ID is null, so the plugin id must
 * resolve before an instance is created.
 */
class IxnevioPluginUpdateChecker : StandalonePluginUpdateChecker(
    PLUGIN_ID!!,
    PROPERTY_NAME,
    NOTIFICATION_GROUP,
    NOTIFICATION_ICON
) {
    private val log: Logger = LoggerFactory.getLogger(IxnevioPluginUpdateChecker::class.java)

    init {
        // Makes the checker a child of the application's disposable, so it is disposed together
        // with the application.
        Disposer.register(ApplicationManager.getApplication(), this)
    }

    fun checkForUpdate() {
        // Headless runs have no UI that could show the notification, so no check is queued.
        if (ApplicationManager.getApplication().isHeadlessEnvironment) {
            return
        }
        // Statuses other than Update and CheckFailed produce neither a notification nor a log
        // entry.
        queueUpdateCheck { status: PluginUpdateStatus ->
            if (status is PluginUpdateStatus.Update) {
                val pluginUpdate: PluginUpdateStatus.Update = status
                notifyPluginUpdateAvailable(pluginUpdate)
            } else if (status is PluginUpdateStatus.CheckFailed) {
                val failure: PluginUpdateStatus.CheckFailed = status
                log.info("Plugin update check failed: " + failure.message + ", details: " + failure.detail)
            }
            true
        }
    }

    private fun notifyPluginUpdateAvailable(update: PluginUpdateStatus.Update) {
        val title: String = "IxnevioAI Update"
        NOTIFICATION_GROUP.createNotification(
            title,
            "An update for IxnevioAI is available. It is strongly recommended to install it.",
            NotificationType.INFORMATION
        )
            .setSuggestionType(true)
            .addAction(NotificationAction.createSimpleExpiring(
                IdeBundle.message("plugin.updater.install")
            ) {
                // Re-show the notification if the installation does not go through
                installPluginUpdate(update) {
                    // This is the retry path: the same Update is passed back so that the prompt
                    // reappears.
                    notifyPluginUpdateAvailable(update)
                }
            })
            .addAction(NotificationAction.createSimple("Release notes") {
                BrowserUtil.browse(URL("https://plugins.jetbrains.com/plugin/21709-ixnevio-ai-test-coder/versions/stable"))
            })
            .setIcon(NOTIFICATION_ICON)
            .notify(null)

    }

    companion object {

        /**
         * findId can return null, and the constructor's !! then fails.
         */
        private val PLUGIN_ID: PluginId? = PluginId.findId("ai.ixnevio.unit.plugin.ixnevio-unit-plugin")
        private val PROPERTY_NAME: String = "ixnevio_plugin.lastUpdateCheck"
        /**
         * Uses the IDE's own update notification group, so this prompt appears in the same group
         * as platform update messages.
         */
        private val NOTIFICATION_GROUP: NotificationGroup = UpdateChecker.getNotificationGroup()
        private val NOTIFICATION_ICON: Icon = AllIcons.General.Information
    }
}
