/*
 * Toolbar and menu actions for the interface editor. Each button factory at the bottom wires a
 * Swing button to one action above. That action reads the editor's selected component or selected
 * interface, writes encoded component data into cache index 3, and then reloads and repaints the
 * editor through InterfaceUI.instance. Several actions replace the static
 * ComponentDefinition.componentDefinition array after writing, so later lookups start from an
 * empty array. Copy and paste share copiedComponent, and paste does nothing until a copy has run.
 * The mouse toggle updates mouseButton and mouseMenuItem only once those have been set.
 */
package rs2.editor.ui.menu

import com.alex.Cache
import com.alex.io.InputStream
import com.alex.io.OutputStream
import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.loaders.interfaces.ComponentType
import com.alex.util.crc32.CRC32HGenerator
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Frame
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import javax.imageio.ImageIO
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JScrollPane
import javax.swing.JTextField
import rs2.editor.properties.PropertyValues
import rs2.editor.sprites.SpriteManager
import rs2.editor.ui.InterfaceUI
import rs2.editor.ui.render.InterfaceDraw
import rs2.editor.ui.util.ColorPicker
import rs2.editor.ui.util.GenericPrinter
import rs2.editor.ui.util.MultiCopy
import rs2.editor.ui.utils.ComponentCopy
import rs2.editor.ui.utils.InterfaceUtils

object InterfaceUIButton {

    /**
     * Set only by toggleMouseButton. toggleMouseAction swaps its icon only when it is non-null.
     */
    private var mouseButton: JButton? = null
    /**
     * Nothing in this object assigns it. toggleMouseAction checks isInitialized before writing its
     * text, so toggling works without a menu item.
     */
    lateinit var mouseMenuItem: JMenuItem
    /**
     * Holds the tree built by copyComponent until the next copy. pasteComponent reads it without
     * clearing it, so one copy can be pasted many times.
     */
    private var copiedComponent: ComponentCopy? = null

    /**
     * Each add helper passes two numbers to InterfaceUI.addComponent, plus an optional block that
     * adjusts the new definition. It returns null when no editor instance exists.
     */
    fun addSprite() = InterfaceUI.instance?.addComponent(801, 4)

    fun addModel() = InterfaceUI.instance?.addComponent(205, 90) {
        // Places the new model at the parent's origin.
        it.baseX = 0
        it.baseY = 0
    }

    fun addLayer() = InterfaceUI.instance?.addComponent(778, 0) {
        it.baseX = 0
        it.baseY = 0
        // Layers also get a fixed 50 by 50 base size, on top of the origin position.
        it.baseWidth = 50
        it.baseHeight = 50
    }

    fun addFigure() = InterfaceUI.instance?.addComponent(625, 0) {
        it.baseX = 0
        it.baseY = 0
    }

    fun addText() = InterfaceUI.instance?.addComponent(752, 5) {
        it.baseX = 0
        it.baseY = 0
    }

    fun addLine() = InterfaceUI.instance?.addComponent(658, 39) {
        it.baseX = 0
        it.baseY = 0
    }

    fun addNewInterface() {
        // The new id is the current interface count. For example, if the count is 1200, the new
        // interface becomes id 1200, one past the last slot.
        val newId = ComponentDefinition.getInterfaceDefinitionsSize()

        // Root component of the new interface: a sprite at 0,0 sized 18 by 18, with parentId -1
        // marking it as top-level.
        val comp = ComponentDefinition().apply {
            componentId = newId
            type = ComponentType.SPRITE
            optionBase = ""
            baseX = 0
            baseY = 0
            baseWidth = 18
            baseHeight = 18
            spriteId = 18
            parentId = -1
        }

        // Stored as file 0 of archive newId in index 3, encoded with encodeIf3 rather than encode.
        Cache.getStore().indexes[3].putFile(
            comp.componentId,
            0,
            comp.encodeIf3()
        )
        // Replaced after the write with an all-null array sized to the grown count, so newId is in
        // bounds and every interface is looked up afresh.
        ComponentDefinition.componentDefinition = Array(ComponentDefinition.getInterfaceDefinitionsSize()) { null }

        InterfaceUI.instance?.interfacesListModel?.addElement(newId)
        InterfaceUI.instance?.interfacesList?.setSelectedValue(newId, true)
        // addElement appended newId as the last row, so this scrolls the list to it.
        InterfaceUI.instance?.interfacesList?.ensureIndexIsVisible(
            InterfaceUI.instance?.interfacesListModel!!.size() - 1
        )

        // The render panel is pointed at the new interface before loadComponents reads it.
        InterfaceUI.instance?.renderPanel?.interfaceId = newId
        InterfaceUI.instance?.loadComponents(newId)
    }

    /**
     * Returns the decoded components. Returns null if the user cancels the file chooser, the id
     * prompt or the confirmation.
     */
    fun importInterface(): Array<ComponentDefinition?>? {
        val fileChooser = JFileChooser().apply { dialogTitle = "Select .dat file to import"}
        val result = fileChooser.showOpenDialog(null)

        if (result != JFileChooser.APPROVE_OPTION) return null

        val selectedFile = fileChooser.selectedFile

        // Try to extract interface ID from file name
        val fileNameRegex = Regex("interface_(\\d+)\\.dat")
        // Uses find, not a full match, so both "interface_548.dat" and "my_interface_548.dat" give
        // 548. "foo.dat" gives null and falls through to the prompt.
        var parsedId = fileNameRegex.find(selectedFile.name)?.groupValues?.get(1)?.toIntOrNull()
        // Otherwise keep asking until a number is entered
        while (parsedId == null) {
            // A cancelled input dialog yields null, which ends the whole import.
            val input = JOptionPane.showInputDialog(
                null,
                "Enter interface ID for this .dat file:",
                "Interface ID Required",
                JOptionPane.QUESTION_MESSAGE
            ) ?: return null

            // Non-numeric text such as "abc" leaves parsedId null, so the loop shows the error and
            // asks again.
            parsedId = input.toIntOrNull()
            if (parsedId == null) {
                JOptionPane.showMessageDialog(null, "Invalid ID. Please enter a number.")
            }
        }
        // The loop exits only with a non-null value, so this assignment is a plain Int.
        val interfaceId: Int = parsedId

        val confirm = JOptionPane.showConfirmDialog(
            null,
            "Are you sure you want to import interface $interfaceId from ${selectedFile.name}?",
            "Confirm Import",
            JOptionPane.YES_NO_OPTION
        )
        if (confirm != JOptionPane.YES_OPTION) return null

        // The whole file is read into memory before decoding starts.
        val data = FileInputStream(selectedFile).use { it.readBytes() }
        // The slot count comes from the component count the target interface already has. A file
        // with more components than that is read only up to that count, and a shorter file leaves
        // trailing null slots.
        val components = arrayOfNulls<ComponentDefinition>(
            ComponentDefinition.getInterfaceDefinitionsComponentsSize(interfaceId)
        )
        val stream = InputStream(data)

        // The file holds the components back to back, so decoding stops at its end.
        for (i in components.indices) {
            // Ends decoding once the stream offset reaches the byte count, so a file of three
            // components fills slots 0 to 2.
            if (stream.offset >= data.size) break
            val def = ComponentDefinition().apply {
                decodeIf3(stream, i, interfaceId)
            }
            components[i] = def
        }

        // The definition array can be null here, so it is allocated at full interface size before
        // indexing into it.
        if (ComponentDefinition.componentDefinition == null) {
            ComponentDefinition.componentDefinition = arrayOfNulls(ComponentDefinition.getInterfaceDefinitionsSize())
        }
        // Stores the decoded components in the in-memory array for this interface id.
        ComponentDefinition.componentDefinition!![interfaceId] = components

        components.forEachIndexed { index, comp ->
            if (comp != null) {
                // Each component is re-encoded with encode, using its own hasScripts flag. Null
                // slots are skipped, so putFile is never called for those indices.
                val encoded = comp.encode(comp.hasScripts)
                Cache.getStore().indexes[3].putFile(interfaceId, index, encoded)
            }
        }

        InterfaceUI.instance?.apply {
            renderPanel.interfaceId = interfaceId
            loadComponents(interfaceId)
            renderPanel.repaint()
        }
        JOptionPane.showMessageDialog(null, "Interface $interfaceId imported from ${selectedFile.name}")
        return components
    }

    fun exportInterface() {
        // Requires a selected component: the !! throws when nothing is selected.
        val interfaceId = InterfaceUI.selectedComponent!!.interfaceId
        // Returns quietly when getInterface gives null for this id.
        val components = ComponentDefinition.getInterface(interfaceId, false) ?: return

        val confirm = JOptionPane.showConfirmDialog(
            null,
            "Are you sure you want to export interface $interfaceId to .dat?",
            "Confirm Export",
            JOptionPane.YES_NO_OPTION
        )

        if (confirm != JOptionPane.YES_OPTION) return

        val fileChooser = JFileChooser().apply {
            dialogTitle = "Select output file for interface $interfaceId"
            // The default file name matches the pattern importInterface parses, so re-importing
            // this file picks up the id without a prompt.
            selectedFile = File("interface_$interfaceId.dat")
        }

        val result = fileChooser.showSaveDialog(null)
        if (result != JFileChooser.APPROVE_OPTION) return

        val selectedFile = fileChooser.selectedFile

        val outStream = OutputStream()
        // Null slots are dropped and the encodings are written back to back, with no count or
        // separator. importInterface reads such a file until its end.
        components.filterNotNull().forEach {
            val encoded = it.encode(it.hasScripts)
            outStream.writeBytes(encoded)
        }

        // After the writes, offset equals the total bytes written. Rewinding to 0 lets getBytes
        // copy from the start. For example, components of 40 and 60 bytes give offset 100 and a
        // 100-byte array.
        val byteArray = ByteArray(outStream.offset)
        outStream.offset = 0
        outStream.getBytes(byteArray, 0, byteArray.size)

        FileOutputStream(selectedFile).use { it.write(byteArray) }

        JOptionPane.showMessageDialog(null, "Interface $interfaceId exported to ${selectedFile.absolutePath}")
    }

    private fun deleteComponent() {
        val comp = InterfaceUI.selectedComponent
        if (comp == null) {
            JOptionPane.showMessageDialog(null, "Please select a component first.")
            return
        }
        // Both ids must be above 0, so component 0 and anything in interface 0 cannot be removed
        // here.
        if (comp.interfaceId > 0 && comp.componentId > 0) {
            val message = buildString {
                append("Are you sure that you want to remove component ${comp.componentId} from interface ${comp.interfaceId}?")
                // Layers get an extra warning that their children go too.
                if (comp.type == ComponentType.LAYER) {
                    append(" NOTE: this component is a layer, childs will be removed as well.")
                }
            }
            val confirm = JOptionPane.showConfirmDialog(null, message, "Warning", JOptionPane.YES_NO_OPTION)
            if (confirm != JOptionPane.YES_OPTION) return
            try {
                // Removes the file, clears the index's cached files and rewrites its table, then
                // re-initialises the cache from cache_path. A failed re-init is only printed.
                Cache.getStore().indexes[3].removeFile(comp.interfaceId, comp.componentId)
                Cache.getStore().indexes[3].resetCachedFiles()
                Cache.getStore().indexes[3].rewriteTable()
                try {
                    Cache.init(PropertyValues.cache_path)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } finally {
                // This finally block runs even when removal throws, so the editor still reloads
                // and repaints the interface. Any such exception still propagates afterwards. The
                // getInterface result is discarded.
                ComponentDefinition.getInterface(comp.interfaceId, true)
                InterfaceUI.instance?.apply {
                    renderPanel.interfaceId = comp.interfaceId
                    loadComponents(comp.interfaceId)
                    renderPanel.repaint()
                }
            }
        } else {
            JOptionPane.showMessageDialog(null, "Please select a valid component first.")
        }
    }

    private fun deleteInterface() {
        // Acts on the interface selected in the list, not on the selected component, and returns
        // when nothing is selected.
        val interfaceId = InterfaceUI.instance?.interfacesList?.selectedValue ?: return
        val confirm = JOptionPane.showConfirmDialog(null,
            "Are you sure you want to clean interface $interfaceId?",
            "Warning",
            JOptionPane.YES_NO_OPTION
        )
        if (confirm != JOptionPane.YES_OPTION) return

        // The count is read once, before any file is removed.
        val size = ComponentDefinition.getInterfaceDefinitionsComponentsSize(interfaceId)
        for (i in 0 until size) {
            // Slot 0 is kept: its parentId is forced to -1 and it is rewritten with encodeIf3.
            // Every other slot is removed. For example, with size 5, file 0 is rewritten and files
            // 1 to 4 are deleted. The base!! throws if component 0 is absent.
            if (i == 0) {
                val base = ComponentDefinition.getInterfaceComponent(interfaceId, 0)
                base?.parentId = -1
                Cache.getStore().getIndexes()[3].putFile(interfaceId, 0, base!!.encodeIf3())
            } else {
                Cache.getStore().getIndexes()[3].removeFile(interfaceId, i)
            }
        }
        try {
            Cache.init(PropertyValues.cache_path)
        } catch(e: Exception) {
            e.printStackTrace()
        }
        ComponentDefinition.componentDefinition = arrayOfNulls(ComponentDefinition.getInterfaceDefinitionsSize())
        InterfaceUI.instance?.run {
            loadComponents(interfaceId)
            renderPanel.interfaceId = interfaceId
            renderPanel.repaint()
        }
    }

    fun saveComponent() {
        val comp = InterfaceUI.selectedComponent
        if (comp == null) {
            JOptionPane.showMessageDialog(null, "Please select a component before saving it.")
            return
        }
        // An id of -1 on either field is rejected before anything touches the store.
        if (comp.interfaceId == -1 || comp.componentId == -1) {
            JOptionPane.showMessageDialog(null, "Please select a valid component & interface before saving it.")
            return
        }
        val store = Cache.getStore()
        if (store == null) {
            JOptionPane.showMessageDialog(null, "Cache not loaded.")
            return
        }

        // InterfaceUI.save runs before encoding, so whatever it applies to comp is part of the
        // written bytes.
        InterfaceUI.instance?.save(comp)
        // A non-blank name is uppercased with the default locale and hashed over its UTF-8 bytes.
        // A null or blank name gives null and takes the plain putFile branch.
        val fileNameHash = comp.name
            ?.takeIf { it.isNotBlank() }
            ?.uppercase(Locale.getDefault())
            ?.toByteArray(Charsets.UTF_8)
            ?.let { CRC32HGenerator.getHash(it) }

        if (fileNameHash != null) {
            // Both branches encode with true. Only this branch passes the name hash to the longer
            // putFile overload.
            val buff = comp.encode(true)
            store.indexes[3].putFile(
                comp.interfaceId, comp.componentId, 2,
                buff, null, true,
                true, -1, fileNameHash
            )
        } else {
            val buff = comp.encode(true)
            store.indexes[3].putFile(comp.interfaceId, comp.componentId, buff)
        }

        // After the reload, the component is fetched again by its ids and that definition is
        // selected, rather than the object read before saving.
        InterfaceUI.instance?.loadComponents(comp.interfaceId)
        val newComp = ComponentDefinition.getInterfaceComponent(comp.interfaceId, comp.componentId)
        if (newComp != null) InterfaceUI.instance?.selectComponent(newComp)
        InterfaceUI.instance?.renderPanel?.interfaceId = comp.interfaceId
        InterfaceUI.instance?.renderPanel?.repaint()
    }

    /**
     * Builds a recursive copy: each node copies its definition, and its children come from
     * InterfaceDraw.childrenCache keyed by componentHash. A hash with no entry becomes a leaf.
     */
    fun buildCopyTree(comp: ComponentDefinition): ComponentCopy {
        return ComponentCopy(
            component = ComponentDefinition.copy(comp),
            children = InterfaceDraw.childrenCache[comp.componentHash]?.map(::buildCopyTree) ?: emptyList()
        )
    }

    fun copyComponent() {
        val comp = InterfaceUI.selectedComponent ?: return
        // Returns without change when nothing is selected, leaving any earlier copy in place.
        copiedComponent = buildCopyTree(comp)
    }

    /**
     * Maps each source componentHash to the hash of its pasted copy. It is cleared at the start of
     * every paste.
     */
    private val pastedHashes = mutableMapOf<Int,Int>()

    private fun pasteComponent() {
        val root = copiedComponent ?: return
        // Pastes into the interface selected in the list, which can differ from the one the copy
        // came from.
        val targetInterfaceId = InterfaceUI.instance!!.interfacesList.selectedValue ?: return

        pastedHashes.clear()
        // A null parent hash makes the pasted root top-level (parentId -1).
        val newRoot = pasteRecursive(root, targetInterfaceId, newParentHash = null)

        // getInterface is called with true before loadComponents. Afterwards the new root is
        // looked up by its assigned id and selected.
        ComponentDefinition.getInterface(targetInterfaceId, true)
        InterfaceUI.instance?.apply {
            loadComponents(targetInterfaceId)
            ComponentDefinition.getInterfaceComponent(targetInterfaceId, newRoot.componentId)?.let {
                selectComponent(it)
            }
            renderPanel.interfaceId = targetInterfaceId
            renderPanel.repaint()
        }
    }

    private fun pasteRecursive(
        copy: ComponentCopy,
        targetInterfaceId: Int,
        newParentHash: Int?
    ): ComponentDefinition {
        // The next id is the target's current component count. Parents are written before their
        // children, so the ids follow that count as it stands after each write.
        val assignedId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(targetInterfaceId)

        val newComp = ComponentDefinition.copy(copy.component).apply {
            interfaceId = targetInterfaceId
            componentId = assignedId
            // The interface id goes in the upper bits and the component id in the low 16 bits. For
            // example, interface 548, component 10 gives 548 shl 16 or 10 = 35913738.
            componentHash = (targetInterfaceId shl 16) or assignedId
            // parentId receives the parent's componentHash, not its component id, or -1 for the
            // root.
            parentId = newParentHash ?: -1
        }

        Cache.getStore().getIndexes()[3].putFile(
            targetInterfaceId,
            assignedId,
            newComp.encode(true)
        )

        pastedHashes[copy.component.componentHash] = newComp.componentHash

        // Children are pasted depth-first after their parent, so each one can take the parent's
        // new hash.
        copy.children.forEach {
            pasteRecursive(it, targetInterfaceId, newParentHash = newComp.componentHash)
        }

        return newComp
    }

    private fun printComponent() {
        val comp = InterfaceUI.selectedComponent
        if (comp == null) {
            JOptionPane.showMessageDialog(null, "Please select a component or interface.")
            return
        }

        val optionPanel = JPanel()
        val group = ButtonGroup()
        val compRadio = JRadioButton("Selected Component", true)
        val ifaceRadio = JRadioButton("Dump All")

        group.add(compRadio)
        group.add(ifaceRadio)
        optionPanel.add(compRadio)
        optionPanel.add(ifaceRadio)

        // The dialog shows the two radio buttons, with "Selected Component" chosen by default.
        // Cancel or close ends the action.
        val result = JOptionPane.showConfirmDialog(
            null,
            optionPanel,
            "Select an option",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE
        )

        if (result != JOptionPane.OK_OPTION) return

        try {
            if (compRadio.isSelected) {
                GenericPrinter.printComponent(comp.interfaceId, comp.componentId)
                JOptionPane.showMessageDialog(null, "Component [${comp.componentId}] from interface [${comp.interfaceId}] was exported to data/prints/")
            } else {
                GenericPrinter.printInterface(comp.interfaceId)
                // The count shown in the message is the interface's component count, read after
                // printing.
                val count = ComponentDefinition.getInterfaceDefinitionsComponentsSize(comp.interfaceId)
                JOptionPane.showMessageDialog(null, "Interface [${comp.interfaceId}] with $count components was exported to data/prints/")
            }
        } catch (ex: Exception) {
            // Any export exception is shown in a dialog and printed, not rethrown.
            JOptionPane.showMessageDialog(null, "Error during export: ${ex.message}")
            ex.printStackTrace()
        }
    }

    fun openSpriteLibrary() {
        val comp = InterfaceUI.selectedComponent
        if (comp == null || comp.interfaceId == -1) {
            JOptionPane.showMessageDialog(null, "Please select a component first.", "Warning", JOptionPane.WARNING_MESSAGE)
            return
        }
        // The callback receives a sprite id, width and height, and applies them to the in-memory
        // component only. It lays out every prepared root at the current panel size, repaints, and
        // rebuilds the property panel. saveComponent is what writes the change to the cache.
        SpriteManager(null) { spriteId, w, h, _ ->
            comp.spriteId = spriteId
            comp.baseWidth = w
            comp.baseHeight = h
            for (root in InterfaceDraw.preparedRoots) {
                InterfaceDraw.layoutComponent(root, InterfaceUI.instance!!.renderPanel.width, InterfaceUI.instance!!.renderPanel.height)
            }
            InterfaceUI.instance?.renderPanel?.repaint()
            InterfaceUI.instance?.buildPropertyPanel(comp)
        }
    }

    private fun openColorPicker() {
        val comp = InterfaceUI.selectedComponent
        if (comp == null) {
            JOptionPane.showMessageDialog(null, "Please select a component first.", "Warning", JOptionPane.WARNING_MESSAGE)
            return
        }
        // The picker needs the "Color" entry in fieldMap to be a JTextField, otherwise nothing
        // opens.
        val colorField = InterfaceUI.instance?.fieldMap?.get("Color") as? JTextField ?: return
        // When a colour is chosen, the callback copies comp.color into the "Color" field through
        // set and repaints the editor.
        val picker = ColorPicker(comp, colorField) {
            InterfaceUI.instance?.set("Color", comp.color)
            InterfaceUI.instance?.repaint()
        }
        // pack runs first so the dialog has its size before it is centred on screen.
        picker.pack()
        picker.setLocationRelativeTo(null)
        picker.isVisible = true
    }

    fun aboutDialogue() {
        // The dialog is modal with no owner frame, so setting it visible blocks until it is
        // closed.
        val creditsDialog = JDialog(null as Frame?, "Credits", true)
        creditsDialog.layout = BorderLayout(10, 10)

        val content = JPanel()
        content.layout = BoxLayout(content, BoxLayout.Y_AXIS)
        content.border = BorderFactory.createEmptyBorder(15, 15, 15, 15)

        val title = JLabel("Interface Editor")
        title.alignmentX = Component.CENTER_ALIGNMENT

        val author = JLabel("<html>Made by: Rowan<br>Discord: Mira Rowan#0001</html>")
        author.alignmentX = Component.CENTER_ALIGNMENT

        val refactor = JLabel("<html>Major code refactoring & improvements by: Torvin</html>")
        refactor.alignmentX = Component.CENTER_ALIGNMENT

        content.add(title)
        content.add(Box.createVerticalStrut(10))
        content.add(author)
        content.add(Box.createVerticalStrut(5))
        content.add(refactor)

        creditsDialog.add(content, BorderLayout.CENTER)
        creditsDialog.setSize(300, 150)
        creditsDialog.setLocationRelativeTo(null)
        creditsDialog.isResizable = false
        creditsDialog.isVisible = true
    }

    fun toggleMouseAction() {
        val panel = InterfaceUI.instance?.renderPanel ?: return
        // Flips whether the render panel accepts mouse drag and resize.
        panel.interactionEnabled = !panel.interactionEnabled

        mouseButton?.apply {
            val iconOn = InterfaceUtils.loadIcon("/icons/mouse_on.png")
            val iconOff = InterfaceUtils.loadIcon("/icons/mouse_off.png")
            // Shows the on icon while interaction is enabled. Both icons are loaded on every
            // toggle.
            icon = if (panel.interactionEnabled) iconOn else iconOff
        }

        if (::mouseMenuItem.isInitialized)
            // The menu text names the state the next click switches to, so it reads "Mouse: Off"
            // while interaction is enabled.
            mouseMenuItem.text = if (panel.interactionEnabled) "Mouse: Off" else "Mouse: On"
    }

    /**
     * Each factory builds a new button on every call, bound to the matching action above.
     */
    fun newInterfaceButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/new.png")).apply {
            toolTipText = "Create a new interface"
            addActionListener { addNewInterface() }
        }

    fun deleteButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/delete_file.png")).apply {
            toolTipText = "Remove selected component"
            addActionListener { deleteComponent() }
        }

    fun cleanInterfaceButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/delete.png")).apply {
            toolTipText = "Clean the selected interface (remove all components except 0)"
            addActionListener { deleteInterface() }
        }

    fun addSpriteButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/sprite_icon.png")).apply {
            toolTipText = "Create a sprite component"
            addActionListener { addSprite() }
        }

    fun addModelButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/model_icon.png")).apply {
            toolTipText = "Create a model component"
            addActionListener { addModel() }
        }

    fun addLayerButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/layer_icon.png")).apply {
            toolTipText = "Create a layer component"
            addActionListener { addLayer() }
        }

    fun addFigureButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/figure_icon.png")).apply {
            toolTipText = "Create a figure component"
            addActionListener { addFigure() }
        }

    fun addTextButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/text_icon.png")).apply {
            toolTipText = "Create a text component"
            addActionListener { addText() }
        }

    fun addLineButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/line_icon.png")).apply {
            toolTipText = "Create a line component"
            addActionListener { addLine() }
        }

    fun saveButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/save.png")).apply {
            toolTipText = "Save the selected component"
            addActionListener { saveComponent() }
        }

    fun multiCopyButton(): JButton {
        // Loads its icon through getResource directly, then lets InterfaceUtils.iconButton build
        // the button around the click lambda.
        val icon = ImageIcon(this::class.java.getResource("/icons/multi_copy.png"))
        return InterfaceUtils.iconButton(
            icon = icon,
            tip = "Copy Components"
        ) {
            // Leaves the click handler when no editor instance exists.
            val ui = InterfaceUI.instance ?: return@iconButton
            MultiCopy(ui).isVisible = true
        }
    }

    fun copyButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/copy.png")).apply {
            toolTipText = "Copy the selected component"
            addActionListener { copyComponent() }
        }

    fun spriteLibraryButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/sprites_library.png")).apply {
            toolTipText = "Allows you to select any sprite loaded from the cache"
            addActionListener { openSpriteLibrary() }
        }

    fun pasteButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/paste.png")).apply {
            toolTipText = "Paste the copied component into the selected interface"
            addActionListener { pasteComponent() }
        }

    fun printButton(): JButton =
        JButton(InterfaceUtils.loadIcon("/icons/dump.png")).apply {
            toolTipText = "Print either the selected component or the entire interface to a text file"
            addActionListener { printComponent() }
        }

    fun colorPickButton(): JButton =
        JButton("Pick color").apply {
            toolTipText = "Select the color"
            addActionListener { openColorPicker() }
        }

    fun fontPreviewButton(): JButton =
        JButton("Font preview").apply {
            toolTipText = "Show font examples preview image"
            addActionListener {
                // The resource is opened on every click. If it is missing, an error dialog is
                // shown instead of the preview.
                val imgStream = InterfaceUIButton::class.java.getResourceAsStream("/misc/interface_font_preview.png")
                if (imgStream == null) {
                    JOptionPane.showMessageDialog(
                        null,
                        "Font preview not found in resources, please re-download the application.",
                        "Error",
                        JOptionPane.ERROR_MESSAGE
                    )
                    return@addActionListener
                }
                // use closes the stream once ImageIO has read the image.
                val image = imgStream.use { ImageIO.read(it) }
                val label = JLabel(ImageIcon(image))
                val scroll = JScrollPane(label)
                // The pane is sized at 550 by 400, so a larger image scrolls inside it.
                scroll.preferredSize = Dimension(550, 400)
                JOptionPane.showMessageDialog(null, scroll, "Font Preview", JOptionPane.PLAIN_MESSAGE)
            }
        }

    fun toggleMouseButton(): JButton {
        val iconOn = InterfaceUtils.loadIcon("/icons/mouse_on.png")
        // Stored in mouseButton so toggleMouseAction can swap its icon. Calling this again
        // replaces the stored button, and only the latest one gets updates.
        mouseButton = JButton(iconOn).apply {
            toolTipText = "Toggle drag & resize"
            addActionListener { toggleMouseAction() }
        }
        return mouseButton!!
    }
}
