/*
 * Shows the welcome dialog once, tracking this with an application-level boolean property. Any
 * Throwable is logged at info level and swallowed.
 */
package ai.ixnevio.unit.plugin.services

import ai.ixnevio.unit.plugin.ui.welcomeDialog.WelcomeDialog
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import org.slf4j.LoggerFactory

class WelcomeDialogService {

    private val log = LoggerFactory.getLogger(javaClass)

    companion object {
        @JvmStatic
        fun getInstance(project: Project): WelcomeDialogService {
            return project.getService(WelcomeDialogService::class.java)
        }
    }


    fun onProjectOpened() {
        try {
            val propertiesComponent = PropertiesComponent.getInstance()
            if (!propertiesComponent.getBoolean("IXNEVIO_QUICK_START_SHOWN", false)) {
                log.info("Show Welcome Dialog")
                WelcomeDialog().show()
                // The marker is written only after show() returns, so if showing throws, the
                // dialog is tried again on the next project open.
                propertiesComponent.setValue("IXNEVIO_QUICK_START_SHOWN", true)
            }

        } catch (e: Throwable) {
            log.info("Error showing Welcome Dialog", e)
        }
    }
}
