package ai.ixnevio.unit.plugin

import ai.ixnevio.common.telemetry.service.TelemetryService
import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.unit.plugin.notifications.IxnevioPluginUpdateChecker
import ai.ixnevio.unit.plugin.services.WelcomeDialogService
import ai.ixnevio.unit.plugin.telemetric.IxnevioPluginTelemetry
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.ID
import com.intellij.ide.plugins.StandalonePluginUpdateChecker
import com.intellij.ide.util.PropertiesComponent
import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.intellij.host.HostWindow

/** The start: what the startup activity does when the IDE opens a project. */
class StartTest {

    @Test
    fun startupDownloadsZ3ShowsTheWelcomeOnceAndChecksForUpdates() {
        val project = Ide.project
        // The native solver is downloaded from the backend, its checksum kept, and loaded.
        Ide.waitFor { CoreFacadeFactory.getZ3ContextManagerFacade().isLibrariesLoaded() }
        val libs = File(System.getProperty("idea.standin.home"), "plugins/Ixnevio-AI-data/libs")
        assertEquals(setOf("libz3.so", "libz3.checksum", "libz3java.so", "libz3java.checksum"), libs.list()!!.toSet())
        // The quick-start screens are the first dialog, and they show once per IDE.
        assertEquals(IxnevioBundle.message("ixnevio_ui_dialog_title"), Dialogs.seen.first())
        assertTrue(PropertiesComponent.getInstance().getBoolean("IXNEVIO_QUICK_START_SHOWN", false))
        val dialogsSeen = Dialogs.seen.size
        WelcomeDialogService.getInstance(project).onProjectOpened()
        Thread.sleep(500)
        assertEquals(dialogsSeen, Dialogs.seen.size)
        // The update check ran and kept its time.
        assertNotNull(PropertiesComponent.getInstance().getValue("ixnevio_plugin.lastUpdateCheck"))
        // The tool window is registered and shown in the IDE window.
        assertNotNull(HostWindow.toolWindowComponent(ID))
    }

    @Test
    fun aNewerVersionInThePluginRepositoryShowsTheUpdateBalloon() {
        // With a custom plugin repository: a newer version of the plugin gets the balloon, the same version none.
        val updatePluginsFile = Files.createTempFile("updatePlugins", ".xml").toFile()
        System.setProperty(StandalonePluginUpdateChecker.UPDATE_PLUGINS, updatePluginsFile.path)
        fun offer(version: String) {
            updatePluginsFile.writeText("<plugins><plugin id=\"ai.ixnevio.unit.plugin.ixnevio-unit-plugin\" url=\"file:///update.zip\" version=\"$version\"/></plugins>")
            IxnevioPluginUpdateChecker().checkForUpdate()
        }
        fun balloons() = HostWindow.notifications().filter { it.title == "IxnevioAI Update" }
        try {
            offer("1.0.1")
            val balloon = Ide.waitFor { balloons().firstOrNull() }
            assertEquals(listOf("Install", "Release notes"), balloon.actions.map { it.templatePresentation.text })
            offer("1.0.0")
            Thread.sleep(2000)
            assertEquals(1, balloons().size)
        } finally {
            System.clearProperty(StandalonePluginUpdateChecker.UPDATE_PLUGINS)
        }
    }

    @Test
    fun telemetryReachesTheBackendWithTheSignedInUser() {
        Ide.signIn()
        IxnevioPluginTelemetry.settingsUpdated()
        // The queue is sent over HTTP (the gRPC channel to this machine is not ready).
        val data = Ide.waitFor(40) { Ide.backend.recorded().telemetry.firstOrNull { it.name == "settings_updated" } }
        assertEquals("true", data.labelMap["sent_via_http"])
        assertTrue(data.labelMap["user_id"] in Ide.backend.recorded().users.keys)
        assertEquals("1.0.0", TelemetryService.getPluginVersion())
    }
}
