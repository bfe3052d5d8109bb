// Stand-in internal: the Kotlin UI DSL implementation - panels of rows (GridBagLayout), rows of cells (GridBagLayout).
package standin.intellij.ui

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel

private const val INDENT = 20
private const val ROW_GAP = 6
private const val CELL_GAP = 16

private fun vGap(top: TopGap?) = when (top) { TopGap.SMALL -> 8; TopGap.MEDIUM -> 20; else -> 0 }
private fun vGap(bottom: BottomGap?) = when (bottom) { BottomGap.NONE -> 0; BottomGap.SMALL -> 8; BottomGap.MEDIUM -> 20; null -> ROW_GAP }

private fun transparentPanel(layout: java.awt.LayoutManager) = JPanel(layout).apply { isOpaque = false }

/** Rows and nested blocks, one per grid line; a row label (if any) in column 0, the row in column 1. */
internal class PanelImpl(val container: JPanel, private val ownerCell: CellImpl<*>?) : Panel {
  internal class Block(val view: JComponent, val label: JLabel?, val indent: Int) {
    var top: TopGap? = null
    var bottom: BottomGap? = null
    var resizable = false
  }

  private val blocks = mutableListOf<Block>()
  private val filler = transparentPanel(BorderLayout())

  init { container.layout = GridBagLayout() }

  override fun row(label: String, init: Row.() -> Unit): Row = row(JLabel(label), init)

  override fun row(label: JLabel?, init: Row.() -> Unit): Row {
    val row = RowImpl(this)
    val block = Block(row.view, label, 0)
    row.block = block
    label?.let { it.labelFor = row.view; container.add(it) }
    blocks += block
    container.add(row.view)
    relayout()
    row.init()
    return row
  }

  override fun indent(init: Panel.() -> Unit) = nested(INDENT, init)

  /**
   * Lays out a plain block like indent() with no indent and puts nothing into a ButtonGroup. Radio
   * buttons added inside therefore stay independent, unlike the platform DSL, where buttonsGroup
   * joins its radio buttons into one ButtonGroup.
   */
  override fun buttonsGroup(init: Panel.() -> Unit) = nested(0, init)

  private fun nested(indent: Int, init: Panel.() -> Unit) {
    val sub = transparentPanel(GridBagLayout())
    blocks += Block(sub, null, indent).apply { bottom = BottomGap.NONE }
    container.add(sub)
    relayout()
    PanelImpl(sub, null).init()
  }

  override fun align(align: Align): Panel { ownerCell?.align(align); return this }

  fun relayout() {
    val layout = container.layout as GridBagLayout
    val anyResizable = blocks.any { it.resizable }
    blocks.forEachIndexed { i, b ->
      val top = vGap(b.top)
      val bottom = if (b.bottom == null && i == blocks.size - 1) 0 else vGap(b.bottom)
      val weightY = if (b.resizable) 1.0 else 0.0
      val fill = if (b.resizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
      if (b.label != null) {
        layout.setConstraints(b.label, GridBagConstraints(0, i, 1, 1, 0.0, weightY, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, Insets(top + 4, b.indent, bottom, 8), 0, 0))
        layout.setConstraints(b.view, GridBagConstraints(1, i, 1, 1, 1.0, weightY, GridBagConstraints.NORTHWEST, fill, Insets(top, 0, bottom, 0), 0, 0))
      } else {
        layout.setConstraints(b.view, GridBagConstraints(0, i, 2, 1, 1.0, weightY, GridBagConstraints.NORTHWEST, fill, Insets(top, b.indent, bottom, 0), 0, 0))
      }
    }
    container.remove(filler)
    if (!anyResizable) container.add(filler, GridBagConstraints(0, blocks.size, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, Insets(0, 0, 0, 0), 0, 0))
    container.revalidate()
    container.repaint()
  }
}

/** A row: its cells left to right in a GridBagLayout. */
internal class RowImpl(private val panel: PanelImpl) : Row {
  val view = transparentPanel(GridBagLayout())
  lateinit var block: PanelImpl.Block
  private val cells = mutableListOf<CellImpl<*>>()
  private val filler = transparentPanel(BorderLayout())

  override fun <T : JComponent> cell(component: T): Cell<T> = add(component, component)

  override fun <T : JComponent> scrollCell(component: T): Cell<T> = add(component, JBScrollPane(component))

  override fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  override fun text(text: String): Cell<JEditorPane> = cell(HtmlPane(text, false))

  override fun comment(comment: String): Cell<JEditorPane> = cell(HtmlPane(comment, true))

  override fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  override fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  override fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text) { action(it) })

  override fun browserLink(text: String, url: String): Cell<ActionLink> =
    cell(ActionLink(text) { BrowserUtil.browse(url) }.apply { toolTipText = url })

  override fun actionButton(action: AnAction): Cell<JButton> {
    val p = action.templatePresentation
    val button = JButton(p.icon).apply {
      toolTipText = p.description ?: p.text
      if (p.icon == null) text = p.text
      isBorderPainted = false
      isContentAreaFilled = false
      isFocusable = false
      isRolloverEnabled = true
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    }
    button.addActionListener {
      val presentation = Presentation().apply { copyFrom(p) }
      // Every data key gives null in this event, unlike the platform's action buttons, whose
      // events carry the data context of the component they sit in. An action that reads project,
      // editor or other context data sees none here, both in update and in actionPerformed.
      val event = AnActionEvent.createFromDataContext("UiDslActionButton", presentation, DataContext { null })
      action.update(event)
      if (presentation.isEnabled && presentation.isVisible) action.actionPerformed(event)
    }
    return cell(button)
  }

  override fun panel(init: Panel.() -> Unit): Panel {
    val container = transparentPanel(GridBagLayout())
    val cell = add(container, container)
    return PanelImpl(container, cell).apply(init)
  }

  override fun visible(isVisible: Boolean): Row { view.isVisible = isVisible; block.label?.isVisible = isVisible; return this }

  override fun resizableRow(): Row { block.resizable = true; panel.relayout(); return this }

  override fun topGap(topGap: TopGap): Row { block.top = topGap; panel.relayout(); return this }

  override fun bottomGap(bottomGap: BottomGap): Row { block.bottom = bottomGap; panel.relayout(); return this }

  private fun <T : JComponent> add(component: T, view: JComponent): CellImpl<T> {
    val cell = CellImpl(this, component, view)
    cells += cell
    this.view.add(view)
    relayout()
    return cell
  }

  fun replaceView(old: JComponent, new: JComponent) {
    val index = view.components.indexOf(old)
    view.remove(old)
    view.add(new, index)
    relayout()
  }

  /** Resizable columns take the extra width; without any, FILL/CENTER/RIGHT cells share it; else a filler keeps the cells left. */
  fun relayout() {
    val layout = view.layout as GridBagLayout
    val anyResizable = cells.any { it.resizable }
    var anyWeight = false
    cells.forEachIndexed { i, c ->
      val weightX = if (anyResizable) (if (c.resizable) 1.0 else 0.0) else if (c.alignX == AlignX.LEFT) 0.0 else 1.0
      if (weightX > 0) anyWeight = true
      val fillX = c.alignX == AlignX.FILL
      val fillY = c.alignY == AlignY.FILL
      val fill = when { fillX && fillY -> GridBagConstraints.BOTH; fillX -> GridBagConstraints.HORIZONTAL; fillY -> GridBagConstraints.VERTICAL; else -> GridBagConstraints.NONE }
      val anchor = when (c.alignY) {
        AlignY.TOP -> when (c.alignX) { AlignX.CENTER -> GridBagConstraints.NORTH; AlignX.RIGHT -> GridBagConstraints.NORTHEAST; else -> GridBagConstraints.NORTHWEST }
        AlignY.BOTTOM -> when (c.alignX) { AlignX.CENTER -> GridBagConstraints.SOUTH; AlignX.RIGHT -> GridBagConstraints.SOUTHEAST; else -> GridBagConstraints.SOUTHWEST }
        else -> when (c.alignX) { AlignX.CENTER -> GridBagConstraints.CENTER; AlignX.RIGHT -> GridBagConstraints.EAST; else -> GridBagConstraints.WEST }
      }
      val gaps = c.gaps
      val insets = if (gaps != null) Insets(gaps.top, gaps.left, gaps.bottom, gaps.right)
        else Insets(0, 0, 0, if (i == cells.size - 1) 0 else when (c.rightGap) { RightGap.SMALL -> 6; RightGap.COLUMNS -> 32; null -> CELL_GAP })
      layout.setConstraints(c.view, GridBagConstraints(i, 0, 1, 1, weightX, if (fillY) 1.0 else 0.0, anchor, fill, insets, 0, 0))
    }
    view.remove(filler)
    if (!anyWeight) view.add(filler, GridBagConstraints(cells.size, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, Insets(0, 0, 0, 0), 0, 0))
    view.revalidate()
    view.repaint()
  }
}

internal class CellImpl<T : JComponent>(private val row: RowImpl, override val component: T, var view: JComponent) : Cell<T> {
  var alignX: AlignX = AlignX.LEFT
  var alignY: AlignY = AlignY.CENTER
  var resizable = false
  var rightGap: RightGap? = null
  var gaps: UnscaledGaps? = null
  private var label: JLabel? = null

  override fun align(align: Align): Cell<T> {
    when (align) { is AlignX -> alignX = align; is AlignY -> alignY = align }
    row.relayout()
    return this
  }

  override fun resizableColumn(): Cell<T> { resizable = true; row.relayout(); return this }

  override fun gap(rightGap: RightGap): Cell<T> { this.rightGap = rightGap; row.relayout(); return this }

  override fun customize(customGaps: UnscaledGaps): Cell<T> { gaps = customGaps; row.relayout(); return this }

  override fun visible(isVisible: Boolean): Cell<T> { component.isVisible = isVisible; syncVisibility(); return this }

  override fun bold(): Cell<T> { component.font = (component.font ?: JLabel().font).deriveFont(Font.BOLD); return this }

  override fun label(label: String, position: LabelPosition): Cell<T> = label(JLabel(label), position)

  override fun label(label: JLabel, position: LabelPosition): Cell<T> {
    val old = view
    val wrapper = transparentPanel(if (position == LabelPosition.TOP) BorderLayout(0, 4) else BorderLayout(6, 0))
    wrapper.add(label, if (position == LabelPosition.TOP) BorderLayout.NORTH else BorderLayout.WEST)
    this.label?.let { (it.parent as? JComponent)?.remove(it) }
    this.label = label
    label.labelFor = component
    if (old === component) {
      wrapper.add(old, BorderLayout.CENTER)
      component.addComponentListener(object : ComponentAdapter() {
        override fun componentShown(e: ComponentEvent) = syncVisibility()
        override fun componentHidden(e: ComponentEvent) = syncVisibility()
      })
    } else wrapper.add(old, BorderLayout.CENTER)
    view = wrapper
    row.replaceView(old, wrapper)
    syncVisibility()
    return this
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> { component.task(); return this }

  private fun syncVisibility() {
    val visible = component.isVisible
    label?.isVisible = visible
    if (view !== component) view.isVisible = visible
  }
}

/** The HTML text of text()/comment(): read-only, transparent, wrapped at about 70 characters, links open in the browser. */
internal class HtmlPane(text: String, comment: Boolean) : JEditorPane() {
  init {
    contentType = "text/html"
    isEditable = false
    isFocusable = false
    isOpaque = false
    border = null
    putClientProperty(HONOR_DISPLAY_PROPERTIES, true)
    font = JLabel().font.let { if (comment) it.deriveFont(it.size2D - 1f) else it }
    if (comment) foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
    this.text = if (text.trimStart().startsWith("<html>", ignoreCase = true)) text else "<html>$text</html>"
    addHyperlinkListener { e ->
      if (e.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) BrowserUtil.browse(e.url?.toString() ?: e.description)
    }
  }

  /** Re-reads the text so the document picks the new font (bold(), applyToComponent { font = ... }). */
  override fun setFont(font: Font?) {
    super.setFont(font)
    if (document != null && contentType == "text/html") text = text
  }

  override fun getPreferredSize(): java.awt.Dimension {
    if (isPreferredSizeSet) return super.getPreferredSize()
    val root = getUI().getRootView(this)
    val insets = insets
    val max = getFontMetrics(font).charWidth('0') * 70
    val width = minOf(root.getPreferredSpan(javax.swing.text.View.X_AXIS).toInt() + 1, max)
    root.setSize(width.toFloat(), Int.MAX_VALUE / 2f)
    val height = root.getPreferredSpan(javax.swing.text.View.Y_AXIS).toInt()
    return java.awt.Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom)
  }

  override fun getMinimumSize(): java.awt.Dimension = if (isMinimumSizeSet) super.getMinimumSize() else preferredSize
}
