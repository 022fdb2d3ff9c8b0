/*
 * Drives the whole editor window through EditorFixture as a user would. It clicks toolbar buttons
 * and menu items by tooltip or text, dispatches mouse events on the render panel and answers
 * option panes with reply. Each test starts a fresh sample cache and opens the demo interface
 * where needed. It then checks what lies behind the UI: component fields, tree and list contents,
 * painted pixels and files written. Private InterfaceUI fields are read by reflection through
 * field, and pixel paints the render panel into an image on the event thread to sample one colour.
 */
package rs2.editor.ui

import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.store.Store
import java.awt.Color
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import java.util.zip.ZipFile
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JColorChooser
import javax.swing.JComboBox
import javax.swing.JMenuItem
import javax.swing.JFileChooser
import javax.swing.JList
import javax.swing.JOptionPane.NO_OPTION
import javax.swing.JOptionPane.YES_OPTION
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import rs2.editor.properties.PropertyValues
import rs2.editor.ui.render.InterfaceDraw
import rs2.editor.ui.selection.SelectionModel
import rs2.editor.ui.selection.SelectionSource

/** The editor window's jobs, run as a user runs them, on the sample cache's demo interface. */
class EditorJobsTest : EditorFixture() {
    /**
     * These are getters rather than stored values because restart replaces ui.
     */
    private val panel get() = ui.getRenderPanel()
    private val tree get() = field<JTree>("componentTree")
    private val list get() = field<JList<ComponentDefinition>>("componentList")

    /**
     * Paints the panel into an RGB image of its current size and returns the pixel at x, y with
     * alpha masked off.
     */
    private fun pixel(x: Int, y: Int): Int = edt {
        val image = BufferedImage(panel.width, panel.height, BufferedImage.TYPE_INT_RGB)
        panel.paint(image.graphics)
        image.getRGB(x, y) and 0xFFFFFF
    }

    /**
     * Dispatches each event on the event thread with button 1 down, so a press, a drag and a
     * release reach the panel's listeners in that order.
     */
    private fun mouse(vararg events: Pair<Int, Pair<Int, Int>>) = edt {
        for ((id, at) in events) panel.dispatchEvent(
            MouseEvent(panel, id, 0L, MouseEvent.BUTTON1_DOWN_MASK, at.first, at.second, 1, false, MouseEvent.BUTTON1)
        )
    }

    private fun drag(from: Pair<Int, Int>, to: Pair<Int, Int>) =
        mouse(MouseEvent.MOUSE_PRESSED to from, MouseEvent.MOUSE_DRAGGED to to, MouseEvent.MOUSE_RELEASED to to)

    /**
     * Property rows are looked up by label in InterfaceUI's field map, and the cast fails if the
     * row is another kind of field.
     */
    private fun spinner(name: String) = ui.getFieldMap()[name] as JSpinner
    private fun text(name: String) = ui.getFieldMap()[name] as JTextField

    @Test
    fun `start lists the interfaces whose file 0 starts with 0xFF`() {
        // Runs before the editor starts. Archive 900 gets a file 0 made of bytes 1, 2, 3, so it
        // must not appear in the list.
        start { dir -> Store(dir.path).use { it.indexes[3].putFile(900, 0, byteArrayOf(1, 2, 3)) } }
        assertEquals(listOf(DEMO, 205, 625, 658, 752, 778, 801), ui.getInterfacesListModel().elements().toList())
        assertTrue(ui.isShowing)
    }

    @Test
    fun `find an interface by id`() {
        start()
        // The search panel is reached by going up three parents from the list and taking the first
        // child, so this lookup depends on that nesting.
        val search = (ui.getInterfacesList().parent.parent.parent as JPanel).getComponent(0) as JPanel
        val field = search.getComponent(0) as JTextField
        val find = search.getComponent(1) as JButton
        edt { field.text = "801"; find.doClick() }
        assertEquals(801, ui.getInterfacesList().selectedValue)
        // Find both selects the id in the list and opens that interface on the render panel.
        assertEquals(801, panel.interfaceId)
        edt { field.text = "9999" }
        later { find.doClick() }
        // An unknown id shows a message pane, so the click runs through later and reply reads the
        // pane.
        assertEquals("Interface 9999 not found.", reply())
    }

    @Test
    fun `open an interface fills tree and list and draws it`() {
        start()
        open(DEMO)
        val root = tree.model.root as DefaultMutableTreeNode
        // The list holds all 15 components, but the interface node has only 10 direct children, so
        // the rest sit deeper in the tree.
        assertEquals(1, root.childCount)
        assertEquals(10, root.getChildAt(0).childCount)
        assertEquals(15, list.model.size)
        assertEquals(0x3366CC, pixel(130, 45)) // filled figure 2
        assertEquals(0x00FFFF, pixel(20, 140)) // line 5
        assertEquals(0xFF00FF, pixel(320, 145)) // hidden figure 7, shown
        // Underline markup with no colour must leave the drawn figure unchanged.
        comp(DEMO, 14)!!.text = "<u>Button</u>" // an underline without a colour
        assertEquals(0x3366CC, pixel(130, 45))
    }

    @Test
    fun `tree list and canvas select together and fill the property rows`() {
        start()
        open(DEMO)
        val demo = (tree.model.root as DefaultMutableTreeNode).getChildAt(0) as DefaultMutableTreeNode
        // The selection starts in the tree, then the list, then the canvas, and each time it is
        // checked in the other views.
        edt { tree.selectionPath = TreePath((demo.getChildAt(1) as DefaultMutableTreeNode).path) }
        assertEquals(comp(DEMO, 2), list.selectedValue)
        assertEquals(90, spinner("X").value)
        edt { list.setSelectedValue(comp(DEMO, 4), true) }
        assertEquals(comp(DEMO, 4), (tree.lastSelectedPathComponent as DefaultMutableTreeNode).userObject)
        // The Hash row shows the interface id shifted left 16 bits, or'd with the component id.
        assertEquals("${DEMO shl 16 or 4}", text("Hash").text)
        mouse(MouseEvent.MOUSE_PRESSED to (40 to 40), MouseEvent.MOUSE_RELEASED to (40 to 40))
        // A canvas click at 40, 40 hits sprite 1.
        assertEquals(comp(DEMO, 1), InterfaceUI.selectedComponent)
        assertEquals(comp(DEMO, 1), list.selectedValue)
        // The tree and list select it again: that repeat keeps the canvas's source, for the handles.
        assertEquals(SelectionSource.MOUSE, SelectionModel.source)
    }

    @Test
    fun `show options, view by type and render mode`() {
        start()
        open(DEMO)
        // Show Hidden starts checked, so one click turns it off and the pixel where figure 7 was
        // magenta now reads light grey.
        edt { (button("Show Hidden") as JCheckBox).doClick() }
        assertFalse(panel.showHidden)
        assertEquals(Color.LIGHT_GRAY.rgb and 0xFFFFFF, pixel(320, 145))
        edt {
            val combos = all(ui).filterIsInstance<JComboBox<*>>().toList()
            // Moving the second combo to index 1 and back to 0 lands a selection change on Layer,
            // after which the list holds only components 0, 8, 12 and 13.
            combos.first { it.getItemAt(1) == "Type" }.selectedIndex = 1
            combos.first { it.getItemAt(0) == "Layer" && it.itemCount == 6 }.selectedIndex = 1
            combos.first { it.getItemAt(0) == "Layer" && it.itemCount == 6 }.selectedIndex = 0
        }
        assertEquals(listOf(0, 8, 12, 13), (0 until list.model.size).map { list.model.getElementAt(it).componentId })
        // A canvas click still selects sprite 1 even though the filtered list does not hold it.
        mouse(MouseEvent.MOUSE_PRESSED to (40 to 40), MouseEvent.MOUSE_RELEASED to (40 to 40))
        assertEquals(20, spinner("X").value) // sprite 1, in neither view
        // Choosing Edit in the render-mode combo sets InterfaceDraw.editMode.
        edt { all(ui).filterIsInstance<JComboBox<*>>().first { it.getItemAt(1) == "Edit" }.selectedIndex = 1 }
        assertTrue(InterfaceDraw.editMode)
        assertEquals(0, pixel(500, 300))
    }

    @Test
    fun `drag, resize, undo, redo and the mouse toggle`() {
        start()
        open(DEMO)
        val sprite = comp(DEMO, 1)!!
        // The drag from 40,40 to 60,50 moves sprite 1 by 20, 10, from 20,20 to 40,30.
        drag(40 to 40, 60 to 50)
        assertEquals(40 to 30, sprite.baseX to sprite.baseY)
        drag(87 to 77, 97 to 87) // bottom-right handle
        // The handle drag adds 10 to the width, from 48 to 58, as the undo that follows shows.
        assertEquals(58 to 58, sprite.baseWidth to sprite.baseHeight)
        click("Undo last change (Ctrl Z)")
        assertEquals(48, sprite.baseWidth)
        // A second undo, through the Undo menu item, reverts the move back to 20, 20.
        click("Undo")
        assertEquals(20 to 20, sprite.baseX to sprite.baseY)
        click("Redo last change (Ctrl Y)")
        assertEquals(40, sprite.baseX)
        // The Undo menu item carries the Ctrl Z accelerator.
        assertEquals("ctrl pressed Z", (button("Undo") as JMenuItem).accelerator.toString())
        drag(53 to 223, 63 to 233) // bottom-right handle of sprite 9, inside layer 8
        // Resizing the nested sprite 9 widens it to 34 and leaves its x at 10.
        assertEquals(34 to 10, comp(DEMO, 9)!!.baseWidth to comp(DEMO, 9)!!.baseX)
        // With the mouse off a drag changes nothing, and Toggle drag & resize turns editing back
        // on, so the next drag moves the sprite by 10.
        click("Mouse: Off")
        drag(50 to 40, 90 to 40)
        assertEquals(40, sprite.baseX)
        click("Toggle drag & resize")
        drag(50 to 40, 60 to 40)
        assertEquals(50, sprite.baseX)
    }

    @Test
    fun `edited rows are saved by the button and File Save and read back after a restart`() {
        start()
        open(DEMO)
        select(DEMO, 1)
        edt { text("Name").text = "Arrow"; spinner("X").value = 33 }
        // Name and X are saved by the component button and Y only by File Save. restart reloads
        // from disk, so all three must have been written.
        click("Save the selected component")
        edt { spinner("Y").value = 44 }
        click("Save")
        restart()
        val saved = comp(DEMO, 1)!!
        assertEquals(Triple("Arrow", 33, 44), Triple(saved.name, saved.baseX, saved.baseY))
    }

    @Test
    fun `new interface by button and File New`() {
        start()
        click("Create a new interface")
        click("New")
        // The button and the menu item each add one interface after 801, the last one in the
        // sample, giving 802 and 803.
        assertEquals(listOf(802, 803), ui.getInterfacesListModel().elements().toList().takeLast(2))
        val made = ComponentDefinition.getInterface(803)!!
        // A new interface holds a single component, of type 5, and is opened at once.
        assertEquals(listOf(5), made.map { it.type })
        assertEquals(803, panel.interfaceId)
    }

    @Test
    fun `clean interface keeps component 0 after confirmation`() {
        start()
        open(DEMO)
        later { button("Clean the selected interface (remove all components except 0)").doClick() }
        // reply answers YES and returns the question text.
        assertEquals("Are you sure you want to clean interface $DEMO?", reply(YES_OPTION))
        assertEquals(1, ComponentDefinition.getInterfaceDefinitionsComponentsSize(DEMO))
        assertEquals(1, tree.model.getChildCount(tree.model.root))
    }

    @Test
    fun `delete the selected component, refused without one or for component 0`() {
        start()
        open(DEMO)
        val delete = "Remove selected component"
        later { button(delete).doClick() }
        // Delete is refused first with nothing selected and then for component 0. For a layer it
        // asks for confirmation because its children are removed as well.
        assertEquals("Please select a component first.", reply())
        select(DEMO, 0)
        later { button(delete).doClick() }
        assertEquals("Please select a valid component first.", reply())
        select(DEMO, 8)
        later { button(delete).doClick() }
        assertTrue(reply(YES_OPTION).endsWith("this component is a layer, childs will be removed as well."))
        assertNull(comp(DEMO, 8))
        assertFalse((0 until list.model.size).any { list.model.getElementAt(it).componentId == 8 })
    }

    @Test
    fun `add buttons and menu copy the templates into the open interface as its next component`() {
        start()
        open(DEMO)
        // Each add places its template as the next component, from 15 upward, with the expected
        // type.
        val adds = listOf("layer" to 0, "figure" to 3, "sprite" to 5, "model" to 6, "text" to 4, "line" to 9)
        adds.forEachIndexed { i, (name, type) ->
            click("Create a $name component")
            val added = InterfaceUI.selectedComponent!!
            assertEquals(Triple(DEMO, 15 + i, type), Triple(added.interfaceId, added.componentId, added.type))
        }
        assertEquals(801 shl 16, comp(801, 4)!!.parentId) // the template stays as it was
        // Removing 17 leaves a gap in 15 to 20.
        select(DEMO, 17)
        later { button("Remove selected component").doClick() }
        reply(YES_OPTION)
        click("Add Sprite component") // past the last file, not into the gap
        assertEquals(21, InterfaceUI.selectedComponent!!.componentId)
        // Component 20, the line added last, is still there with type 9.
        assertEquals(9, comp(DEMO, 20)!!.type)
    }

    @Test
    fun `copy and paste a component with its children as new components`() {
        start()
        open(DEMO)
        select(DEMO, 8)
        click("Copy the selected component")
        open(778)
        click("Paste the copied component into the selected interface")
        val pasted = ComponentDefinition.getInterface(778)!!
        // Interface 778 gets layer 8 as component 1, followed by its three children, each
        // reparented to 778<<16|1, while the pasted layer's own parent becomes -1.
        assertEquals(listOf(0, 5, 4, 3), pasted.drop(1).map { it.type })
        assertEquals(listOf(-1, 778 shl 16 or 1, 778 shl 16 or 1, 778 shl 16 or 1), pasted.drop(1).map { it.parentId })
        // The pasted layer is left selected.
        assertEquals(pasted[1], InterfaceUI.selectedComponent)
    }

    @Test
    fun `copy components dialog copies ids and ranges and refuses bad input`() {
        start()
        later { button("Copy Components").doClick() }
        val dialog = dialog("Copy components")
        // The dialog's four text fields, in order: source, target, ids and start id.
        val (source, target, ids, startAt) = edt { all(dialog).filterIsInstance<JTextField>().toList() }
        fun copy(vararg texts: String): String {
            edt { listOf(source, target, ids, startAt).zip(texts).forEach { (f, t) -> f.text = t } }
            later { button("Copy", dialog).doClick() }
            return reply()
        }
        // Each bad input gets its own message. Blank ids and a descending range such as 3-1 both
        // count as invalid ids.
        assertEquals("Source Interface must be a valid number", copy("x", "", "1", "0"))
        assertEquals("Target Interface must be a valid number", copy("0", "y", "1", "0"))
        assertEquals("Invalid component IDs", copy("0", "", "", "0"))
        assertEquals("Invalid component IDs", copy("0", "", "3-1", "0"))
        // The range 0-3 expands to four ids and 8 adds a fifth. The copy then also selects the
        // target interface in the list.
        assertEquals("Components copied into interface ID=778", copy("$DEMO", "778", "0-3,8", "0"))
        edt { dialog.dispose() }
        assertEquals(listOf(0, 0, 5, 3, 3, 0), ComponentDefinition.getInterface(778)!!.map { it.type })
        assertEquals(778, ui.getInterfacesList().selectedValue)
    }

    @Test
    fun `script templates are written at the id asked for`() {
        start()
        open(DEMO)
        later { button("Simple button").doClick() }
        // With the interface open but no component selected the template is refused, and selecting
        // component 1 lets the items run.
        assertEquals("Please select an interface from the list first", reply())
        select(DEMO, 1)
        val items = listOf("Simple button", "Close Button", "Tooltip button", "Spell Button",
            "Highlight Button", "Simple dual color Button", "Layer with scrollbar")
        items.forEachIndexed { i, item ->
            later { button(item).doClick() }
            // Ids asked for are 20, 22, and so on up to 32. Highlight Button at 28 also writes 29,
            // and Simple dual color Button at 30 also writes 31, each child parented to the id
            // asked for. Layer with scrollbar fills 32 and 33.
            reply((20 + 2 * i).toString())
        }
        assertEquals(listOf(20, 22, 24, 26, 28, 29, 30, 31, 32, 33), (20..33).filter { comp(DEMO, it) != null })
        assertEquals(listOf(5, 5, 4), listOf(22, 29, 31).map { comp(DEMO, it)!!.type })
        assertEquals((DEMO shl 16 or 28) to (DEMO shl 16 or 30), comp(DEMO, 29)!!.parentId to comp(DEMO, 31)!!.parentId)
        later { button("Close Button").doClick() }
        reply("x")
        // An id that is not a number gets an error pane after the input pane.
        assertEquals("Invalid Component ID", reply())
    }

    @Test
    fun `print the component or the interface to data prints`() {
        start()
        open(DEMO)
        select(DEMO, 1)
        // Prints go to data/prints under the working directory, not the temporary cache, so the
        // finally deletes them.
        val files = listOf(File("data/prints/interface_${DEMO}_component_1.txt"), File("data/prints/interface_$DEMO.txt"))
        try {
            later { button("Print either the selected component or the entire interface to a text file").doClick() }
            // The first pane chooses between component and interface, and OK keeps the default,
            // the component.
            reply()
            assertEquals("Component [1] from interface [$DEMO] was exported to data/prints/", reply())
            assertTrue(files[0].readText().contains("spriteId = 1"))
            later { button("Print either the selected component or the entire interface to a text file").doClick() }
            // The last radio button in the pane chooses the whole interface.
            val dumpAll = edt { all(pane()).filterIsInstance<JRadioButton>().last() }
            edt { dumpAll.isSelected = true }
            reply()
            assertEquals("Interface [$DEMO] with 15 components was exported to data/prints/", reply())
            assertTrue(files[1].readText().contains("Nested layer"))
        } finally {
            files.forEach { it.delete() }
        }
    }

    @Test
    fun `pick color and font preview`() {
        start()
        open(DEMO)
        select(DEMO, 2)
        later { button("Pick color").doClick() }
        val picker = dialog("Pick color")
        edt { all(picker).filterIsInstance<JColorChooser>().first().color = Color(0x123456) }
        edt { button("OK", picker).doClick() }
        assertEquals(0x123456, comp(DEMO, 2)!!.color)
        // The Color row shows the decimal value: 0x123456 is 1193046.
        assertEquals("1193046", text("Color").text)
        later { button("Font preview").doClick() }
        // Font preview shows its content as a scroll pane inside the option pane's message.
        assertTrue(pane().message is javax.swing.JScrollPane)
        reply()
    }

    @Test
    fun `save as writes the open interface to a dat file`() {
        start()
        open(DEMO)
        select(DEMO, 1)
        later { button("Save as").doClick() }
        assertEquals("Are you sure you want to export interface $DEMO to .dat?", reply(YES_OPTION))
        val out = File(dir, "interface_$DEMO.dat")
        val chooser = edt { all(dialog("Select output file for interface $DEMO")).first { it is JFileChooser } as JFileChooser }
        edt { chooser.selectedFile = out; chooser.approveSelection() }
        assertEquals("Interface $DEMO exported to ${out.absolutePath}", reply())
        // The expected file length is the sum of each component's encoding, with scripts where the
        // component has them.
        val expected = ComponentDefinition.getInterface(DEMO)!!.sumOf { it.encode(it.hasScripts).size }
        assertEquals(expected.toLong(), out.length())
    }

    @Test
    fun `backup cache zips the cache folder into the dump folder`() {
        start()
        later { button("Backup cache").doClick() }
        val message = reply()
        // The second line of the message is the zip's path, and its entries must be exactly the
        // main_file_cache files of the cache folder.
        val zip = File(message.substringAfter("\n"))
        assertEquals(File(PropertyValues.getDumpPath()).absolutePath, zip.parentFile.absolutePath)
        val names = ZipFile(zip).use { z -> z.entries().toList().map { it.name } }
        assertEquals(dir.list()!!.filter { it.startsWith("main_file_cache") }.sorted(), names.sorted())
    }

    @Test
    fun `about and release notes`() {
        start()
        later { button("About").doClick() }
        // Credits is a plain dialog, so it is disposed directly instead of answered.
        edt { dialog("Credits").dispose() }
        later { button("Release Notes").doClick() }
        // Release Notes asks before it goes on. Answering NO ends the flow at that prompt, whose
        // text is checked here.
        assertTrue(reply(NO_OPTION).contains("taken to an external website"))
    }
}
