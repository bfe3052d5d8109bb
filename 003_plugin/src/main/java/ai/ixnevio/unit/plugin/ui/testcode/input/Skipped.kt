/*
 * Shows a "skipped" label with an info icon whose tooltip explains it. Each read of component
 * builds a new panel, and revalidate and repopulate do nothing.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.ui.dsl.builder.panel
import javax.swing.JLabel
import javax.swing.JPanel

class Skipped : IxnevioComponent {

  override val component: JPanel get() {

    return panel {
      row {
        label(IxnevioBundle.message("skipped"))
        icon(IxnevioIcons.info()).also {
          (it.component as JLabel).toolTipText = IxnevioBundle.message("skipped_info")
        }
      }
    }

  }

  override fun revalidate() {
  }

  override fun repopulate() {
  }
}
