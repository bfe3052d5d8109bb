/*
 * Builds a help-request dialog where the user picks a category, types a subject and description,
 * may attach a file, and sends them through HttpManager. The primary constructor calls init(),
 * which builds the form through createCenterPanel, and only then wires the Send button and the
 * text listeners. The secondary constructor then fills the form from a ReportedBug. Send stays
 * disabled until the subject has text. Pressing it starts the request on a background coroutine
 * and closes the dialog at once, and the outcome shows up later as a success dialog or an error
 * banner.
 */
package ai.ixnevio.unit.plugin.ui.dialog

import ai.ixnevio.core.enums.HelpCategory
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.HttpManager
import ai.ixnevio.unit.plugin.topics.BannerInfo
import ai.ixnevio.unit.plugin.ui.component.input.SPBasicTextField
import ai.ixnevio.unit.plugin.ui.filter.FileSizeFilter
import ai.ixnevio.unit.plugin.ui.input.SPTextArea
import ai.ixnevio.unit.plugin.ui.utils.showErrorMessageToBannerPanel
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import java.io.File
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JScrollPane
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

class HelpPanelDialog : BaseDialog {
    constructor() {
        title = "Help"
        // init() runs createCenterPanel, so the text fields are laid out and categoryComboBox is
        // assigned before anything below touches them.
        init()
        customizeSendButton()
        descriptionTextField.lineWrap = true
        subjectTextField.document.addDocumentListener(documentListener)
        descriptionTextField.document.addDocumentListener(documentListener)
    }

    /**
     * Delegating to this() means the listeners are already attached, so setting the subject text
     * here fires them and enables Send.
     */
    constructor(reportedBug: ReportedBug) : this() {
        this.reportedBug = reportedBug
        subjectTextField.text = IxnevioBundle.message("unexpect_error_subject")
        descriptionTextField.text = reportedBug.stackstrace
        // Moves the caret back to the start so the top of the stack trace is visible rather than
        // its end.
        descriptionTextField.caretPosition = 0
        categoryComboBox!!.selectedItem = HelpCategory.BUG_REPORT.description
    }

    private fun customizeSendButton() {
        sendButton.isEnabled = false
        // The subject and description are read on the click, before any thread switch, so the
        // request carries the text as it was at that moment.
        sendButton.addActionListener {
            try {
                val subject = subjectTextField.text ?: ""
                val description = descriptionTextField.text ?: ""
                ApplicationManager.getApplication().invokeLater {
                    runBlocking(Dispatchers.IO) {
                        // The launched coroutine lives in its own scope rather than inside
                        // runBlocking, so runBlocking does not wait for it and the UI thread is
                        // not held while the request runs on the IO dispatcher.
                        CoroutineScope(Dispatchers.IO).launch {
                            val response = HttpManager.getInstance().submitHelpRequest(
                                subject,
                                description,
                                categoryComboBox!!.selectedItem as String,
                                selectedFile
                            )
                            // A response is treated as a success only when its text contains
                            // "subject". Any other response is logged and reported as a generic
                            // banner error.
                            if (response.contains("subject")) {
                                // The success dialog is shown through invokeLater because this
                                // code runs on an IO thread.
                                ApplicationManager.getApplication().invokeLater {
                                    HelpPanelSuccessDialog().showAndGet()
                                }
                            } else {
                                log.error(response)
                                val bannerInfo =
                                    BannerInfo(
                                        null,
                                        IxnevioBundle.message("submit_help_exception"),
                                        emptyList()
                                    )
                                showErrorMessageToBannerPanel(bannerInfo)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A new Throwable's first stack frame gives the file name and line number of this
                // catch site, and these are added to the logged message.
                val throwable = Throwable()
                log.error("${throwable.stackTrace[0].fileName} ${throwable.stackTrace[0].lineNumber} ERROR: ${e.message}")
            }
            // Closes the dialog as soon as the request has been queued, before the server has
            // answered.
            current().close(CANCEL_EXIT_CODE)
        }
    }

    var categoryComboBox: JComboBox<String>? = null
    private val subjectTextField = SPBasicTextField(placeholder = "Subject")
    private val descriptionTextField = SPTextArea(placeholder = "Description")
    private var attachFileButton = CollaborationToolsUIUtil.defaultButton(JButton("Attach file"))
    private val log = LoggerFactory.getLogger(HelpPanelDialog::class.java)
    private var selectedFile: File? = null
    private var reportedBug: ReportedBug? = null

    override fun createCenterPanel(): JComponent {
        // The category labels are sorted alphabetically and are not kept in the enum's declared
        // order.
        val categories = HelpCategory.values().map { it.description }.sorted()

        val dialogPanel = panel {
            row {
                comment("Please let us know how we can help you: ")
            }
            row("Category: ") {
                categoryComboBox = JComboBox(categories.toTypedArray())
                cell(categoryComboBox!!).align(AlignX.FILL)
                    .component
            }
            row("Subject:") {
                cell(subjectTextField).align(AlignX.FILL)
                    .apply {
                        component.preferredSize = Dimension(1, 30)
                    }
            }
            row("Description:") {
                scrollCell(JScrollPane(descriptionTextField)).align(AlignX.FILL)
                    .apply {
                        component.preferredSize = Dimension(1, 180)
                        component.border = BorderFactory.createEmptyBorder()
                    }
            }
            row {
                button(IxnevioBundle.message("attach_file")) {
                    // 20 * 1024 * 1024 = 20,971,520 bytes, the size limit passed to the file
                    // filter.
                    val maxSize: Long = (20 * 1024 * 1024).toLong()
                    val fileChooser = JFileChooser()
                    fileChooser.fileFilter = FileSizeFilter(maxSize = maxSize)
                    val result = fileChooser.showOpenDialog(null)
                    if (result == JFileChooser.APPROVE_OPTION) {
                        selectedFile = fileChooser.selectedFile
                        // The button label changes to the chosen file's name only when the chooser
                        // is approved and returns a file.
                        if (selectedFile != null) {
                            attachFileButton.text = selectedFile!!.name
                        }
                    }
                }.align(AlignX.FILL)
                    .apply {
                        component.preferredSize = Dimension(1, 50)
                        // The field is replaced with the button the DSL created, so the rename
                        // above changes the button the user actually sees.
                        attachFileButton = component as JButton
                    }
            }
        }.apply {
            border = BorderFactory.createEmptyBorder(20, 20, 20, 20)
        }
        dialogPanel.size = Dimension(500, 250)
        dialogPanel.preferredSize = dialogPanel.size
        return dialogPanel
    }

    override fun current(): DialogWrapper {
        return this
    }

    /**
     * Each read of this getter builds a new adapter, so the two fields get separate listener
     * instances that do the same thing.
     */
    private val documentListener: DocumentListener
        get() = object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                updateSendButtonStatus()
            }
        }

    fun updateSendButtonStatus() {
        // Only the subject decides whether Send is enabled. Changes to the description also call
        // this method but cannot enable Send on their own.
        sendButton.isEnabled = subjectTextField.text.isNotEmpty()
    }
}
