/*
 * Extends JBTextField with a placeholder drawn over the normal painting and a border rebuilt on
 * each revalidate. IxnevioBorder.getTextField builds that border from this field and a line border
 * in the search-field theme colour. contentIsValid reports validity from the field's
 * "JComponent.outline" client property.
 */
package ai.ixnevio.unit.plugin.ui.component.input

import ai.ixnevio.unit.plugin.ui.input.PlaceHolderDrawer
import ai.ixnevio.unit.plugin.ui.testcode.input.IxnevioBorder

import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI

import java.awt.Graphics

import javax.swing.BorderFactory
import javax.swing.border.Border

class SPBasicTextField @JvmOverloads constructor(private val placeholder: String? = null) : JBTextField() {
    private val current: SPBasicTextField = this
    private val defaultBorder: Border

    init {
        defaultBorder = BorderFactory.createLineBorder(JBUI.CurrentTheme.BigPopup.searchFieldBorderColor())
    }

    override fun paintComponent(g: Graphics) {
        // Painting the field first lets the placeholder land on top of the background.
        super.paintComponent(g)
        PlaceHolderDrawer.draw(this, placeholder, g)
    }

    override fun revalidate() {
        // current is null only while the superclass constructor runs, before this field is
        // assigned, so no border is built then.
        if (current != null) {
            setBorder(IxnevioBorder.getTextField(current, defaultBorder))
            super.revalidate()
        }
    }

    fun contentIsValid(): Boolean {
        // Returns false only for "error" or "warning"; an unset property or any other value counts
        // as valid.
        return !listOf("error", "warning").contains(current.getClientProperty("JComponent.outline"))
    }
}
