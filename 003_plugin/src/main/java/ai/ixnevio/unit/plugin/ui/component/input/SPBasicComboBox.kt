/*
 * Builds a 200 by 35 IntelliJ combo box whose border is rebuilt on every revalidate. The border
 * comes from IxnevioBorder.getComboBox, given this box and a default border chosen at
 * construction. Gaining or losing focus forces a revalidate, so the border is recomputed on each
 * focus change. With noBorderStyle, SPComboBoxUI is installed and an empty border is used as the
 * default.
 */
package ai.ixnevio.unit.plugin.ui.component.input

import ai.ixnevio.unit.plugin.ui.component.input.ui.SPComboBoxUI
import ai.ixnevio.unit.plugin.ui.testcode.input.IxnevioBorder

import com.intellij.openapi.ui.ComboBox

import java.awt.Dimension
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent

import javax.swing.BorderFactory
import javax.swing.ComboBoxModel
import javax.swing.border.Border

class SPBasicComboBox<T> @JvmOverloads constructor(noBorderStyle: Boolean = false) : ComboBox<T>() {
    private val current: SPBasicComboBox<T> = this
    private val defaultBorder: Border?

    constructor(model: ComboBoxModel<T>) : this(true) {
        setModel(model)
    }

    init {
        // Read before setUI, so without noBorderStyle the default is whatever border the
        // superclass installed.
        defaultBorder = if (noBorderStyle) BorderFactory.createEmptyBorder() else border
        if (noBorderStyle) {
            val ui = SPComboBoxUI()
            setUI(ui)
        }
        addFocusListener(object : FocusAdapter() {
            override fun focusGained(e: FocusEvent?) {
                this@SPBasicComboBox.revalidate()
            }

            override fun focusLost(e: FocusEvent?) {
                this@SPBasicComboBox.revalidate()
            }
        })
        minimumSize = Dimension(200, 35)
        preferredSize = Dimension(200, 35)
    }

    override fun revalidate() {
        // current is null only if revalidate runs while the superclass constructor is still
        // working, before this field is set; the border update is then skipped.
        if (current != null) {
            setBorder(IxnevioBorder.getComboBox(current, defaultBorder))
            super.revalidate()
        }
    }
}
