/*
 * Draws one sprite as a fixed 80 by 80 tile, with the image centred and its id and pixel size
 * underneath. The selected property only changes how the tile looks: a green border and lighter
 * background when true. Nothing in the tile sets it on click, so the owner manages selection. A
 * hover listener changes the border only while the tile is unselected. addFrameIndicator adds a
 * frame-count label across the top on its first call and only updates that label's text on later
 * calls.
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

import javax.swing.BorderFactory
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.LineBorder

class SpriteTile(val spriteId: Int, image: Image) : JPanel(BorderLayout()) {

    private val imgLabel: JLabel
    private val idLabel: JLabel
    private val sizeLabel: JLabel
    private var frameLabel: JLabel? = null

    /**
     * With a null observer, an Image whose size is not yet known reports -1, and that value then
     * shows in the size label.
     */
    val spriteWidth: Int = image.getWidth(null)
    val spriteHeight: Int = image.getHeight(null)

    /**
     * Each assignment replaces the border and background and repaints, even when the value does
     * not change.
     */
    var selected: Boolean = false
        set(value) {
            field = value
            if (value) {
                border = LineBorder(Color.GREEN, 2)
                background = Color(70, 70, 70)
            } else {
                border = LineBorder(Color.DARK_GRAY, 1)
                background = Color.DARK_GRAY
            }
            repaint()
        }

    init {
        imgLabel = JLabel(ImageIcon(image)).apply { horizontalAlignment = SwingConstants.CENTER }
        idLabel = JLabel(spriteId.toString(), SwingConstants.CENTER).apply {
            foreground = Color.LIGHT_GRAY
            font = font.deriveFont(Font.BOLD, 12f)
        }
        sizeLabel = JLabel("W:$spriteWidth H:$spriteHeight", SwingConstants.CENTER).apply {
            foreground = Color.GRAY
            font = font.deriveFont(10f)
        }

        // Minimum, preferred and maximum sizes are set alike so layouts keep every tile the same
        // size.
        preferredSize = Dimension(80, 80)
        minimumSize = preferredSize
        maximumSize = preferredSize

        // The bevel border lasts only until the first hover exit or selection change replaces it
        // with a line border.
        border = BorderFactory.createLoweredBevelBorder()
        isOpaque = true
        background = Color.DARK_GRAY

        val infoPanel = JPanel(GridLayout(2, 1)).apply {
            isOpaque = false
            add(idLabel)
            add(sizeLabel)
        }

        addMouseListener(object : MouseAdapter() {
            override fun mouseEntered(e: MouseEvent?) {
                if (!selected) border = LineBorder(Color.GRAY, 2)
            }

            override fun mouseExited(e: MouseEvent?) {
                if (!selected) border = LineBorder(Color.DARK_GRAY, 1)
            }
        })

        add(imgLabel, BorderLayout.CENTER)
        add(infoPanel, BorderLayout.SOUTH)
    }

    fun addFrameIndicator(frameCount: Int) {
        // Only the first call builds the overlay panel and revalidates, because only that call
        // adds a component.
        if (frameLabel == null) {
            frameLabel = JLabel("Frames: $frameCount", SwingConstants.CENTER).apply {
                foreground = Color.YELLOW
                font = font.deriveFont(Font.BOLD, 10f)
            }
            val overlay = JPanel(BorderLayout()).apply { isOpaque = false; add(frameLabel!!, BorderLayout.NORTH) }
            add(overlay, BorderLayout.NORTH)
            revalidate()
            repaint()
        } else {
            frameLabel?.text = "Frames: $frameCount"
        }
    }
}
