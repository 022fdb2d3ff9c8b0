package rs2.editor.ui.utils

import java.awt.Color
import java.awt.Graphics
import javax.swing.JTextField

/** A text field that shows [placeholder] in grey while it is empty. */
class PlaceholderTextField(private val placeholder: String) : JTextField() {

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        if (text.isEmpty()) {
            g.color = Color.GRAY
            g.font = font
            val fm = g.fontMetrics
            g.drawString(placeholder, insets.left, (height - fm.height) / 2 + fm.ascent)
        }
    }
}
