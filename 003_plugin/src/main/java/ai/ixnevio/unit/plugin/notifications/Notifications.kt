/*
 * Builds an error notification in the "Notification" group with the fatal-error icon, attaches
 * each given action in list order, and posts it on the application-wide notification bus.
 */
package ai.ixnevio.unit.plugin.notifications

import com.intellij.icons.AllIcons
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction

fun errorNotification(content: String, actions: List<AnAction>) {
  val notification = Notification(
    "Notification",
    content,
    NotificationType.ERROR
  ).setIcon(AllIcons.Ide.FatalError)
  actions.forEach {
    notification.addAction(it)
  }
  Notifications.Bus.notify(notification)
}
