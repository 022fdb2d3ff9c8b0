/*
 * Shows one sprite frame as a fixed 80×80 dark tile, with its image in the centre and its id and
 * pixel size beneath. The selected property switches the border and background between a green
 * highlighted look and a plain one. The mouse listener gives a grey hover border only to
 * unselected tiles. addOverlay adds a yellow caption strip at the top on its first call and only
 * changes that caption's text afterwards.
 */
package rs2.editor.sprites

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.GridLayout
import java.awt.Image
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.LineBorder

class FrameTile(val frameId: Int, image: Image) : JPanel(BorderLayout()) {

    private val imgLabel: JLabel = JLabel(ImageIcon(image)).apply {
        horizontalAlignment = SwingConstants.CENTER
    }

    private val idLabel: JLabel = JLabel(frameId.toString(), SwingConstants.CENTER).apply {
        foreground = Color.LIGHT_GRAY
        font = font.deriveFont(Font.BOLD, 12f)
    }

    /**
     * Image.getWidth and getHeight return -1 while the size is not yet known, and that value would
     * then appear in the size label.
     */
    private val frameWidth = image.getWidth(null)
    private val frameHeight = image.getHeight(null)

    private val sizeLabel: JLabel = JLabel("$frameWidth × $frameHeight", SwingConstants.CENTER).apply {
        foreground = Color.GRAY
        font = font.deriveFont(10f)
    }

    private var overlayLabel: JLabel? = null

    var selected: Boolean = false
        set(value) {
            field = value
            if (value) {
                border = LineBorder(Color.GREEN, 2)
                background = Color(75, 75, 75)
            } else {
                // Deselecting sets background (55,55,55), not the (45,45,45) a tile starts with in
                // init.
                border = LineBorder(Color.DARK_GRAY, 1)
                background = Color(55, 55, 55)
            }
            repaint()
        }

    init {
        // Setting minimum and maximum to the preferred size pins the tile at 80×80 under layouts
        // that respect them, even when the image is larger.
        preferredSize = Dimension(80, 80)
        minimumSize = preferredSize
        maximumSize = preferredSize
        border = LineBorder(Color.DARK_GRAY, 1)
        isOpaque = true
        background = Color(45, 45, 45)

        val infoPanel = JPanel(GridLayout(2, 1)).apply {
            isOpaque = false
            add(idLabel)
            add(sizeLabel)
        }

        // Hover highlight, only while the tile is not selected
        addMouseListener(object : MouseAdapter() {
            // Hover changes only the border; a tile selected while the mouse is over it keeps its
            // green border on exit, because exiting also checks selected.
            override fun mouseEntered(e: MouseEvent?) {
                if (!selected) {
                    border = LineBorder(Color.GRAY, 2)
                }
            }

            override fun mouseExited(e: MouseEvent?) {
                if (!selected) {
                    border = LineBorder(Color.DARK_GRAY, 1)
                }
            }
        })

        add(imgLabel, BorderLayout.CENTER)
        add(infoPanel, BorderLayout.SOUTH)
    }

    fun addOverlay(text: String) {
        // The overlay panel takes the NORTH slot only once, so repeated calls reuse the label
        // instead of stacking panels; revalidate is needed because a child is added after the tile
        // was laid out.
        if (overlayLabel == null) {
            overlayLabel = JLabel(text, SwingConstants.CENTER).apply {
                foreground = Color.YELLOW
                font = font.deriveFont(Font.BOLD, 10f)
            }

            val overlayPanel = JPanel(BorderLayout()).apply {
                isOpaque = false
                add(overlayLabel!!, BorderLayout.NORTH)
            }
            add(overlayPanel, BorderLayout.NORTH)
            revalidate()
            repaint()
        } else {
            overlayLabel?.text = text
        }
    }

}
