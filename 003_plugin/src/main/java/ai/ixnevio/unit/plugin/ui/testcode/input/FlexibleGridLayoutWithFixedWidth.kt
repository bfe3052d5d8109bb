/*
 * Lays out components in a grid that reports a fixed reference width and a height built from its
 * rows. Both size methods work out the missing grid dimension from the component count, then add
 * each row's tallest height, the vertical gaps and the insets. layoutContainer scales every
 * preferred size by the parent's actual size relative to that preferred total before placing the
 * cells.
 */
package ai.ixnevio.unit.plugin.ui.testcode.input

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.GridLayout
import java.awt.Insets

/**
 * A positive rows value fixes the row count and the columns follow from it; with rows at zero,
 * cols fixes the columns instead. referenceWidth is a var, so the width reported by both size
 * methods can be changed after construction.
 */
class FlexibleGridLayoutWithFixedWidth(rows: Int, cols: Int, var referenceWidth:Int):GridLayout(rows, cols){
    // Width is always referenceWidth; height is the sum of the tallest component of each row
    override fun preferredLayoutSize(parent: Container): Dimension {
        // The tree lock keeps the component list and their sizes steady while they are read, as
        // GridLayout's own methods do.
        synchronized(parent.getTreeLock()) {
            val insets: Insets = parent.getInsets()
            val ncomponents: Int = parent.getComponentCount()
            var nrows: Int = rows
            var ncols: Int = columns
            if (nrows > 0) {
                ncols = (ncomponents + nrows - 1) / nrows
            } else {
                nrows = (ncomponents + ncols - 1) / ncols
            }
            val h = IntArray(nrows)
            for (i in 0 until ncomponents) {
                val r: Int = i / ncols
                val comp: Component = parent.getComponent(i)
                val d: Dimension = comp.getPreferredSize()
                if (h[r] < d.height) {
                    h[r] = d.height
                }
            }
            var nh: Int = 0
            for (i in 0 until nrows) {
                nh += h[i]
            }
            // For example, 5 components in 3 rows with row heights 20, 30 and 25 and a vgap of 5
            // give 75 + 2 × 5 = 85, plus the top and bottom insets.
            return Dimension(
                insets.left + insets.right + referenceWidth, insets.top
                        + insets.bottom + nh
                        + (nrows - 1) * vgap
            )
        }
    }

    /**
     * Mirrors preferredLayoutSize but uses minimum heights; the width stays referenceWidth, so the
     * minimum is never narrower than the preferred size.
     */
    override fun minimumLayoutSize(parent: Container): Dimension {
        synchronized(parent.getTreeLock()) {
            val insets: Insets = parent.getInsets()
            val ncomponents: Int = parent.getComponentCount()
            var nrows: Int = rows
            var ncols: Int = columns
            if (nrows > 0) {
                // As in preferredLayoutSize, columns here follow the row count. For example, 5
                // components in 3 rows give 2 columns.
                ncols = (ncomponents + nrows - 1) / nrows
            } else {
                nrows = (ncomponents + ncols - 1) / ncols
            }

            val h = IntArray(nrows)
            for (i in 0 until ncomponents) {
                val r: Int = i / ncols
                val comp: Component = parent.getComponent(i)
                val d: Dimension = comp.getMinimumSize()
                if (h[r] < d.height) {
                    h[r] = d.height
                }
            }
            var nh: Int = 0
            for (i in 0 until nrows) {
                nh += h[i]
            }
            return Dimension(
                insets.left + insets.right + referenceWidth, insets.top
                        + insets.bottom + nh
                        + (nrows - 1) * vgap
            )
        }
    }

    override fun layoutContainer(parent: Container) {
        synchronized(parent.getTreeLock()) {
            val insets: Insets = parent.getInsets()
            val ncomponents: Int = parent.getComponentCount()
            var nrows: Int = rows
            var ncols: Int = columns

            if (ncomponents == 0) {
                return
            }
            if (nrows > 0) {
                ncols = (ncomponents + nrows - 1) / nrows
            } else {
                nrows = (ncomponents + ncols - 1) / ncols
            }
            // Preferred sizes are scaled to the space the parent actually has
            val pd: Dimension = preferredLayoutSize(parent)
            // pd.width is referenceWidth plus insets, not the components' own widths. With a
            // parent 400 wide and a referenceWidth of 200, every preferred width doubles, and
            // toInt then truncates it.
            val sw: Double = 1.0 * parent.getWidth() / pd.width
            val sh: Double = 1.0 * parent.getHeight() / pd.height

            val w = IntArray(ncols)
            val h = IntArray(nrows)
            for (i in 0 until ncomponents) {
                val r: Int = i / ncols
                val c: Int = i % ncols
                val comp: Component = parent.getComponent(i)
                val d: Dimension = comp.getPreferredSize()
                d.width = (sw * d.width).toInt()
                d.height = (sh * d.height).toInt()
                if (w[c] < d.width) {
                    w[c] = d.width
                }
                if (h[r] < d.height) {
                    h[r] = d.height
                }
            }

            var x: Int = insets.left
            // Cells are placed column by column, and y restarts at the top for each column. The
            // index r * ncols + c keeps row-major order, so with 5 components in 2 columns,
            // component 2 sits in row 1, column 0.
            for (c in 0 until  ncols) {
                var y: Int = insets.top
                for (r in 0 until nrows) {
                    val i: Int = r * ncols + c
                    if (i < ncomponents) {
                        val comp: Component = parent.getComponent(i)
                        comp.setBounds(x, y, w[c], h[r])
                    }
                    // y still advances past an empty trailing slot, so rows stay aligned across
                    // all columns.
                    y += h[r] + vgap
                }
                x += w[c] + hgap
            }
        }
    }
}
