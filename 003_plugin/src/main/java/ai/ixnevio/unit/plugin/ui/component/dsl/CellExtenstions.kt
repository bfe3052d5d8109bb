/*
 * Adds a DSL shortcut that wraps bold and normal text, an optional icon and alignment in an
 * SPTypeLabel, placed left by default.
 */
package ai.ixnevio.unit.plugin.ui.component.dsl

import ai.ixnevio.unit.plugin.ui.component.label.SPTypeLabel

import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.LabelPosition

import javax.swing.Icon

fun Cell<*>.typelabel(bold: String, normal: String, position: LabelPosition = LabelPosition.LEFT,
                      icon: Icon?=null, horizontalAlignment: Int? =null) = label(
  SPTypeLabel(
    bold,
    normal,
    icon,
    horizontalAlignment
  )
  , position)
