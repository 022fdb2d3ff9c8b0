package rs2.editor.ui.utils

import com.alex.loaders.interfaces.ComponentDefinition
import java.awt.Font
import java.awt.Graphics2D
import java.awt.Insets
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import rs2.editor.ui.Consts
import rs2.editor.ui.render.InterfaceDraw

object InterfaceUtils {

    fun loadIcon(path: String): ImageIcon = ImageIcon(InterfaceUtils::class.java.getResource(path))

    /** A compact button of just the icon, for rows with little room. */
    fun iconButton(icon: Icon, tip: String, action: () -> Unit): JButton =
        JButton(icon).apply {
            toolTipText = tip
            margin = Insets(0, 0, 0, 0)
            addActionListener { action() }
        }

    /**
     * Without a max the spinner takes any int, negative ones included (X, Y, angles); with a max
     * it runs from 0 to that max.
     */
    fun createSpinner(max: Int = Int.MAX_VALUE, step: Int, font: Font): JSpinner {
        val min = if (max == Int.MAX_VALUE) Int.MIN_VALUE else 0
        return JSpinner(SpinnerNumberModel(0, min, max, step)).apply {
            editor = JSpinner.NumberEditor(this, "#")
            this.font = font
            (editor as JSpinner.DefaultEditor).textField.font = font
        }
    }

    /**
     * Sets option [index] to [text]. A blank text past the end of the options adds nothing, so
     * the empty option rows do not grow every saved component to ten options.
     */
    fun updateRightClickOption(comp: ComponentDefinition, index: Int, text: String) {
        val options = comp.rightClickOptions ?: emptyArray()
        if (index < options.size) {
            options[index] = text
            comp.rightClickOptions = options
        } else if (text.isNotBlank()) {
            comp.rightClickOptions = Array(index + 1) { options.getOrNull(it) ?: "" }.also { it[index] = text }
        }
    }

    /**
     * The selected component is filled and outlined in its type's colours; in edit mode every
     * component is outlined.
     */
    fun drawOutlines(g: Graphics2D, comp: ComponentDefinition, x: Int, y: Int, w: Int, h: Int, selected: Boolean) {
        val outline = Consts.outlineColors[comp.type] ?: return
        if (selected) {
            g.color = Consts.fillColors[comp.type]
            g.fillRect(x, y, w, h)
        }
        if (selected || InterfaceDraw.editMode) {
            g.color = outline
            g.drawRect(x, y, w - 1, h - 1)
        }
    }
}
