/*
 * Swing panel that edits the two thresholds of a LinesOfCodeWeightConfig, low and mid, as text
 * fields in a three-row grid of labels and inputs. The high row shows only a caption, because high
 * has no value of its own. setWeightConfig writes a config's numbers into the fields, and
 * getWeightConfig parses them back. Input that can't be parsed falls back to the same (20, 50)
 * default that SettingsDeserializer uses.
 */
package ai.ixnevio.unit.plugin.settings.models

import ai.ixnevio.core.settings.LinesOfCodeWeightConfig
import ai.ixnevio.core.settings.WeightConfig
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.ui.label.SPComment
import com.intellij.ui.components.JBTextField
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JLabel
import javax.swing.JPanel

/***
 * Lines of Code Configuration Panel
 */
class LinesOfCodeConfigPanel : JPanel() {
    /**
     * These two fields hold raw text and are parsed only in getWeightConfig.
     */
    private val lowInput: JBTextField = JBTextField()
    private val midInput: JBTextField = JBTextField()

    init {
        layout = GridBagLayout()

        // A single constraints object is reused for every add. GridBagLayout copies the
        // constraints when a component is added, so later changes don't affect components already
        // placed.
        val c = GridBagConstraints()

        // LOW
        c.fill = GridBagConstraints.HORIZONTAL
        c.gridx = 0
        c.gridy = 0
        // Label cells get weightx 0.1 and value cells 0.9, so extra width is split 1:9 in favour
        // of the inputs.
        c.weightx = 0.1
        add(JLabel(IxnevioBundle.message("low_weight_config")), c)

        c.fill = GridBagConstraints.HORIZONTAL
        c.gridx = 1
        c.gridy = 0
        c.weightx = 0.9
        add(panelLowConfig(), c)

        // MID
        c.fill = GridBagConstraints.HORIZONTAL
        c.gridx = 0
        c.gridy = 1
        c.weightx = 0.1
        add(JLabel(IxnevioBundle.message("mid_weight_config")), c)

        c.fill = GridBagConstraints.HORIZONTAL
        c.gridx = 1
        c.gridy = 1
        c.weightx = 0.9
        add(panelMidConfig(), c)

        // HIGH
        c.fill = GridBagConstraints.HORIZONTAL
        c.gridx = 0
        c.gridy = 2
        c.weightx = 0.1
        add(JLabel(IxnevioBundle.message("high_weight_config")), c)

        c.fill = GridBagConstraints.HORIZONTAL
        c.gridx = 1
        c.gridy = 2
        c.weightx = 0.9
        add(panelHighConfig(), c)
    }

    /**
     * Panel For Configuring LOW Weight Config
     * @return LOW Weight Config Panel
     */
    private fun panelLowConfig(): JPanel {
        val panel: JPanel = JPanel()
        panel.layout = FlowLayout(FlowLayout.LEFT)
        panel.add(SPComment("less than"))
        panel.add(lowInput)
        panel.add(SPComment("lines"))
        return panel
    }

    /**
     * Panel For Configuring MID Weight Config
     * @return MID Weight Config Panel
     */
    private fun panelMidConfig(): JPanel {
        val panel: JPanel = JPanel()
        panel.layout = FlowLayout(FlowLayout.LEFT)
        panel.add(SPComment("less than"))
        panel.add(midInput)
        panel.add(SPComment("lines"))
        return panel
    }

    /**
     * Panel For Configuring HIGH Weight Config
     * @return HIGH Weight Config Panel
     */
    private fun panelHighConfig(): JPanel {
        val panel: JPanel = JPanel()
        panel.layout = FlowLayout(FlowLayout.LEFT)
        // The high row has no input field, because anything above the mid threshold counts as
        // high.
        panel.add(SPComment("greater than mid-threshold"))
        return panel
    }

    /**
     * If either field is not a plain integer (empty, spaces, "20.5"), toInt throws and both values
     * revert. For example, low "30" with mid "" returns (20, 50), not (30, 50).
     */
    fun getWeightConfig(): WeightConfig {
        return try {
            LinesOfCodeWeightConfig(
                lowInput.text.toInt(),
                midInput.text.toInt()
            )
        } catch (e: Exception) {
            LinesOfCodeWeightConfig(20, 50)
        }
    }

    fun setWeightConfig(weightConfig: WeightConfig) {
        // This cast throws ClassCastException for any other WeightConfig type. After the cast,
        // weightConfig is smart-cast so its low and mid can be read.
        weightConfig as LinesOfCodeWeightConfig
        lowInput.text = weightConfig.low.toString()
        midInput.text = weightConfig.mid.toString()
    }
}
