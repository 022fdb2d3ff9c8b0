/*
 * A modal dialog with no owner frame shows a colour chooser that starts at the component's current
 * colour, above a right-aligned row of OK and Cancel. Nothing is written to the component or the
 * field until OK is pressed.
 */
package rs2.editor.ui.util

import com.alex.loaders.interfaces.ComponentDefinition
import java.awt.BorderLayout
import java.awt.Color
import java.awt.FlowLayout
import java.awt.Frame
import javax.swing.JButton
import javax.swing.JColorChooser
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Picks the colour of [comp]. OK writes the RGB value to comp.color and [colorField], then runs
 * [onPicked]; Cancel changes nothing.
 */
class ColorPicker(
    comp: ComponentDefinition,
    colorField: JTextField,
    onPicked: () -> Unit
) : JDialog(null as Frame?, "Pick color", true) {
    private val chooser = JColorChooser(Color(comp.color))

    init {
        layout = BorderLayout()
        add(chooser, BorderLayout.CENTER)
        val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
        buttons.add(JButton("OK").apply {
            addActionListener {
                // The chosen colour's int carries alpha in its top byte, and the mask keeps only
                // RGB: opaque red 0xFFFF0000 becomes 0xFF0000, stored as 16711680, the decimal
                // text the field then shows.
                comp.color = chooser.color.rgb and 0xFFFFFF
                colorField.text = comp.color.toString()
                dispose()
                onPicked()
            }
        })
        buttons.add(JButton("Cancel").apply { addActionListener { dispose() } })
        add(buttons, BorderLayout.SOUTH)
    }
}
