/*
 * A grid-bag panel for a scroll pane that follows the viewport's width, so content fits
 * horizontally, but keeps its own height, so the pane scrolls vertically in steps of 16 or 64
 * pixels.
 */
package rs2.editor.ui

import java.awt.Dimension
import java.awt.GridBagLayout
import java.awt.Rectangle

import javax.swing.JPanel
import javax.swing.Scrollable

class InterfaceUICreateSectionContentPanel(layout: GridBagLayout) : JPanel(layout), Scrollable {
    override fun getPreferredScrollableViewportSize(): Dimension = preferredSize

    override fun getScrollableUnitIncrement(
        visibleRect: Rectangle?,
        orientation: Int,
        direction: Int,
    ): Int = 16

    override fun getScrollableBlockIncrement(
        visibleRect: Rectangle?,
        orientation: Int,
        direction: Int,
    ): Int = 64

    override fun getScrollableTracksViewportWidth(): Boolean = true

    override fun getScrollableTracksViewportHeight(): Boolean = false
}
