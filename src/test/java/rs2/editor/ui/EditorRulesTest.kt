/*
 * Drives the editor window through the fixture's helpers and checks the results on the component
 * definitions themselves: clicks, handle resizing and undo/redo on the render panel, form rows
 * packed into settings bits on save, and refusal to save a blank definition.
 */
package rs2.editor.ui

import com.alex.loaders.interfaces.ComponentDefinition
import java.awt.event.MouseEvent
import javax.swing.JComboBox
import javax.swing.JSpinner
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Rules the editor window's jobs rest on. */
class EditorRulesTest : EditorFixture() {

    @Test
    fun `canvas clicks skip layers and hidden components, resizing stops at 1, a new edit drops redo`() {
        start()
        open(DEMO)
        val panel = ui.getRenderPanel()
        fun mouse(id: Int, x: Int, y: Int) = edt {
            // Synthetic button-1 events go straight to the panel's listeners at (x, y), so no real
            // pointer is needed.
            panel.dispatchEvent(MouseEvent(panel, id, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1))
        }
        fun click(x: Int, y: Int): ComponentDefinition? {
            mouse(MouseEvent.MOUSE_PRESSED, x, y)
            mouse(MouseEvent.MOUSE_RELEASED, x, y)
            return panel.selectedComponent
        }
        val sprite = comp(DEMO, 1)!!
        assertEquals(sprite, click(40, 40))
        assertNull(click(500, 300)) // only the root layer is there
        edt { panel.showHidden = false }
        select(DEMO, 2) // from the tree
        assertEquals(comp(DEMO, 7), click(320, 145)) // hidden figure 7, reached while the selection is not the mouse's
        click(40, 40)
        assertNull(click(320, 145)) // and skipped while it is
        // Dragging the left handle to x=200 carries the left edge past the right one, so the width
        // is expected to stop at 1 rather than reach 0 or go negative.
        mouse(MouseEvent.MOUSE_PRESSED, 21, 44) // left handle
        mouse(MouseEvent.MOUSE_DRAGGED, 200, 44)
        mouse(MouseEvent.MOUSE_RELEASED, 200, 44)
        assertEquals(1, sprite.baseWidth)
        edt { panel.undo() }
        // Undo is expected to put back the width the sprite had before the drag.
        assertEquals(48, sprite.baseWidth)
        // This click on the sprite is expected to count as a new edit, so the undone resize can no
        // longer be redone.
        click(40, 40)
        assertFalse(panel.hasRedo())
    }

    @Test
    fun `save writes the settings rows into their bits`() {
        start()
        open(DEMO)
        select(DEMO, 1)
        val fields = ui.getFieldMap()
        edt {
            (fields["IEventDepth"] as JSpinner).value = 12
            (fields["UnknownBits28to30"] as JSpinner).value = 9
            (fields["UseOnNpc"] as JComboBox<*>).selectedItem = "true"
            (fields["Slot 3"] as JComboBox<*>).selectedItem = "true"
            ui.save(comp(DEMO, 1)!!)
        }
        val settings = comp(DEMO, 1)!!.settings
        // Worked values: depth 12 is expected back as 7, 9 in bits 28 to 30 comes back as 1, and
        // UseOnNpc sets bit 12; Slot 3 sets bit 2 of optionMask, so 1 shl 2 = 4.
        assertEquals(listOf(7, 1, 1 shl 12), listOf(settings.interfaceEventDepth(), settings.unknownBits28to30(), settings.settings and (1 shl 12)))
        assertEquals(1 shl 2, comp(DEMO, 1)!!.optionMask)
    }

    @Test
    fun `save refuses a component without interface and id`() {
        start()
        // A bare ComponentDefinition belongs to no opened interface, so saving it must stop with
        // the message below.
        edt { ui.selectComponent(ComponentDefinition()) }
        later { button("Save the selected component").doClick() }
        assertEquals("Please select a valid component & interface before saving it.", reply())
    }
}
