package ai.ixnevio.unit.plugin.ui.comparision

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.test.generated.GeneratedTest

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffManager
import com.intellij.diff.contents.DiffContent
import com.intellij.diff.contents.DocumentContent
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.find.SearchTextArea
import com.intellij.history.integration.IdeaGateway
import com.intellij.history.integration.LocalHistoryImpl
import com.intellij.history.integration.ui.models.EntireFileHistoryDialogModel
import com.intellij.history.integration.ui.views.RevisionsList
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.FrameWrapper
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Alarm
import com.intellij.util.PairProcessor

import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.util.concurrent.Future

import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.KeyStroke

/**
 * A Local History style window: the current test file on the left (read-only, titled with the
 * file name) and the newly generated content on the right ("New", editable). Save writes the
 * right side through GeneratedTest.save and reports to onSave. The revisions of the test file are
 * listed beside the diff and can be filtered by content. onClose runs once the window is disposed.
 */
class TestContentComparisonDialog(
    val myProject: Project,
    gateway: IdeaGateway,
    val generatedTest: GeneratedTest,
    newTestContent: String,
    val onSave: SaveListener,
    onClose: () -> Unit
) : FrameWrapper(myProject, "ixnevio.TestContentComparisonDialog") {

    /**
     * The test file on disk, or an empty light file with its name while none exists yet.
     */
    val myFile: VirtualFile = generatedTest.virtualFile?.takeIf { generatedTest.hasTestFile() }
        ?: LightContentFile(generatedTest.fileName(), Language.findLanguageByID("JAVA")!!, "")

    val left: DiffContent =
        DiffContentFactory.getInstance().create(myProject, generatedTest.content() ?: "", JavaFileType.INSTANCE)

    /**
     * Backed by a writable light file, so the new content can be edited before saving.
     */
    val right: DiffContent = DiffContentFactory.getInstance()
        .create(myProject, LightContentFile(myFile.name, Language.findLanguageByID("JAVA")!!, newTestContent))

    /**
     * Set by VirtualDifferenceTask; null until the task has run.
     */
    var diffRequest: ContentDiffRequest? = null

    val myAlarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, this)
    var mySearchTextArea: SearchTextArea? = null
    val myRevisionsList = RevisionsList { _, _ -> }

    private val myModel =
        EntireFileHistoryDialogModel(myProject, gateway, LocalHistoryImpl.getInstanceImpl().facade, myFile)
    private val diffPanel = DiffManager.getInstance().createRequestPanel(myProject, this, frame)
    private var filterFuture: Future<*>? = null

    init {
        Disposer.register(this, Disposable { filterFuture?.cancel(true); onClose() })
        title = IxnevioBundle.message("test_comparison_title", myFile.name)
        myRevisionsList.updateData(myModel)

        val splitter = Splitter(false).apply {
            proportion = 0.2f
            firstComponent = createRevisionsPanel()
            secondComponent = diffPanel.component
        }
        val saveButton = JButton(IxnevioBundle.message("save_test")).apply {
            addActionListener { PersistTestAction(this@TestContentComparisonDialog).invoke() }
        }
        val root = JPanel(BorderLayout()).apply {
            add(splitter, BorderLayout.CENTER)
            add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(saveButton) }, BorderLayout.SOUTH)
        }
        FocusSearchTextAction(this).registerCustomShortcutSet(
            CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK)),
            root
        )
        component = root
        frame.addWindowListener(FrontOnOpenListener())

        val requestRef = Ref<ContentDiffRequest?>()
        // Modal: the request is built before the window is shown.
        VirtualDifferenceTask(
            requestRef, myModel.differenceModel, this, myProject, IxnevioBundle.message("test_comparison_task")
        ).queue()
        diffPanel.setRequest(requestRef.get())
        setPreferredFocusedComponent(diffPanel.preferredFocusedComponent ?: root)
    }

    private fun createRevisionsPanel(): JPanel {
        val searchTextArea = SearchTextArea(JTextArea(), true)
        mySearchTextArea = searchTextArea
        val decorator = SearchAreaLoadingDecorator(this, searchTextArea)
        searchTextArea.textArea.document.addDocumentListener(FilterTextListener(this, decorator))
        ClearAndFocusRevisionsAction(this).registerCustomShortcutSet(
            CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)),
            searchTextArea
        )
        return JPanel(BorderLayout()).apply {
            add(decorator.component, BorderLayout.NORTH)
            add(myRevisionsList.getComponent(), BorderLayout.CENTER)
        }
    }

    /**
     * Null shows every revision. Otherwise only the revisions whose content contains the filter
     * (ignoring case) stay listed; the contents are scanned on a pooled thread, and a newer filter
     * interrupts the previous scan.
     */
    fun applyFilterText(filter: String?, decorator: LoadingDecorator) {
        filterFuture?.cancel(true)
        if (filter == null) {
            decorator.stopLoading()
            myRevisionsList.setFilteredRevisions(null)
            return
        }
        decorator.startLoading(false)
        val application = ApplicationManager.getApplication()
        filterFuture = application.executeOnPooledThread {
            val revisions = HashSet<Long>()
            val revisionFilter = RevisionFilter(filter, revisions)
            myModel.processContents(PairProcessor { r, c -> revisionFilter(r, c) })
            if (!Thread.currentThread().isInterrupted) {
                application.invokeLater {
                    // A result for a filter that is no longer in the search box is dropped.
                    if (filter == StringUtil.nullize(mySearchTextArea?.textArea?.text)) {
                        decorator.stopLoading()
                        myRevisionsList.setFilteredRevisions(revisions)
                    }
                }
            }
        }
    }

    /**
     * The editor showing the right ("New") side, whose document is what gets saved.
     */
    fun findRightEditor(): Editor? =
        EditorFactory.getInstance().getEditors((right as DocumentContent).document, myProject).firstOrNull()

    /**
     * The growth in lines over the current test file; every line counts when there was no file.
     */
    fun getNumberOfLinesAdded(previousTestFileExists: Boolean, document: Document): Int {
        val linesBefore = if (previousTestFileExists) (left as DocumentContent).document.lineCount else 0
        return (document.lineCount - linesBefore).coerceAtLeast(0)
    }

    /**
     * Reports the building of the two sides of the diff to the task's progress indicator.
     */
    class RevisionProcessingProgressAdapter(private val indicator: ProgressIndicator) {
        fun processingLeftRevision() {
            indicator.text = IxnevioBundle.message("test_comparison_left")
            indicator.fraction = 0.0
        }

        fun processingRightRevision() {
            indicator.text = IxnevioBundle.message("test_comparison_right")
            indicator.fraction = 0.5
        }
    }
}
