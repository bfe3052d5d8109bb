/*
 * Shows and later removes a single LoadingDialog built from the constructor's timer, steps and
 * title. Showing and removal both run later as queued UI tasks. The null check before scheduling
 * and again inside the task stops repeated calls from creating a second dialog.
 */
package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.unit.plugin.ui.dialog.LoadingDialog
import com.intellij.openapi.application.ApplicationManager
import java.awt.EventQueue

class LoadingDialogUtil(
    private var timer: Int = 0,
    private var steps: Int = 0,
    private var title: String = "") {
    private var loadingDialog: LoadingDialog? = null

    fun showLoadingDialog() {
        if (loadingDialog == null)
            ApplicationManager.getApplication().invokeLater {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(timer, steps, title)
                    loadingDialog!!.show()
                }
            }
    }

    fun removeLoadingDialog() {
        EventQueue.invokeLater {
            // The dialog is cancelled if it is present, then the field is cleared so a later show
            // creates a new one.
            loadingDialog?.doCancelAction()
            loadingDialog = null
        }
    }

}
