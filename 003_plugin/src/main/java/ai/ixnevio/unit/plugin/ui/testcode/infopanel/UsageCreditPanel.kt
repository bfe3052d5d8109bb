/*
 * Builds the usage-credit notice: two labels show the days until refresh and the current versus
 * maximum credits, laid out with the IntelliJ UI DSL next to an info button. Texts and colours are
 * read from UsageCreditLimitManager once, when the object is constructed, so a panel built later
 * still shows those values. The notice is tinted as a warning while the manager reports isActive,
 * and as an error otherwise.
 */
package ai.ixnevio.unit.plugin.ui.testcode.infopanel

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.UsageCreditLimitManager
import ai.ixnevio.unit.plugin.ui.ballon.IxnevioBalloonBuilder
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.button.SPIconButton
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import java.awt.Font
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

class UsageCreditPanel {

  private var creditLimitManager: UsageCreditLimitManager = UsageCreditLimitManager.getInstance()
  private val usageCreditTimeText: JLabel
  private val usageCreditWarningText: JLabel

  init {
    usageCreditTimeText = JLabel(
      IxnevioBundle.message("usage_credit_bulk_generator_time_text", creditLimitManager.remainingDaysTillRefresh)).apply {
      font = Font(font.name, Font.BOLD, font.size + 2)
    }
    usageCreditWarningText = JLabel(
      IxnevioBundle.message("usage_credit_bulk_generator_warning_text", creditLimitManager.currentCredits, creditLimitManager.maxCredits)).apply {
      font = Font(font.name, Font.PLAIN, font.size + 2)
      if (creditLimitManager.isActive)
        foreground = IxnevioColors.textWarning()
      else foreground = IxnevioColors.textError()
    }
  }

  fun createUsageCreditLimitPanel(): JPanel {
    val usagePanel = panel {
      row {
        cell(JLabel().apply {
          // Empty labels with a fixed 20-pixel width and zero height act as a left indent, which
          // lines up both rows.
          preferredSize = Dimension(20, 0)
        })
        cell(usageCreditTimeText)
      }.topGap(TopGap.SMALL)
      row {
        cell(JLabel().apply {
          preferredSize = Dimension(20, 0)
        })
        cell(usageCreditWarningText)
        cell(warningTextButton())
      }.bottomGap(BottomGap.SMALL)
    }
    if (creditLimitManager.isActive)
      usagePanel.background = IxnevioColors.warningBackground()
    else usagePanel.background = IxnevioColors.errorBackground()
    // Wrapping the coloured panel in an outer row with AlignX.FILL lets its background stretch
    // across the full width.
    return panel {
      row {
        cell(usagePanel).align(AlignX.FILL)
      }
    }
  }

  private fun warningTextButton(): JButton {
    val button = SPIconButton(IxnevioIcons.info())
    // Each click shows the balloon anchored to the button itself.
    button.addActionListener {
      IxnevioBalloonBuilder.info(button, IxnevioBundle.message("usage_credit_bulk_generator_support_text"))
    }
    return button
  }
}
