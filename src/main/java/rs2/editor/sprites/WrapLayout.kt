package rs2.editor.sprites

import java.awt.Container
import java.awt.Dimension
import java.awt.FlowLayout

/**
 * FlowLayout subclass that fully supports wrapping of components.
 */
class WrapLayout(align: Int = LEFT, hgap: Int = 5, vgap: Int = 5) : FlowLayout(align, hgap, vgap) {

    override fun preferredLayoutSize(target: Container): Dimension = layoutSize(target, true)

    override fun minimumLayoutSize(target: Container): Dimension = layoutSize(target, false)

    /**
     * Holds the AWT tree lock so the component list and sizes cannot change while rows are
     * measured.
     */
    private fun layoutSize(target: Container, preferred: Boolean): Dimension = synchronized(target.treeLock) {
        val insets = target.insets
        val targetWidth = target.width
        // A zero width means the container has not been laid out yet, so every component fits on
        // one row. FlowLayout keeps the insets and a gap on each side free; the row width below
        // already counts one of those gaps.
        val maxWidth = if (targetWidth > 0) targetWidth - (insets.left + insets.right + hgap) else Int.MAX_VALUE
        var width = 0
        var height = insets.top + vgap
        var rowWidth = 0
        var rowHeight = 0
        for (component in target.components) {
            if (!component.isVisible) continue
            val d = if (preferred) component.preferredSize else component.minimumSize
            // Wrap before a component that would overflow. Row width counts one trailing hgap per
            // component.
            if (rowWidth + d.width > maxWidth) {
                width = maxOf(width, rowWidth)
                height += rowHeight + vgap
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += d.width + hgap
            rowHeight = maxOf(rowHeight, d.height)
        }
        height += rowHeight + insets.bottom
        width = maxOf(width, rowWidth) + insets.left + insets.right
        Dimension(width, height)
    }
}
