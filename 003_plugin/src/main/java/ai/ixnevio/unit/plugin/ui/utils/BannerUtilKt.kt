/*
 * Three functions publish a BannerInfo on the application message bus, one each for warnings,
 * infos and errors, and each calls the matching listener method on its own topic. Publishing is
 * deferred with invokeLater, so a caller on any thread returns at once.
 */
@file:JvmName("BannerUtilKt")

package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.unit.plugin.topics.BannerInfo
import ai.ixnevio.unit.plugin.topics.BannerListener
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import com.intellij.openapi.application.ApplicationManager

fun showWarningMessageToBannerPanel(bannerInfo: BannerInfo) {
    ApplicationManager.getApplication().invokeLater {
        // syncPublisher calls every subscriber of the topic directly, inside this deferred task.
        ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.WARNING_TOPIC)
            .newWarning(bannerInfo)
    }
}

fun showInfoMessageToBannerPanel(bannerInfo: BannerInfo) {
    ApplicationManager.getApplication().invokeLater {
        ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.INFO_TOPIC)
            .newInfo(bannerInfo)
    }
}

fun showErrorMessageToBannerPanel(bannerInfo: BannerInfo) {
    ApplicationManager.getApplication().invokeLater {
        ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.ERROR_TOPIC)
            .newError(bannerInfo)
    }
}
