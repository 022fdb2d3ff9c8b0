/*
 * Widens or narrows a section panel by 50 pixels per left or right click, clamped between minWidth
 * and maxWidth. The width lives in a shared IntRef, so other holders of that reference see each
 * change, and a shared BooleanRef blocks resizing while set.
 */
package rs2.editor.ui

import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JPanel
import javax.swing.SwingUtilities

import kotlin.jvm.internal.Ref

class InterfaceUICreateSectionTitleMouseListener(
    private val locked: Ref.BooleanRef,
    private val expandedWidth: Ref.IntRef,
    private val maxWidth: Int,
    private val minWidth: Int,
    private val sectionPanel: JPanel,
) : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        if (!locked.element) {
            // With expandedWidth 280 and maxWidth 300, a left click gives 300, not 330; other
            // buttons keep the width.
            expandedWidth.element = when {
                SwingUtilities.isLeftMouseButton(e) ->
                    minOf(expandedWidth.element + 50, maxWidth)

                SwingUtilities.isRightMouseButton(e) ->
                    maxOf(expandedWidth.element - 50, minWidth)

                else -> expandedWidth.element
            }
            // Only the width changes; the height comes from the current preferred size, and
            // revalidate lets the parent layout apply it.
            sectionPanel.preferredSize = Dimension(expandedWidth.element, sectionPanel.preferredSize.height)
            sectionPanel.revalidate()
            sectionPanel.repaint()
        }
    }
}
