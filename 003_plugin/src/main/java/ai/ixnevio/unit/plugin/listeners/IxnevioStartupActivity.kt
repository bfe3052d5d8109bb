/*
 * Performs per-project startup work in a fixed order inside runActivity, then leaves a bulk file
 * listener on the project message bus. Telemetry is set up only outside headless and UI-test runs.
 * The listener matches each batch of VFS changes to open editors and refreshes the changed files
 * synchronously on the event thread. For each still-valid PSI file it calls
 * removeAllIxnevioLineMarkersFromPsiFile and then restarts analysis, so markers are rebuilt from
 * scratch.
 */
package ai.ixnevio.unit.plugin.listeners

import ai.ixnevio.common.HttpHeaderCreator
import ai.ixnevio.common.telemetry.service.TelemetryConfig
import ai.ixnevio.common.telemetry.service.TelemetryService
import ai.ixnevio.unit.plugin.managers.TokenManager
import ai.ixnevio.unit.plugin.notifications.IxnevioPluginUpdateChecker
import ai.ixnevio.unit.plugin.proxy.ProxySettingsFactory
import ai.ixnevio.unit.plugin.services.DownloadDependenciesService
import ai.ixnevio.unit.plugin.services.WelcomeDialogService
import ai.ixnevio.unit.plugin.telemetric.TelemetryConfigBundle
import ai.ixnevio.unit.plugin.ui.marker.IxnevioGutterIconRenderer
import ai.ixnevio.unit.plugin.util.getIxnevioPluginPath
import ai.ixnevio.unit.plugin.util.getPluginVersion
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiManager
import com.intellij.util.net.HttpConfigurable
import org.slf4j.LoggerFactory
import javax.swing.JPanel

/**
 * Runs for each opened project. It sets up telemetry, checks for plugin updates, starts the
 * dependency download, shows the welcome dialog and keeps Ixnevio gutter markers in step with file
 * changes.
 */
internal class IxnevioStartupActivity : StartupActivity {

    private val log = LoggerFactory.getLogger(IxnevioStartupActivity::class.java)

    override fun runActivity(project: Project) {
        // Telemetry is skipped in headless environments and UI test runs.
        val isRunIdeForUITests = java.lang.Boolean.parseBoolean(System.getProperty("isRunIdeForUITests"))
        val isHeadlessEnvironment = ApplicationManager.getApplication().isHeadlessEnvironment

        if (!isHeadlessEnvironment && !isRunIdeForUITests) {
            // Host, protocol, endpoint and the logs and metrics flags come from
            // TelemetryConfigBundle; proxy settings are built from the IDE's HttpConfigurable
            // instance.
            val telemetryConfig = TelemetryConfig.builder()
                .path(getIxnevioPluginPath())
                .telemetryHost(TelemetryConfigBundle.getTelemetryHost())
                .pluginVersion(getPluginVersion())
                .enableLogs(TelemetryConfigBundle.isLogsEnabled())
                .enableMetrics(TelemetryConfigBundle.isMetricsEnabled())
                .telemetryHostProtocol(TelemetryConfigBundle.getTelemetryHostProtocol())
                .publishMessageEndpointPath(TelemetryConfigBundle.getRestfulPublishMessageEndpoint())
                .proxySettings(ProxySettingsFactory(HttpConfigurable.getInstance()).build())
                .build()
            // init gets the user id and the built config first; the token is handed to
            // HttpHeaderCreator and message processing starts only after that.
            TelemetryService.init(TokenManager.getInstance().getUserId(), telemetryConfig)
            HttpHeaderCreator.getInstance().setToken(TokenManager.getInstance().token)
            TelemetryService.startMessageProcessing()
        }

        // findId returns null when no plugin with this id is known, and then the update check is
        // skipped.
        val pluginId: PluginId? = PluginId.findId("ai.ixnevio.unit.plugin.ixnevio-unit-plugin")
        if(pluginId != null) {
            val updateChecker = IxnevioPluginUpdateChecker()
            updateChecker.checkForUpdate()
        }

        log.info("Starting download dependencies libraries")
        // A no-op listener is passed, so nothing here reacts to whether the download finishes or
        // fails.
        project.service<DownloadDependenciesService>().download(dummyListener())

        log.info("Checking welcome dialog")
        project.service<WelcomeDialogService>().onProjectOpened()

        // Listen for file changes
        val connection = project.messageBus.connect()

        // after() is called once per batch of VFS events, after the changes have been applied.
        connection.subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
            override fun after(events: List<VFileEvent>) {
                if (project.isDisposed) return // Check if the project is still open

                // Covers all open editors of the project, not only the selected one.
                val affectedEditors = FileEditorManager.getInstance(project).allEditors
                // Events that carry no file are dropped.
                val affectedFiles = events.mapNotNull { it.file }

                // Each matching editor loops over all affected files, not only its own; for
                // example, two affected open editors and three changed files give six
                // refresh-and-restart passes.
                affectedEditors
                    .filter { it.file in affectedFiles } // only the ones in our affected list
                    .forEach { editor ->
                        val psiFiles = affectedFiles.mapNotNull {
                            // invokeAndWait runs the refresh on the event dispatch thread and
                            // blocks this thread until it ends; the three false flags make it
                            // synchronous, non-recursive and without reloading children.
                            ApplicationManager.getApplication()
                                .invokeAndWait(
                                    {
                                        VfsUtil.markDirtyAndRefresh(
                                            false,
                                            false,
                                            false,
                                            it
                                        )
                                    },
                                    ModalityState.stateForComponent(JPanel())
                                )
                            // A file deleted by the change is no longer valid after the refresh,
                            // so it maps to null; findFile can also return null, and mapNotNull
                            // drops both cases.
                            if(it.isValid) PsiManager.getInstance(project).findFile(it) else null
                        }
                        // Validity is checked again on the PSI side, so invalid PSI files never
                        // reach the marker removal or the daemon.
                        psiFiles
                            .filter { it.isValid }
                            .forEach { psiFile ->
                                val virtualFile = psiFile.virtualFile
                                // Old Ixnevio markers are removed first, and restarting the daemon
                                // then re-runs analysis for this file.
                                removeAllIxnevioLineMarkersFromPsiFile(project, virtualFile)
                                DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
                            }
                    }
            }
        })
    }

    // No-op listener: the download result is not needed at startup.
    private fun dummyListener() = object : DownloadDependenciesListener {
        override fun downloadFinished() {}
        override fun downloadFailed() {}
    }

    /**
     * Does nothing when the file has no document. Only highlighters whose gutter renderer is a
     * IxnevioGutterIconRenderer are removed, and all others stay.
     */
    internal fun removeAllIxnevioLineMarkersFromPsiFile(project: Project, virtualFile: VirtualFile) {
        val document = FileDocumentManager.getInstance().getDocument(virtualFile)
        if(document != null) {
            // With create set to true, a markup model is made if the document had none. The cast
            // to MarkupModelEx gives access to allHighlighters, and mapNotNull builds a separate
            // list, so removal loops over that copy and not over the model itself.
            val markup = DocumentMarkupModel.forDocument(document, project, true)
            (markup as MarkupModelEx).allHighlighters
                .mapNotNull { if(it.gutterIconRenderer != null && it.gutterIconRenderer is IxnevioGutterIconRenderer) it else null }
                .forEach { markup.removeHighlighter(it) }
        }
    }
}
