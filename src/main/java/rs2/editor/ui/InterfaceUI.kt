/*
 * Builds the Swing window of an interface editor. It lists interface archives from index 3 of the
 * cache store, shows the chosen interface's components as a tree or a flat list, renders them in a
 * RenderPanel and edits the selected component through generated property rows. Construction runs
 * loadTree, loadPanels, loadInterfaces, setupSelection and setupChange in that order, and
 * loadPanels fills fieldMap through createSection, so every later read or write of a property goes
 * through that map by row name. Picking an interface calls loadComponents, which prepares
 * InterfaceDraw and refreshes the tree, the list and the render panel. Selection flows through
 * SelectionModel, whose listener syncs the views; buildPropertyPanel copies a component into the
 * rows, and save copies the rows back, packing flag rows into the settings word and the option
 * mask.
 */
package rs2.editor.ui

import com.alex.Cache
import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.loaders.interfaces.ComponentType
import com.alex.utils.Utils
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.EventQueue
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.GridLayout
import java.awt.Insets
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListModel
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.ListSelectionModel
import javax.swing.Scrollable
import javax.swing.SpinnerNumberModel
import javax.swing.SwingConstants
import javax.swing.UIManager
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel
import rs2.editor.properties.PropertyValues
import rs2.editor.ui.menu.InterfaceUIButton
import rs2.editor.ui.menu.InterfaceUIMenu
import rs2.editor.ui.render.ComponentRender
import rs2.editor.ui.render.InterfaceDraw
import rs2.editor.ui.render.RenderPanel
import rs2.editor.ui.selection.SelectionModel
import rs2.editor.ui.selection.SelectionSource
import rs2.editor.ui.utils.InterfaceUtils

/**
 * Single editor window. Its companion keeps the current selection and the running frame in static
 * fields. The public getters and setters below hand out the interface list and its model, the
 * field map, the render panel and the componentName flag to callers outside the class.
 */
class InterfaceUI : JFrame() {
    /**
     * When true, componentTree fills the right scroll pane; when false, componentList does. Only
     * the two tab buttons change it, and updateTabs applies the change.
     */
    private var treeView = true
    /**
     * Holds archive ids from index 3, not list positions. loadInterfaces appends them in ascending
     * order, and the search button looks a typed id up by value, so id 12 may sit at row 3.
     */
    internal val interfacesListModel = DefaultListModel<Int>()
    internal val interfacesList = JList(interfacesListModel)
    private val treeTab = JButton("Tree View")
    private val listTab = JButton("List View")
    /**
     * This is only the first root. refreshTreeAndList installs a new "root" node on treeModel
     * every time, so code that walks the tree reads treeModel.root, as findTreePathForComponent
     * does.
     */
    private val componentTreeRoot = DefaultMutableTreeNode("Components")
    private val treeModel = DefaultTreeModel(componentTreeRoot)
    private val componentTree = JTree(treeModel)
    /**
     * Filled only by rebuildListModel from orderedComponents. refreshTreeAndList gives
     * componentList a new DefaultListModel of its own instead of filling this one.
     */
    private val componentListModel = DefaultListModel<ComponentDefinition>()
    private val componentList = JList(componentListModel)
    private val componentScrollPane = JScrollPane(componentTree)
    /**
     * Keyed by the row names passed to createSection; each entry is that row's input widget, a
     * JTextField, a JComboBox or a JSpinner. set, save, updatePropertyFields and setComponentType
     * reach the fields only through these names, so renaming a row means renaming every string
     * that refers to it. A name given to two sections would keep only the later widget.
     */
    internal var fieldMap: MutableMap<String, JComponent> = mutableMapOf()
    internal val renderPanel = RenderPanel()
    private val propertyPanel = JPanel()
    /**
     * Each name is a row label in the scripts section, a fieldMap key and a member of the text
     * field set in createSection. buildPropertyPanel and save refer to the same strings one by
     * one.
     */
    private val scriptsList = listOf(
        "Load", "MouseHover", "MouseLeave", "OptionClick", "UseWith", "Use", "VarpTransmit", "InvTransmit",
        "StatTransmit", "Timer", "MouseRepeat", "ClickRepeat", "Drag", "Release", "Hold", "DragStart",
        "DragRelease", "Scroll", "VarcTransmit", "VarcStrTransmit", "VarpTriggers", "InventoryTriggers",
        "StatTriggers", "VarcTriggers", "VarcStrTriggers"
    )
    /**
     * Holds the single untitled scripts section that initScriptsPanel rebuilds; the vertical box
     * layout stacks it from the top.
     */
    private val scriptsPanel = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
    }
    /**
     * Source list for rebuildListModel when the list tab is opened; it starts empty.
     */
    private var orderedComponents: List<ComponentDefinition> = emptyList()
    private val undoIcon = ImageIcon(javaClass.getResource("/icons/undo.png"))
    /**
     * Clicking only repaints here. setupChange adds the listener that calls renderPanel.undo, and
     * updateChanges enables the button only while hasUndo is true. Redo below works the same way
     * with redo and hasRedo.
     */
    private val undoButton = InterfaceUtils.iconButton(undoIcon, "Undo") {
        renderPanel.repaint()
    }
    private val redoIcon = ImageIcon(javaClass.getResource("/icons/redo.png"))
    private val redoButton = InterfaceUtils.iconButton(redoIcon, "Redo") {
        renderPanel.repaint()
    }
    /**
     * Only stored here and exposed through getComponentName and setComponentName.
     */
    private var componentName = true
    /**
     * Restricts the named property rows to the listed ComponentType values. setComponentType hides
     * a row whose list lacks the current type and leaves visible every row whose name is not a key
     * here, such as X or the script rows. For a TEXT component, "Color" stays visible because TEXT
     * is in its list, while "SpriteID" is hidden because it lists only SPRITE.
     */
    private val componentTypes = mapOf(
        "SpriteID" to listOf(ComponentType.SPRITE),
        "BorderThickness" to listOf(ComponentType.SPRITE),
        "Angle2D" to listOf(ComponentType.SPRITE),
        "HFlip" to listOf(ComponentType.SPRITE),
        "VFlip" to listOf(ComponentType.SPRITE),
        "Tiling" to listOf(ComponentType.SPRITE),
        "HasAlpha" to listOf(ComponentType.SPRITE),
        "ShadowColor" to listOf(ComponentType.SPRITE),
        "Transparency" to listOf(ComponentType.FIGURE, ComponentType.SPRITE),
        "Text" to listOf(ComponentType.TEXT),
        "FontID" to listOf(ComponentType.TEXT),
        "XAlign" to listOf(ComponentType.TEXT),
        "YAlign" to listOf(ComponentType.TEXT),
        "TextLineHeight" to listOf(ComponentType.TEXT),
        "Shadow" to listOf(ComponentType.TEXT),
        "Color" to listOf(ComponentType.TEXT, ComponentType.FIGURE, ComponentType.LINE),
        "ModelID" to listOf(ComponentType.MODEL),
        "AnimID" to listOf(ComponentType.MODEL),
        "ModelOriginX" to listOf(ComponentType.MODEL),
        "ModelOriginY" to listOf(ComponentType.MODEL),
        "XAngle" to listOf(ComponentType.MODEL),
        "YAngle" to listOf(ComponentType.MODEL),
        "ZAngle" to listOf(ComponentType.MODEL),
        "ModelZoom" to listOf(ComponentType.MODEL),
        "Orthogonal" to listOf(ComponentType.MODEL),
        "ModelObjectWidth" to listOf(ComponentType.MODEL),
        "ModelObjectHeight" to listOf(ComponentType.MODEL),
        "UnknownProp3" to listOf(ComponentType.MODEL),
        "UnknownProp4" to listOf(ComponentType.MODEL),
        "UnknownProp5" to listOf(ComponentType.MODEL),
        "Fill" to listOf(ComponentType.FIGURE),
        "ScrollWidth" to listOf(ComponentType.LAYER),
        "ScrollHeight" to listOf(ComponentType.LAYER),
        "NoClickThrough" to listOf(ComponentType.LAYER),
        "LineWidth" to listOf(ComponentType.LINE),
        "UnknownProp8" to listOf(ComponentType.LINE)
    )

    /**
     * The calls run in a fixed order. loadPanels must come before anything that calls set or save,
     * since it fills fieldMap through createSection. loadInterfaces clears the selection before
     * setupSelection registers this frame's SelectionModel listener, so that null selection does
     * not reach it. setupChange runs last and sets the starting enabled state of the undo and redo
     * buttons.
     */
    init {
        title = "Interface Editor v${Consts.APP_VERSION}"
        defaultCloseOperation = EXIT_ON_CLOSE
        setSize(Consts.EDITOR_WIDTH, Consts.EDITOR_HEIGHT)
        layout = BorderLayout()
        jMenuBar = InterfaceUIMenu()
        loadTree()
        loadPanels()
        loadInterfaces()
        setupSelection()
        setupChange()
    }

    fun getInterfacesListModel(): DefaultListModel<Int> {
        return interfacesListModel
    }

    fun getInterfacesList(): JList<Int> {
        return interfacesList
    }

    fun getFieldMap(): MutableMap<String, JComponent> {
        return fieldMap
    }

    fun setFieldMap(fieldMap: MutableMap<String, JComponent>) {
        this.fieldMap = fieldMap
    }

    fun getRenderPanel(): RenderPanel {
        return renderPanel
    }

    fun getComponentName(): Boolean {
        return componentName
    }

    fun setComponentName(componentName: Boolean) {
        this.componentName = componentName
    }

    /**
     * Keeps the views in step with SelectionModel, whatever set the selection. A null selection
     * only clears the tree and list highlights; the property rows, selectedComponent and the
     * render panel are left as they were. If the current filter leaves a component out of the
     * tree, no tree path is found and the tree highlight is left unchanged, but the fields are
     * still updated.
     */
    private fun setupSelection() {
        SelectionModel.addListener { comp ->
            if (comp == null) {
                componentTree.clearSelection()
                componentList.clearSelection()
                return@addListener
            }

            val path = findTreePathForComponent(comp)
            if (path != null) {
                componentTree.selectionPath = path
                componentTree.scrollPathToVisible(path)
            }
            // Selects without scrolling, then scrolls to whichever index ended up selected. The
            // component is matched with equals against the current list model.
            componentList.setSelectedValue(comp, false)
            componentList.ensureIndexIsVisible(componentList.selectedIndex)
            // Refreshes only the X, Y, Width and Height spinners; buildPropertyPanel, called from
            // selectComponent, does the full fill of the rows.
            updatePropertyFields(comp)
            selectedComponent = comp
            renderPanel.repaint()
        }
    }

    /**
     * Returns the path of the first node whose userObject equals comp, searching depth first from
     * treeModel.root. It returns null when nothing matches or when the root is not a
     * DefaultMutableTreeNode. The root holds the string "root", so it never matches a component,
     * and one call may visit every node.
     */
    private fun findTreePathForComponent(comp: ComponentDefinition): TreePath? {
        val root = treeModel.root as? DefaultMutableTreeNode ?: return null

        // Depth-first search for the node holding the component
        fun search(node: DefaultMutableTreeNode): TreePath? {
            if (node.userObject == comp) return TreePath(node.path)
            for (i in 0 until node.childCount) {
                val result = search(node.getChildAt(i) as DefaultMutableTreeNode)
                if (result != null) return result
            }
            return null
        }

        return search(root)
    }

    /**
     * Loads the chosen interface once the selection settles. Events with valueIsAdjusting set,
     * sent while the mouse is still dragging across rows, are skipped, and a cleared selection
     * (null value) loads nothing. Setting selectedIndex from the search button goes through this
     * same listener.
     */
    private fun setupInterfaceListListener() {
        interfacesList.selectionMode = ListSelectionModel.SINGLE_SELECTION
        interfacesList.addListSelectionListener { e ->
            if (!e.valueIsAdjusting) {
                val selected = interfacesList.selectedValue
                if (selected != null) {
                    loadComponents(selected)
                }
            }
        }
    }

    /**
     * Public, so addComponent can reload an interface after adding to it. prepareInterface runs
     * before refreshTreeAndList, because the refresh reads InterfaceDraw's component lists and
     * childrenCache. The view mode and type filter are reset so a newly opened interface lists
     * every component, and the render panel gets interfaceId before the repaint that draws it.
     */
    fun loadComponents(interfaceId: Int) {
        InterfaceDraw.prepareInterface(interfaceId)
        InterfaceDraw.viewMode = InterfaceDraw.ViewMode.NONE
        InterfaceDraw.selectedType = null
        refreshTreeAndList()
        renderPanel.interfaceId = interfaceId
        renderPanel.repaint()
    }

    /**
     * One ComponentRender instance draws the cells of both the tree and the list. Both views allow
     * a single selection and forward it to selectComponent, so choosing a component in either one
     * fills the property rows.
     */
    private fun loadTree() {
        val renderer = ComponentRender()
        componentList.cellRenderer = renderer
        componentTree.cellRenderer = renderer
        componentTree.selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
        componentTree.addTreeSelectionListener {
            // After the selection is cleared there is no selected node, and the root holds a
            // string rather than a component. In both cases comp is null and nothing is selected
            // again.
            val node = componentTree.lastSelectedPathComponent as? DefaultMutableTreeNode
            val comp = node?.userObject as? ComponentDefinition
            if (comp != null) {
                selectComponent(comp)
            }
        }
        componentList.selectionMode = ListSelectionModel.SINGLE_SELECTION
        componentList.addListSelectionListener { e ->
            if (!e.valueIsAdjusting) {
                val selected = componentList.selectedValue
                if (selected != null) {
                    selectComponent(selected)
                }
            }
        }
        // Builds the first contents of both views from InterfaceDraw's current state.
        refreshTreeAndList()
    }

    /**
     * Rebuilds both component views from InterfaceDraw. Top-level components are filtered first.
     * The tree then drops an excluded child together with its whole subtree, while the list,
     * flattened with each parent before its children, still descends into an excluded nested
     * component's children. With the type filter on SPRITE, a top-level sprite A holding layer B,
     * which holds sprite C, shows only A in the tree but A and C in the list.
     */
    fun refreshTreeAndList() {
        val allComponents = InterfaceDraw.getFilteredComponents()
        // Under BY_TYPE, a null selectedType keeps every component. That is the state right after
        // switching to the Type view, since the switch resets selectedType.
        val filtered = when (InterfaceDraw.viewMode) {
            InterfaceDraw.ViewMode.NONE -> allComponents
            InterfaceDraw.ViewMode.BY_TYPE -> allComponents.filter { comp ->
                InterfaceDraw.selectedType?.let { comp.type == it } ?: true
            }
        }

        // Each refresh makes new node objects, so a TreePath taken from an earlier tree no longer
        // points into this one; findTreePathForComponent searches the current root on each call.
        val rootNode = DefaultMutableTreeNode("root")
        filtered.forEach { comp ->
            rootNode.add(buildTreeNode(comp))
        }
        treeModel.setRoot(rootNode)
        treeModel.reload()

        fun addAllComponents(listModel: DefaultListModel<ComponentDefinition>, comp: ComponentDefinition) {
            val include = when (InterfaceDraw.viewMode) {
                InterfaceDraw.ViewMode.NONE -> true
                InterfaceDraw.ViewMode.BY_TYPE -> InterfaceDraw.selectedType?.let { comp.type == it } ?: true
            }
            if (include) listModel.addElement(comp)
            // childrenCache is keyed by componentHash, and a component without an entry is treated
            // as a leaf.
            InterfaceDraw.childrenCache[comp.componentHash]?.forEach {
                addAllComponents(listModel, it)
            }
        }

        // Update ListModel
        val listModel = DefaultListModel<ComponentDefinition>()
        filtered.forEach { comp ->
            addAllComponents(listModel, comp)
        }

        // The list gets a new model instead of clearing the old one, and JList drops its selection
        // when its model is replaced.
        componentList.model = listModel
        componentTree.repaint()
        componentList.repaint()
    }

    /**
     * Recursively wraps comp and its cached children in tree nodes, applying the same type test to
     * each child. An excluded child is not recursed into, so its descendants are missing from the
     * tree even when they match the type.
     */
    private fun buildTreeNode(comp: ComponentDefinition): DefaultMutableTreeNode {
        val node = DefaultMutableTreeNode(comp)
        InterfaceDraw.childrenCache[comp.componentHash]?.forEach { child ->
            val include = when (InterfaceDraw.viewMode) {
                InterfaceDraw.ViewMode.NONE -> true
                InterfaceDraw.ViewMode.BY_TYPE -> InterfaceDraw.selectedType?.let { child.type == it } ?: true
            }
            if (include) {
                node.add(buildTreeNode(child))
            }
        }
        return node
    }

    /**
     * Lays out the window. The interface list and its search bar go on the west, renderPanel in
     * the center, and the component tree or list with its view options on the east. Along the
     * bottom, a row of toolbar buttons sits above the horizontally scrolling property sections and
     * the scripts section.
     */
    private fun loadPanels() {
        val mainPanel = JPanel(BorderLayout())

        // === LEFT PANEL (interfaces) ===
        val leftPanel = JPanel(BorderLayout()).apply {
            preferredSize = Dimension(Consts.LEFT_PANEL_WIDTH, 0)
            border = BorderFactory.createLoweredBevelBorder()
        }

        // Search bar
        val searchPanel = JPanel(BorderLayout()).apply {
            border = BorderFactory.createRaisedSoftBevelBorder()
        }
        val findIcon = ImageIcon(javaClass.getResource("/icons/find.png"))
        val searchField = JTextField()
        val searchButton = JButton(findIcon).apply {
            preferredSize = Dimension(40, 20)
        }
        searchPanel.add(searchField, BorderLayout.CENTER)
        searchPanel.add(searchButton, BorderLayout.EAST)


        // Interfaces list
        val scrollInterfaces = JScrollPane(interfacesList).apply {
            horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
            verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
        }

        val interfacesWrapper = JPanel(BorderLayout()).apply {
            add(searchPanel, BorderLayout.NORTH)
            add(scrollInterfaces, BorderLayout.CENTER)
        }

        leftPanel.add(interfacesWrapper, BorderLayout.CENTER)
        // Registers the interface list's selection listener; each call of loadPanels adds one
        // more.
        setupInterfaceListListener()
        // === CENTER PANEL (render) ===
        val centerWrapper = JPanel(GridBagLayout()).apply {
            background = Color.LIGHT_GRAY
            add(renderPanel)
        }

        // === RIGHT PANEL (tree / list) ===
        val rightPanel = JPanel(BorderLayout()).apply {
            border = BorderFactory.createLoweredBevelBorder()
            preferredSize = Dimension(Consts.RIGHT_PANEL_WIDTH, 0)
        }

        setupRightPanel(rightPanel)

        // === SPLIT CENTER AREA (Left - Center - Right) ===
        val topPanel = JPanel(BorderLayout()).apply {
            border = BorderFactory.createLoweredBevelBorder()
            add(leftPanel, BorderLayout.WEST)
            add(centerWrapper, BorderLayout.CENTER)
            add(rightPanel, BorderLayout.EAST)
        }

        mainPanel.add(topPanel, BorderLayout.CENTER)

        // === BOTTOM PANEL (toolbar + properties) ===
        val bottomPanel = JPanel(BorderLayout())

        // A GridLayout with 1 row and 0 columns puts all the buttons in one row, each the same
        // width.
        val buttonPanel = JPanel(GridLayout(1, 0, 1, 1)).apply {
            border = BorderFactory.createEmptyBorder(1, 1, 1, 1)
        }
        val buttons = arrayOf(
            InterfaceUIButton.newInterfaceButton(),
            InterfaceUIButton.cleanInterfaceButton(),
            InterfaceUIButton.printButton(),
            InterfaceUIButton.addLayerButton(),
            InterfaceUIButton.addFigureButton(),
            InterfaceUIButton.addSpriteButton(),
            InterfaceUIButton.addModelButton(),
            InterfaceUIButton.addTextButton(),
            InterfaceUIButton.addLineButton(),
            InterfaceUIButton.copyButton(),
            InterfaceUIButton.pasteButton(),
            InterfaceUIButton.multiCopyButton(),
            InterfaceUIButton.spriteLibraryButton(),
            InterfaceUIButton.deleteButton(),
            InterfaceUIButton.saveButton(),
            InterfaceUIButton.toggleMouseButton()
        )
        // Only the height is set; GridLayout still gives every button an equal share of the row's
        // width.
        for (b in buttons) {
            b.preferredSize = Dimension(b.preferredSize.width, Consts.BUTTON_HEIGHT_SMALL)
            buttonPanel.add(b)
        }

        bottomPanel.apply {
            border=BorderFactory.createLoweredBevelBorder()
            add(buttonPanel, BorderLayout.NORTH)
        }

        propertyPanel.removeAll()
        // With X_AXIS the four sections sit side by side, so the enclosing scroll pane scrolls
        // sideways when their combined width exceeds the window.
        propertyPanel.layout = BoxLayout(propertyPanel, BoxLayout.X_AXIS) // horizontal scroll

        // --- Properties panel ---
        propertyPanel.apply {
            border = BorderFactory.createEmptyBorder(1, 1, 1, 1)
        }
        // Must follow the layout change above, because addSection appends the sections to
        // propertyPanel in the order they are created.
        initPropertyLayout()

        val sectionsScroll = JScrollPane(propertyPanel).apply {
            verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
            horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
            verticalScrollBar.unitIncrement = 7
            horizontalScrollBar.unitIncrement = 20
            border = BorderFactory.createEmptyBorder()
        }

        // --- Scripts panel ---
        bottomPanel.add(sectionsScroll, BorderLayout.CENTER)
        // Builds the scripts section, which also adds the script names to fieldMap. It sits under
        // the property sections and never scrolls sideways.
        initScriptsPanel()
        val scriptsScroll = JScrollPane(scriptsPanel).apply {
            verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
            horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            border = BorderFactory.createEmptyBorder()
        }

        bottomPanel.add(scriptsScroll, BorderLayout.SOUTH)

        mainPanel.add(bottomPanel, BorderLayout.SOUTH)
        add(mainPanel, BorderLayout.CENTER)

        loadTree()

        // Search logic
        searchButton.addActionListener {
            val enteredText = searchField.text
            // Only a whole number is searched for; any other input, including an empty field, is
            // ignored without a message. The id is matched against the list's values, and
            // selecting its row fires the interface list listener, which loads that interface.
            val id = enteredText.toIntOrNull()
            if (id != null) {
                // Try to find index of this value in the list model
                val index = (0 until interfacesList.model.size).firstOrNull {
                    interfacesList.model.getElementAt(it) == id
                }

                if (index != null) {
                    interfacesList.selectedIndex = index
                    interfacesList.ensureIndexIsVisible(index)
                } else {
                    JOptionPane.showMessageDialog(this, "Interface $id not found.")
                }
            }
        }
    }

    /**
     * Builds the east side: a Tree/List tab bar on top, the shared componentScrollPane in the
     * middle, and an options block below. The options block holds the display checkboxes, undo and
     * redo, and the Render, View by and Filter combo boxes. The combo listeners write to
     * InterfaceDraw state and then refresh or repaint.
     */
    private fun setupRightPanel(rightPanel: JPanel) {
        // --- Top tab bar ---
        val tabsPanel = JPanel(GridLayout(1, 2)).apply {
            preferredSize = Dimension(Consts.RIGHT_PANEL_WIDTH, Consts.BUTTON_HEIGHT_SMALL)
            border = BorderFactory.createLoweredBevelBorder()
        }

        treeTab.addActionListener {
            treeView = true; updateTabs()
        }
        listTab.addActionListener {
            treeView = false; updateTabs()
        }

        tabsPanel.add(treeTab)
        tabsPanel.add(listTab)

        // Dark background
        val bgColor = Color(30, 30, 30)
        // Both views share one dark, opaque background.
        componentTree.apply {
            background = bgColor
            isOpaque = true
        }
        componentList.apply {
            background = bgColor
            isOpaque = true
        }

        // --- Lower buttons panel ---
        val optionsPanel = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            // === Top row (Options) ===
            val showPanel = JPanel(FlowLayout(FlowLayout.LEFT, 1, 0)).apply {
                // Each checkbox starts from the render panel's current flag and writes its new
                // state back before repainting.
                val showLayersCB = JCheckBox("Layers", renderPanel.showContainers).apply {
                    addActionListener {
                        renderPanel.showContainers = isSelected
                        renderPanel.repaint()
                    }
                }
                val showHiddenCB = JCheckBox("Show Hidden", renderPanel.showHidden).apply {
                    addActionListener {
                        renderPanel.showHidden = isSelected
                        renderPanel.repaint()
                    }
                }
                val showModelsCB = JCheckBox("Models", renderPanel.showModels).apply {
                    addActionListener {
                        renderPanel.showModels = isSelected
                        renderPanel.repaint()
                    }
                }

                undoButton.toolTipText = "Undo last change (Ctrl Z)"
                redoButton.toolTipText = "Redo last change (Ctrl Y)"
                add(showHiddenCB)
                add(showLayersCB)
                add(showModelsCB)
                add(Box.createHorizontalStrut(8))
                add(undoButton)
                add(Box.createHorizontalStrut(4))
                add(redoButton)

                border = BorderFactory.createLoweredBevelBorder()
            }
            add(showPanel)

            // === Bottom row (Dropdowns) ===
            val viewModeComboBox = JComboBox(arrayOf("Default", "Type")).apply {
                // "Default" at index 0 matches the NONE view mode that loadComponents sets on
                // InterfaceDraw.
                selectedIndex = 0
            }

            // Starts disabled because the view mode starts at Default, and its listener ignores
            // events while it is disabled.
            val typeFilterComboBox = JComboBox(arrayOf("Layer", "Sprite", "Figure", "Model", "Text", "Line")).apply {
                selectedIndex = 0
                isEnabled = false // starts disabled
            }

            // Selecting index 0 here happens before any listener is attached, so
            // InterfaceDraw.editMode is not touched until the user first changes this box.
            val renderComboBox = JComboBox(arrayOf("Preview", "Edit")).apply {
                selectedIndex = 0
            }

            val comboRow = JPanel(GridLayout(1, 3, 0, 0)).apply {

                val viewModeLabel = JLabel("View by").apply {
                    border = BorderFactory.createRaisedBevelBorder()
                }

                val viewModePanel = JPanel(BorderLayout()).apply {
                    add(viewModeLabel, BorderLayout.WEST)
                    add(viewModeComboBox, BorderLayout.CENTER)
                }

                val typeFilterLabel = JLabel("Filter").apply {
                    border = BorderFactory.createRaisedBevelBorder()
                }

                val typeFilterPanel = JPanel(BorderLayout()).apply {
                    add(typeFilterLabel, BorderLayout.WEST)
                    add(typeFilterComboBox, BorderLayout.CENTER)
                }

                val renderLabel = JLabel("Render").apply {
                    border = BorderFactory.createRaisedBevelBorder()
                }

                // This local renderPanel holds the Render combo and shadows the frame's
                // renderPanel only inside this apply block. The listeners further down, outside
                // the block, repaint the frame's render panel.
                val renderPanel = JPanel(BorderLayout()).apply {
                    add(renderLabel, BorderLayout.WEST)
                    add(renderComboBox, BorderLayout.CENTER)
                }

                // Order: Render, View By, Filter
                add(renderPanel)
                add(viewModePanel)
                add(typeFilterPanel)

                border = BorderFactory.createLoweredBevelBorder()
            }
            add(comboRow)

            // Logic: Enable/disable filter depending on view mode
            viewModeComboBox.addActionListener {
                // Index 1, "Type", selects BY_TYPE, and any other index selects NONE; the filter
                // combo is enabled only for BY_TYPE. selectedType is reset to null, so right after
                // the switch every component is still listed until a type is picked in the filter.
                InterfaceDraw.viewMode = if (viewModeComboBox.selectedIndex == 1)
                    InterfaceDraw.ViewMode.BY_TYPE
                else
                    InterfaceDraw.ViewMode.NONE

                typeFilterComboBox.isEnabled = (InterfaceDraw.viewMode == InterfaceDraw.ViewMode.BY_TYPE)

                // Reset type
                InterfaceDraw.selectedType = null

                refreshTreeAndList()
                renderPanel.repaint()
            }

            // Filter by type
            typeFilterComboBox.addActionListener {
                // While the filter is disabled its events are ignored, so its selection only takes
                // effect in the Type view. The item strings map to ComponentType values, and any
                // other string gives null, which filters nothing.
                if (!typeFilterComboBox.isEnabled) return@addActionListener
                InterfaceDraw.selectedType = when (typeFilterComboBox.selectedItem as String) {
                    "Layer" -> ComponentType.LAYER
                    "Sprite" -> ComponentType.SPRITE
                    "Figure" -> ComponentType.FIGURE
                    "Model" -> ComponentType.MODEL
                    "Text" -> ComponentType.TEXT
                    "Line" -> ComponentType.LINE
                    else -> null
                }
                refreshTreeAndList()
                renderPanel.repaint()
            }

            // Logic: Set edit mode when selecting "Edit"
            renderComboBox.addActionListener {
                // Edit mode is on only while "Edit" is selected, and a repaint follows each
                // change.
                InterfaceDraw.editMode = renderComboBox.selectedItem == "Edit"
                renderPanel.repaint()
            }
        }

        val container = JPanel(BorderLayout()).apply {
            add(tabsPanel, BorderLayout.NORTH)
            add(componentScrollPane, BorderLayout.CENTER)
            add(optionsPanel, BorderLayout.SOUTH)
        }

        rightPanel.add(container, BorderLayout.CENTER)
        // Applies the starting tab, the tree view, to the shared scroll pane.
        updateTabs()
    }

    /**
     * Every call to renderPanel's change listeners re-checks whether undo and redo are possible.
     * The direct call at the end sets the buttons' state before any change has happened.
     */
    private fun setupChange() {
        renderPanel.changeListeners.add {
            updateChanges()
        }
        undoButton.addActionListener { renderPanel.undo() }
        redoButton.addActionListener { renderPanel.redo() }
        updateChanges()
    }

    private fun updateChanges() {
        undoButton.isEnabled = renderPanel.hasUndo()
        redoButton.isEnabled = renderPanel.hasRedo()
    }

    /**
     * The active tab gets a light gray background and the other has its background cleared;
     * updateComponentView then swaps the view.
     */
    private fun updateTabs() {
        treeTab.background = if (treeView) Color.LIGHT_GRAY else null
        listTab.background = if (!treeView) Color.LIGHT_GRAY else null
        updateComponentView()
    }

    /**
     * Records comp in selectedComponent and publishes it through SelectionModel. The listener from
     * setupSelection then syncs the tree, the list and the position spinners, and
     * buildPropertyPanel fills every row from comp. addComponent uses this method to select a
     * newly added component.
     */
    fun selectComponent(comp: ComponentDefinition) {
        selectedComponent = comp
        SelectionModel.setSelection(comp, SelectionSource.DEFAULT)
        buildPropertyPanel(comp)
        renderPanel.repaint()
    }

    /**
     * InterfaceDraw's cache is cleared first; then the null selection is published and both views
     * lose their highlight.
     */
    private fun clearSelection() {
        InterfaceDraw.clearCache()
        SelectionModel.setSelection(null, SelectionSource.DEFAULT)
        selectedComponent = null
        componentTree.clearSelection()
        componentList.clearSelection()
    }

    /**
     * The tree and the list share one scroll pane, and setViewportView swaps which one it shows.
     * The list model is rebuilt only when switching to the list.
     */
    private fun updateComponentView() {
        // Swap between tree/list
        componentScrollPane.setViewportView(if (treeView) componentTree else componentList)
        if (!treeView) rebuildListModel()
    }

    /**
     * Refills componentListModel from orderedComponents, keeping their order.
     */
    private fun rebuildListModel() {
        componentListModel.clear()
        orderedComponents.forEach(componentListModel::addElement)
    }

    /**
     * Lists the interfaces in index 3. Every archive id from 0 up to lastArchiveId inclusive is
     * tried, its file 0 is read and missing files are skipped. The id is listed only when that
     * file's first byte is 0xFF. Without a store the list stays empty.
     */
    private fun loadInterfaces() {
        clearSelection()
        interfacesListModel.clear()
        val store = Cache.getStore() ?: return
        val idx = store.getIndexes()[3]
        for (i in 0..idx.lastArchiveId) {
            val data = idx.getFile(i, 0) ?: continue
            // Masking with 0xFF turns the signed Kotlin byte into 0..255, so a stored 0xFF, which
            // reads as -1, compares equal to 0xFF.
            if ((data[0].toInt() and 0xFF) == 0xFF) {
                interfacesListModel.addElement(i)
            }
        }
    }

    /**
     * Creates the four titled sections in display order, left to right. The positional arguments
     * after the field list are componentTypes (null), width and labelWidth. So Standard is 200
     * wide with 90-pixel labels, and Individual properties is 250 wide with 130-pixel labels. The
     * height falls back to Consts.SECTION_HEIGHT.
     */
    private fun initPropertyLayout() {
        addSection(createSection(
            "Standard", listOf(
                "Name", "ParentID", "Hash", "Hidden", "Type", "ContentType",
                "X", "Y", "Width", "Height", "WidthMode", "HeightMode", "XMode", "YMode"
            ), null, 200, 90
        ))

        addSection(createSection(
            "Individual properties", listOf(
                "SpriteID", "BorderThickness", "HFlip", "VFlip", "Tiling", "HasAlpha", "Transparency",
                "Color", "Angle2D", "ShadowColor", "Text", "FontID", "XAlign", "YAlign", "TextLineHeight", "Shadow",
                "ModelID", "AnimID", "ModelOriginX", "ModelOriginY", "XAngle", "YAngle", "ZAngle",
                "ModelZoom", "Orthogonal", "ModelObjectWidth", "ModelObjectHeight",
                "UnknownProp3", "UnknownProp4", "UnknownProp5", "Fill", "ScrollWidth",
                "ScrollHeight", "NoClickThrough", "DragDeadzone", "DragDeadtime",
                "DragRenderBehavior", "LineWidth", "UnknownProp8"
            ), null, 250, 130
        ))

        // (1..10).map builds "Option 1" to "Option 10", which save maps back to right-click option
        // indexes 0 to 9; the option text and use-on flag rows follow.
        addSection(createSection(
            "Options", (1..10).map { "Option $it" } + listOf(
                "OptionBase", "OptionCircumfix",
                "UseOnGround", "UseOnNpc", "UseOnObject", "UseOnPlayer", "UseOnSelf", "UseOnIComp"
            ), null, 200, 90
        ))

        // "Slot 1" to "Slot 10" are optionMask bits 0 to 9; the remaining rows are settings word
        // flags that save packs bit by bit.
        addSection(createSection(
            "Active properties", (1..10).map { "Slot $it" } + listOf(
                "RightClickAllowed", "HasUnlockedSlots", "IEventDepth",
                "CanBeUsedOn", "UnknownBit21", "UnknownBits28to30", "UnknownBit31"
            ), null, 200, 90
        ))
    }

    /**
     * removeAll runs first, so calling this again replaces the section instead of stacking a
     * second one. With no title the section has no title bar and no width controls. It uses
     * 110-pixel labels, a height of 96, 24-pixel rows and the default width.
     */
    private fun initScriptsPanel() {
        scriptsPanel.removeAll()
        val scriptsSection =
            createSection(null, scriptsList, null, labelWidth = 110, height = 96, fieldHeight = 24)
        scriptsPanel.add(scriptsSection)
    }

    /**
     * Copies only position and size into their spinners; a row that is missing or is not a
     * JSpinner is skipped.
     */
    private fun updatePropertyFields(comp: ComponentDefinition) {
        val widthField = fieldMap["Width"] as? JSpinner
        widthField?.value = comp.baseWidth

        val heightField = fieldMap["Height"] as? JSpinner
        heightField?.value = comp.baseHeight

        val xField = fieldMap["X"] as? JSpinner
        xField?.value = comp.baseX

        val yField = fieldMap["Y"] as? JSpinner
        yField?.value = comp.baseY
    }

    /**
     * Copies every property of c into its row through set, which ignores names missing from
     * fieldMap. setComponentType below only changes visibility, so every row, shown or hidden,
     * ends up holding c's value.
     */
    fun buildPropertyPanel(c: ComponentDefinition) {
        // Standard
        set("Name", c.name ?: "")
        set("Hash", c.componentHash)
        set("Type", Utils.getComponentFromInt(c.type))
        // Unload dynamic fields
        setComponentType(c.type, componentTypes)
        // Load dynamic fields
        // Color and Transparency are shown only for the types that use them, but save reads every
        // row, so both are written for every type.
        set("Color", c.color)
        set("Transparency", c.transparency)
        set("ContentType", c.contentType)
        set("ParentID", c.parentId)
        set("X", c.baseX)
        set("Y", c.baseY)
        set("Width", c.baseWidth)
        set("Height", c.baseHeight)
        set("WidthMode", c.widthMode.toInt())
        set("HeightMode", c.heightMode.toInt())
        set("XMode", c.xMode.toInt())
        set("YMode", c.yMode.toInt())
        set("Hidden", c.hidden)

        // Options
        (1..10).forEach { set("Option $it", "") }
        // All ten option rows are blanked first, so a component with fewer options does not keep
        // the previous component's text; options past the tenth are not shown.
        c.rightClickOptions?.forEachIndexed { index, option ->
            if (index + 1 in 1..10) set("Option ${index + 1}", option)
        }
        set("OptionBase", c.optionBase)
        set("OptionCircumfix", c.optionCircumfix)

        // Active properties
        val settings = c.settings
        set("RightClickAllowed", settings.rightClickAllowed())
        set("IEventDepth", settings.interfaceEventDepth())
        set("CanBeUsedOn", settings.canBeUsedOn())
        set("UnknownBit21", settings.unknownBit21())
        set("UnknownBits28to30", settings.unknownBits28to30())
        set("UnknownBit31", settings.unknownBit31())
        set("HasUnlockedSlots", settings.hasUnlockedSlots())
        // Slot i shows bit i-1 of optionMask. A mask of 5 (binary 101) shows Slot 1 and Slot 3 as
        // true and the rest as false.
        for (i in 1..10) set(
            "Slot $i", (c.optionMask shr (i - 1) and 1) != 0
        )
        set("UseOnGround", settings.canUseOnGroundItems())
        set("UseOnNpc", settings.canUseOnNpcs())
        set("UseOnObject", settings.canUseOnObjects())
        set("UseOnPlayer", settings.canUseOnOtherPlayers())
        set("UseOnSelf", settings.canUseOnSelf())
        set("UseOnIComp", settings.canUseOnInterfaceComponent())

        set("ScrollWidth", c.scrollWidth)
        set("ScrollHeight", c.scrollHeight)
        set("NoClickThrough", c.noClickThrough)

        // Properties
        set("SpriteID", c.spriteId)
        set("Angle2D", c.angle2d)
        set("BorderThickness", c.borderThickness)
        set("HFlip", c.hFlip)
        set("VFlip", c.vFlip)
        set("Tiling", c.spriteTiling)
        set("HasAlpha", c.hasAlpha)
        set("ShadowColor", c.shadowColor)
        set("Text", c.text)
        set("FontID", c.fontId)
        set("XAlign", c.textHorizontalAli)
        set("YAlign", c.textVerticalAli)
        set("TextLineHeight", c.textLineHeight)
        set("Shadow", c.shadow)
        set("DragDeadzone", c.dragDeadzone)
        set("DragDeadtime", c.dragDeadtime)
        set("DragRenderBehavior", c.dragRenderBehavior)
        set("ModelID", c.modelId)
        set("AnimID", c.modelAnimId)
        set("ModelOriginX", c.modelOriginX)
        set("ModelOriginY", c.modelOriginY)
        set("XAngle", c.modelXAngle)
        set("YAngle", c.modelYAngle)
        set("ZAngle", c.modelZAngle)
        set("ModelZoom", c.modelZoom)
        set("Orthogonal", c.modelOrtho)
        set("ModelObjectWidth", c.modelObjWidth)
        set("ModelObjectHeight", c.modelObjHeight)
        set("UnknownProp3", c.unknownModelProp3)
        set("UnknownProp4", c.unknownModelProp4)
        set("UnknownProp5", c.unknownModelProp5)
        set("LineWidth", c.lineWidth)
        set("UnknownProp8", c.unknownProp_8)
        set("Fill", c.filled)

        // Scripts
        set("Load", c.onLoadScript?.joinToString(";"))
        set("MouseHover", c.onMouseHoverScript?.joinToString(";"))
        set("MouseLeave", c.onMouseLeaveScript?.joinToString(";"))
        set("OptionClick", c.onOptionClick?.joinToString(";"))
        set("UseWith", c.onUseWith?.joinToString(";"))
        set("Use", c.onUse?.joinToString(";"))
        set("VarpTransmit", c.onVarpTransmit?.joinToString(";"))
        set("InvTransmit", c.onInvTransmit?.joinToString(";"))
        set("StatTransmit", c.onStatTransmit?.joinToString(";"))
        set("Timer", c.onTimer?.joinToString(";"))
        set("MouseRepeat", c.onMouseRepeat?.joinToString(";"))
        set("ClickRepeat", c.onClickRepeat?.joinToString(";"))
        set("Drag", c.onDrag?.joinToString(";"))
        set("Release", c.onRelease?.joinToString(";"))
        set("Hold", c.onHold?.joinToString(";"))
        set("DragStart", c.onDragStart?.joinToString(";"))
        set("DragRelease", c.onDragRelease?.joinToString(";"))
        set("Scroll", c.onScroll?.joinToString(";"))
        set("VarcTransmit", c.onVarcTransmit?.joinToString(";"))
        set("VarcStrTransmit", c.onVarcStrTransmit?.joinToString(";"))
        set("VarpTriggers", c.varpTriggers?.joinToString(";"))
        set("InventoryTriggers", c.inventoryTriggers?.joinToString(";"))
        set("StatTriggers", c.statTriggers?.joinToString(";"))
        set("VarcTriggers", c.varcTriggers?.joinToString(";"))
        set("VarcStrTriggers", c.varcstrTriggers?.joinToString(";"))
    }

    /**
     * Writes every row in fieldMap back into c, including rows hidden for its type. Settings flags
     * and option slots are collected in local copies and stored once after the loop. The script
     * and trigger rows have no case in the name switch and are written after it.
     */
    fun save(c: ComponentDefinition) {
        var newSettings = c.settings.settings
        var newOptionMask = c.optionMask

        // Sets or clears one bit of the settings word; enabling bit 12 on 0 gives 4096.
        fun setBit(newSettings: Int, bit: Int, enabled: Boolean): Int {
            return if (enabled) newSettings or (1 shl bit)
            else newSettings and (1 shl bit).inv()
        }

        // Slot numbers start at 1, so slot 3 maps to bit 2 and a mask value of 4.
        fun setSlot(newOptionMask: Int, slot: Int, enabled: Boolean): Int {
            return if (enabled) newOptionMask or (1 shl (slot - 1))
            else newOptionMask and (1 shl (slot - 1)).inv()
        }

        // Turns each widget into text for the parsers below. A combo box gives its selected
        // string, so boolean rows read "true" or "false"; a spinner gives its integer value; a
        // missing name gives "".
        fun getText(name: String): String = when (
            val comp = fieldMap[name]
            ) {
            is JTextField -> comp.text ?: ""
            // Boolean (checkbox)
            is JCheckBox -> comp.isSelected.toString()
            // Enum values (combo box)
            is JComboBox<*> -> comp.selectedItem?.toString() ?: ""
            // Integer values (spinners)
            is JSpinner -> (comp.value as? Number)?.toInt()?.toString() ?: "0"
            // Default fallback.
            else -> ""
        }

        // Visits fieldMap in the insertion order of createSection. Each name sets its own separate
        // target, so the order does not change the result.
        for (name in fieldMap.keys) {
            val text = getText(name)

            when {
                // "Option N" goes to right-click option index N-1 through InterfaceUtils; numbers
                // outside 1..10 are skipped.
                name.startsWith("Option ") -> {
                    val idx = name.removePrefix("Option ").toIntOrNull()
                    if (idx != null && idx in 1..10) {
                        InterfaceUtils.updateRightClickOption(c, idx - 1, text)
                    }
                }

                // The row's "true" or "false" sets or clears that slot's bit in the local copy of
                // the mask.
                name.startsWith("Slot ") -> {
                    val slot = name.removePrefix("Slot ").toIntOrNull()
                    if (slot != null && slot in 1..10) {
                        newOptionMask = setSlot(newOptionMask, slot, text.toBoolean())
                    }
                }

                else -> {
                    // An unparseable number falls back to a per-field default. SpriteID, ModelID,
                    // AnimID, FontID, ParentID, ModelOriginX and ModelOriginY fall back to -1,
                    // ModelZoom to 100, and all the rest to 0. The flag rows map to settings bits
                    // 0, 11 to 16, 21 to 23 and 31. An empty Name becomes null.
                    when (name) {
                        "Height"                 -> c.baseHeight = text.toIntOrNull() ?: 0
                        "Hidden"                 -> c.hidden = text.toBoolean()
                        "ModelObjectHeight"      -> c.modelObjHeight = text.toIntOrNull() ?: 0
                        "Shadow"                 -> c.shadow = text.toBoolean()
                        "Transparency"           -> c.transparency = text.toIntOrNull() ?: 0
                        "Tiling"                 -> c.spriteTiling = text.toBoolean()
                        "XAlign"                 -> c.textHorizontalAli = text.toIntOrNull() ?: 0
                        "XAngle"                 -> c.modelXAngle = text.toIntOrNull() ?: 0
                        "SpriteID"               -> c.spriteId = text.toIntOrNull() ?: -1
                        "YAlign"                 -> c.textVerticalAli = text.toIntOrNull() ?: 0
                        "YAngle"                 -> c.modelYAngle = text.toIntOrNull() ?: 0
                        "ZAngle"                 -> c.modelZAngle = text.toIntOrNull() ?: 0
                        "TextLineHeight"         -> c.textLineHeight = text.toIntOrNull() ?: 0
                        "ModelID"                -> c.modelId = text.toIntOrNull() ?: -1
                        "DragDeadtime"           -> c.dragDeadtime = text.toIntOrNull() ?: 0
                        "DragDeadzone"           -> c.dragDeadzone = text.toIntOrNull() ?: 0
                        "UnknownBit21"           -> newSettings = setBit(newSettings, 21, text.toBoolean())
                        "UnknownBit31"           -> newSettings = setBit(newSettings, 31, text.toBoolean())
                        "ModelOriginX"           -> c.modelOriginX = text.toIntOrNull() ?: -1
                        "ModelOriginY"           -> c.modelOriginY = text.toIntOrNull() ?: -1
                        "UnknownProp3"           -> c.unknownModelProp3 = text.toIntOrNull() ?: 0
                        "UnknownProp4"           -> c.unknownModelProp4 = text.toIntOrNull() ?: 0
                        "UnknownProp5"           -> c.unknownModelProp5 = text.toBoolean()
                        "UnknownProp8"           -> c.unknownProp_8 = text.toBoolean()
                        "Orthogonal"             -> c.modelOrtho = text.toBoolean()
                        "UseOnIComp"             -> newSettings = setBit(newSettings, 16, text.toBoolean())
                        "OptionBase"             -> c.optionBase = text
                        "ScrollHeight"           -> c.scrollHeight = text.toIntOrNull() ?: 0
                        "HeightMode"             -> c.heightMode = text.toByteOrNull() ?: 0
                        "ScrollWidth"            -> c.scrollWidth = text.toIntOrNull() ?: 0
                        "UseOnNpc"               -> newSettings = setBit(newSettings, 12, text.toBoolean())
                        "UseOnGround"            -> newSettings = setBit(newSettings, 11, text.toBoolean())
                        "OptionCircumfix"        -> c.optionCircumfix = text
                        "ModelZoom"              -> c.modelZoom = text.toIntOrNull() ?: 100
                        "X"                      -> c.baseX = text.toIntOrNull() ?: 0
                        "Y"                      -> c.baseY = text.toIntOrNull() ?: 0
                        "Fill"                   -> c.filled = text.toBoolean()
                        "Hash"                   -> c.componentHash = text.toIntOrNull() ?: 0
                        "Name"                   -> c.name = text.ifEmpty { null }
                        "Text"                   -> c.text = text
                        "Type"                   -> c.type = Utils.getComponentFromString(text)
                        "UseOnObject"            -> newSettings = setBit(newSettings, 13, text.toBoolean())
                        "Color"                  -> c.color = text.toIntOrNull() ?: 0
                        "UseOnPlayer"            -> newSettings = setBit(newSettings, 14, text.toBoolean())
                        "HFlip"                  -> c.hFlip = text.toBoolean()
                        "ShadowColor"            -> c.shadowColor = text.toIntOrNull() ?: 0
                        "VFlip"                  -> c.vFlip = text.toBoolean()
                        "Width"                  -> c.baseWidth = text.toIntOrNull() ?: 0
                        "XMode"                  -> c.xMode = text.toByteOrNull() ?: 0
                        "YMode"                  -> c.yMode = text.toByteOrNull() ?: 0
                        "HasAlpha"               -> c.hasAlpha = text.toBoolean()
                        "LineWidth"              -> c.lineWidth = text.toIntOrNull() ?: 0
                        "BorderThickness"        -> c.borderThickness = text.toIntOrNull() ?: 0
                        "NoClickThrough"         -> c.noClickThrough = text.toBoolean()
                        "IEventDepth"            -> {
                            // Clears bits 18 to 20, then stores the depth there, clamped to 0..7.
                            // A depth of 5 becomes 5 shl 18 = 0x00140000, and 9 is clamped to 7,
                            // giving 0x001C0000.
                            newSettings = newSettings and 0x001C0000.inv()
                            val depth = text.toIntOrNull()?.coerceIn(0, 7) ?: 0
                            newSettings = newSettings or ((depth shl 18) and 0x001C0000)
                        }
                        "Angle2D"                -> c.angle2d = text.toIntOrNull() ?: 0
                        "UnknownBits28to30"      -> {
                            // Clears bits 28 to 30 and keeps only the low three bits of the value,
                            // without clamping. A value of 3 gives 0x30000000, while 9 keeps 1 and
                            // gives 0x10000000.
                            newSettings = newSettings and 0x8FFFFFFF.toInt()
                            val value = text.toIntOrNull()?.and(7) ?: 0
                            newSettings = newSettings or ((value shl 28) and 0x70000000)
                        }
                        "ParentID"               -> c.parentId = text.toIntOrNull() ?: -1
                        "ContentType"            -> c.contentType = text.toIntOrNull() ?: 0
                        "RightClickAllowed"      -> newSettings = setBit(newSettings, 0, text.toBoolean())
                        "UseOnSelf"              -> newSettings = setBit(newSettings, 15, text.toBoolean())
                        "DragRenderBehavior"     -> c.dragRenderBehavior = text.toBoolean()
                        "WidthMode"              -> c.widthMode = text.toByteOrNull() ?: 0
                        "AnimID"                 -> c.modelAnimId = text.toIntOrNull() ?: -1
                        "ModelObjectWidth"       -> c.modelObjWidth = text.toIntOrNull() ?: 0
                        "CanBeUsedOn"            -> newSettings = setBit(newSettings, 22, text.toBoolean())
                        "FontID"                 -> c.fontId = text.toIntOrNull() ?: -1
                        "HasUnlockedSlots"       -> newSettings = setBit(newSettings, 23, text.toBoolean())
                    }
                }
            }
        }

        // Stored only now, after every flag and slot row has been applied to the local copies.
        c.settings.settings = newSettings
        c.optionMask = newOptionMask

        // Scripts
        c.onLoadScript = Utils.getScriptArray(getText("Load"))
        // Script rows hold the ";"-joined text that buildPropertyPanel wrote, and
        // Utils.getScriptArray turns each one back into the array stored on c.
        c.onMouseHoverScript = Utils.getScriptArray(getText("MouseHover"))
        c.onMouseLeaveScript = Utils.getScriptArray(getText("MouseLeave"))
        c.onOptionClick = Utils.getScriptArray(getText("OptionClick"))
        c.onUseWith = Utils.getScriptArray(getText("UseWith"))
        c.onUse = Utils.getScriptArray(getText("Use"))
        c.onVarpTransmit = Utils.getScriptArray(getText("VarpTransmit"))
        c.onInvTransmit = Utils.getScriptArray(getText("InvTransmit"))
        c.onStatTransmit = Utils.getScriptArray(getText("StatTransmit"))
        c.onTimer = Utils.getScriptArray(getText("Timer"))
        c.onMouseRepeat = Utils.getScriptArray(getText("MouseRepeat"))
        c.onClickRepeat = Utils.getScriptArray(getText("ClickRepeat"))
        c.onDrag = Utils.getScriptArray(getText("Drag"))
        c.onRelease = Utils.getScriptArray(getText("Release"))
        c.onHold = Utils.getScriptArray(getText("Hold"))
        c.onDragStart = Utils.getScriptArray(getText("DragStart"))
        c.onDragRelease = Utils.getScriptArray(getText("DragRelease"))
        c.onScroll = Utils.getScriptArray(getText("Scroll"))
        c.onVarcTransmit = Utils.getScriptArray(getText("VarcTransmit"))
        c.onVarcStrTransmit = Utils.getScriptArray(getText("VarcStrTransmit"))
        // The five trigger rows go through Utils.getConfigArray instead of getScriptArray.
        c.varpTriggers = Utils.getConfigArray(getText("VarpTriggers"))
        c.inventoryTriggers = Utils.getConfigArray(getText("InventoryTriggers"))
        c.statTriggers = Utils.getConfigArray(getText("StatTriggers"))
        c.varcTriggers = Utils.getConfigArray(getText("VarcTriggers"))
        c.varcstrTriggers = Utils.getConfigArray(getText("VarcStrTriggers"))
    }

    /**
     * Builds one property section: an optional title bar with width controls, then a vertically
     * scrolling column with one label-and-widget row per name in fields. Each widget is stored in
     * fieldMap under its name. Null arguments fall back to Consts.SECTION_WIDTH,
     * Consts.SECTION_HEIGHT, 120-pixel labels and 25-pixel rows.
     */
    private fun createSection(
        title: String? = null,
        fields: List<String>,
        componentTypes: Map<String, Int>? = null,
        width: Int? = null,
        labelWidth: Int? = null,
        height: Int? = null,
        fieldHeight: Int? = null
    ): JPanel {
        val sectionWidth = width ?: Consts.SECTION_WIDTH
        val sectionHeight = height ?: Consts.SECTION_HEIGHT
        val labelWidth = labelWidth ?: 120
        val fieldHeight = fieldHeight ?: 25
        // Only the "Standard" section gets the info button that explains the width controls.
        val showInfo = title == "Standard"

        // --- Icons ---
        val infoIcon = InterfaceUtils.loadIcon("/icons/info.png")
        val unlockIcon = InterfaceUtils.loadIcon("/icons/unlock.png")
        val lockIcon = InterfaceUtils.loadIcon("/icons/lock.png")
        val resetIcon = InterfaceUtils.loadIcon("/icons/reset.png")

        // --- Fonts ---
        val jSpinnerFont = Font("DotumChe", Font.PLAIN, 12)

        // --- Width control (local state) ---
        var expandedWidth = sectionWidth

        // expandedWidth, declared above, is this section's own width and is captured by its
        // listeners; clicks move it in steps of 30 within these bounds.
        val minWidth = 200
        val maxWidth = 750

        // --- Main panel ---
        val sectionPanel = JPanel(BorderLayout()).apply {
            border = BorderFactory.createLoweredBevelBorder()
            alignmentX = Component.LEFT_ALIGNMENT
            background = Color.WHITE
        }

        // ===================== TITLE PANEL =====================
        if (title != null) {
            val titlePanel = JPanel(BorderLayout()).apply {
                border = BorderFactory.createLoweredBevelBorder()
                background = Color.WHITE
                // The title bar is one row high, and its maximum height stops a layout from
                // stretching it taller.
                preferredSize = Dimension(sectionWidth, fieldHeight)
                maximumSize = Dimension(Int.MAX_VALUE, fieldHeight)
            }

            val titleLabel = JLabel(title, SwingConstants.LEFT).apply {
                font = UIManager.getFont("Label.font").deriveFont(Font.BOLD)
                border = BorderFactory.createEmptyBorder(1, 2, 0, 0)
            }

            titlePanel.add(titleLabel, BorderLayout.CENTER)

            // --- Control buttons ---
            val buttonPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 1, 2)).apply {
                isOpaque = false
            }

            if (showInfo) {
                val infoButton = JButton().apply {
                    toolTipText = """<html>
                        <b>Buttons legend:</b><br>
                        <b>LPM</b> - increase width<br>
                        <b>RPM</b> - decrease width<br>
                        <b>Lock</b> - prevent resize<br>
                        <b>Reset</b> - reset width
                        </html>"""
                    icon = infoIcon
                    isFocusPainted = false
                    isContentAreaFilled = false
                    border = BorderFactory.createEmptyBorder()
                }
                buttonPanel.add(infoButton)
            }

            // Reset works whether or not the section is locked, and restores the width the section
            // was created with.
            val resetButton = JButton().apply {
                toolTipText = "Reset section width"
                icon = resetIcon
                isFocusPainted = false
                isContentAreaFilled = false
                border = BorderFactory.createEmptyBorder()
                addActionListener {
                    expandedWidth = sectionWidth
                    sectionPanel.preferredSize =
                        Dimension(expandedWidth, sectionPanel.preferredSize.height)
                    sectionPanel.revalidate()
                    sectionPanel.repaint()
                }
            }

            // Sections start locked, so clicks on the title bar change nothing until the lock
            // button has been pressed once.
            var locked = true
            val lockButton = JButton().apply {
                toolTipText = "Lock section width"
                icon = lockIcon
                isFocusPainted = false
                isContentAreaFilled = false
                border = BorderFactory.createEmptyBorder()
                addActionListener {
                    locked = !locked
                    icon = if (locked) lockIcon else unlockIcon
                }
            }

            buttonPanel.add(resetButton)
            buttonPanel.add(lockButton)
            titlePanel.add(buttonPanel, BorderLayout.EAST)

            // ===================== MOUSE WIDTH CONTROL =====================
            titlePanel.addMouseListener(object : MouseAdapter() {
                // While unlocked, a left click widens the section by 30 up to 750, and a right
                // click narrows it by 30 down to 200. A 250-wide section becomes 280 after one
                // left click; from 250, two right clicks stop at 200.
                override fun mouseClicked(e: MouseEvent?) {
                    if (!locked && e?.button == MouseEvent.BUTTON1) { // Left Mouse
                        expandedWidth = (expandedWidth + 30).coerceAtMost(maxWidth)
                        sectionPanel.preferredSize =
                            Dimension(expandedWidth, sectionPanel.preferredSize.height)
                        sectionPanel.revalidate()
                        sectionPanel.repaint()
                    }
                    else if (!locked && e?.button == MouseEvent.BUTTON3) { // Right Mouse
                        expandedWidth = (expandedWidth - 30).coerceAtLeast(minWidth)
                        sectionPanel.preferredSize =
                            Dimension(expandedWidth, sectionPanel.preferredSize.height)
                        sectionPanel.revalidate()
                        sectionPanel.repaint()
                    }
                }
            })

            sectionPanel.add(titlePanel, BorderLayout.NORTH)
        }

        // The content panel below tracks the viewport's width but not its height, so the rows
        // shrink to fit across and the column scrolls vertically. It scrolls 12 pixels per unit
        // step and one visible height per block step.
        val layout = GridBagLayout()
        // Follows the viewport width so the rows never scroll sideways
        val contentPanel = object : JPanel(layout), Scrollable {
            override fun getPreferredScrollableViewportSize(): Dimension = preferredSize
            override fun getScrollableUnitIncrement(visibleRect: Rectangle, orientation: Int, direction: Int): Int = 12
            override fun getScrollableBlockIncrement(visibleRect: Rectangle, orientation: Int, direction: Int): Int =
                visibleRect.height
            override fun getScrollableTracksViewportWidth(): Boolean = true
            override fun getScrollableTracksViewportHeight(): Boolean = false
        }
        val gbc = GridBagConstraints().apply {
            fill = GridBagConstraints.HORIZONTAL
            weightx = 1.0
        }

        // Every name here, plus Slot 1 to Slot 10 added below, gets a "true"/"false" combo box,
        // which save reads with toBoolean.
        val booleanFields = mutableSetOf("Hidden", "Fill", "HasAlpha", "Orthogonal",
            "Shadow", "HFlip", "VFlip", "Tiling", "NoClickThrough", "UnknownProp5",
            "UnknownProp8", "RightClickAllowed", "CanBeUsedOn", "DragRenderBehavior",
            "HasUnlockedSlots", "UseOnGround", "UseOnNpc", "UseOnObject", "UseOnPlayer",
            "UseOnSelf", "UseOnIComp", "UnknownBit21", "UnknownBit31")
        // Create 10 boolean slots
        val optionMaskFields = (1..10).map { "Slot $it" }
        booleanFields.addAll(optionMaskFields)
        // Type is the only enum row. Its items are the strings that Utils.getComponentFromInt
        // gives, so set can find the item for c.type and save can turn it back with
        // getComponentFromString.
        val enumFields = mapOf(
            "Type" to arrayOf(
                Utils.getComponentFromInt(ComponentType.LAYER).toString(),
                Utils.getComponentFromInt(ComponentType.MODEL_LIST).toString(),
                Utils.getComponentFromInt(ComponentType.INVENTORY).toString(),
                Utils.getComponentFromInt(ComponentType.FIGURE).toString(),
                Utils.getComponentFromInt(ComponentType.TEXT).toString(),
                Utils.getComponentFromInt(ComponentType.SPRITE).toString(),
                Utils.getComponentFromInt(ComponentType.MODEL).toString(),
                Utils.getComponentFromInt(ComponentType.LINE).toString()
            )
        )

        // --- Fields ---
        for ((rowIndex, fieldName) in fields.withIndex()) {
            // Each field takes the next grid row, so rows appear in the order of fields.
            gbc.gridy = rowIndex
            gbc.insets = Insets(0, 0, 0, 0)

            // Label column
            gbc.gridx = 0
            gbc.weightx = 1.0
            // "Color" and "FontID" use buttons from InterfaceUIButton in the label column; every
            // other name gets a plain label, shown in gray for Type.
            val label = when (fieldName) {
                "Color" -> InterfaceUIButton.colorPickButton()
                "FontID" -> InterfaceUIButton.fontPreviewButton()
                else -> JPanel(BorderLayout()).apply {
                    border = BorderFactory.createRaisedSoftBevelBorder()
                    val component = JLabel(fieldName)
                    if (fieldName == "Type") {
                        component.foreground = Color.GRAY
                    }
                    add(component, BorderLayout.CENTER)
                }
            }
            // The label column is fixed at labelWidth by giving it equal minimum, preferred and
            // maximum sizes.
            label.apply {
                preferredSize = Dimension(labelWidth, fieldHeight)
                minimumSize = Dimension(labelWidth, fieldHeight)
                maximumSize = Dimension(labelWidth, fieldHeight)
            }

            // Configure components (input fields)
            val textFields = setOf("Name", "ParentID", "Hash", "Text", "Color", "ModelID", "AnimID",
                "SpriteID", "OptionBase", "OptionCircumfix") + scriptsList + (1..10).map { "Option $it" }
            // These are matched by substring in the widget choice below, so any name containing
            // one of these words gets a step-1 spinner.
            val lineModes = listOf("XMode", "YMode", "XAlign", "YAlign", "WidthMode",
                "HeightMode", "TextLineHeight")
            // The first matching case wins: flags, then Type, then text fields, then the substring
            // tests. Because lineModes is tested first, "HeightMode" and "TextLineHeight" get step
            // 1 even though they contain "Height". "ScrollHeight", "ScrollWidth",
            // "ModelObjectWidth" and "ModelObjectHeight" fall through to the Width/Height test and
            // step by 4.
            val component: JComponent = when {
                booleanFields.contains(fieldName) -> JComboBox(arrayOf("true", "false"))
                enumFields.containsKey(fieldName) -> {
                    JComboBox(enumFields[fieldName]!!).apply {
                        // The listener is attached only when a componentTypes map is passed; it
                        // wraps each type in a one-element list for setComponentType.
                        if (fieldName == "Type" && componentTypes != null) {
                            addActionListener {
                                (it.source as JComboBox<*>).selectedItem
                                    ?.let {
                                        setComponentType(
                                            Utils.getComponentFromString(it.toString()),
                                            componentTypes.mapValues { (_, value) -> listOf(value) }
                                        )
                                    }
                            }
                        }
                        // The user can't change the Type combo, but save still reads its selected
                        // item.
                        if (fieldName == "Type") isEnabled = false
                    }
                }
                textFields.contains(fieldName) -> JTextField().apply {
                    // Text fields that hold numbers or ids are right-aligned; the Text, script and
                    // option rows stay left-aligned.
                    if (!(fieldName == "Text" || fieldName in scriptsList ||
                                fieldName in (1..10).map { "Option $it" })) {
                        horizontalAlignment = JTextField.RIGHT
                    }
                    font = jSpinnerFont
                }
                lineModes.any { it in fieldName } -> InterfaceUtils.createSpinner(step = 1, font = jSpinnerFont)
                fieldName == "ModelZoom" -> InterfaceUtils.createSpinner(step = 100, font = jSpinnerFont)
                fieldName == "Transparency" -> InterfaceUtils.createSpinner(255, 5, jSpinnerFont)
                listOf("Width", "Height").any { it in fieldName } -> InterfaceUtils.createSpinner(step = 4, font = jSpinnerFont)
                else -> InterfaceUtils.createSpinner(step = 1, font = jSpinnerFont)
            }.apply {
                preferredSize = Dimension(preferredSize.width, fieldHeight)
            }

            // Field panel
            val fieldPanel = JPanel(BorderLayout()).apply {
                // Fixed height and zero preferred width: the row's GridBagLayout gives this panel
                // whatever width remains after the label.
                preferredSize = Dimension(0, fieldHeight)
                minimumSize = Dimension(0, fieldHeight)
                maximumSize = Dimension(Integer.MAX_VALUE, fieldHeight)
                add(component, BorderLayout.CENTER) // field itself
            }

            // Wrap in GridBagLayout row
            val rowPanel = JPanel(GridBagLayout()).apply {
                // The label column has weight 0 and keeps labelWidth; the field column has weight
                // 1 and takes the rest. This rowPanel is the field's grandparent, the panel that
                // setComponentType hides and shows.
                val gridBagConstraints = GridBagConstraints().apply {
                    fill = GridBagConstraints.HORIZONTAL
                    weightx = 0.0
                }
                gridBagConstraints.gridx = 0
                add(label, gridBagConstraints)
                gridBagConstraints.gridx = 1
                gridBagConstraints.weightx = 1.0
                gridBagConstraints.insets = Insets(1, 3, 0, 0)
                background = Color(250, 250, 250)
                add(fieldPanel, gridBagConstraints)
            }

            contentPanel.add(rowPanel, gbc)
            // Registers the widget under its row name, which set, save and the other lookups rely
            // on.
            fieldMap[fieldName] = component
        }

        val scrollPane = JScrollPane(contentPanel).apply {
            verticalScrollBar.unitIncrement = 12
            horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            border = BorderFactory.createLoweredBevelBorder()
        }

        sectionPanel.add(scrollPane, BorderLayout.CENTER)
        sectionPanel.background = Color.WHITE
        // The maximum height pins the section at sectionHeight, so propertyPanel's box layout does
        // not stretch it vertically.
        sectionPanel.maximumSize = Dimension(Integer.MAX_VALUE, sectionHeight)
        sectionPanel.preferredSize = Dimension(sectionWidth, sectionHeight)
        return sectionPanel
    }

    /**
     * Writes value into the row's widget according to the widget's kind; an unknown name does
     * nothing. A text field takes value's string, or "" for null. A combo box selects the item
     * whose string equals value's, or item 0 if none does, so set("Hidden", null) selects "true".
     * A spinner with a SpinnerNumberModel takes a Number as an Int, parses a String, and uses 0
     * for anything else, including a Boolean.
     */
    fun set(name: String, value: Any?) {
        val field = fieldMap[name] ?: return

        when (field) {
            is JTextField -> {
                val text = value?.toString() ?: ""
                field.text = text
            }
            is JComboBox<*> -> {
                val text = value?.toString() ?: ""
                var found = false
                for (i in 0 until field.itemCount) {
                    val item = field.getItemAt(i)
                    if (item?.toString() == text) {
                        field.selectedIndex = i
                        found = true
                        break
                    }
                }
                if (!found && field.itemCount > 0) {
                    // select first as fallback
                    field.selectedIndex = 0
                }
            }
            is JSpinner -> {
                val model = field.model
                if (model is SpinnerNumberModel) {
                    val v = when (value) {
                        is Number -> value.toInt()
                        is String -> value.toIntOrNull() ?: 0
                        else -> 0
                    }
                    model.value = v
                }
            }
        }
    }

    /**
     * Each row is visible when its name has no entry in componentTypes or when type is listed
     * there. The field's parent is its fieldPanel and that panel's parent is the rowPanel, so the
     * whole row, label included, is shown or hidden.
     */
    private fun setComponentType(type: Int, componentTypes: Map<String, List<Int>>) {
        fieldMap.forEach { (name, component) ->
            val allowedTypes = componentTypes[name] ?: emptyList()
            val visible = allowedTypes.isEmpty() || type in allowedTypes
            (component.parent?.parent as? JPanel)?.isVisible = visible

            (component.parent?.parent as? JPanel)?.revalidate()
            (component.parent?.parent as? JPanel)?.repaint()
        }
    }

    /**
     * TOP_ALIGNMENT lines sections of different heights up along the top of propertyPanel's
     * horizontal box.
     */
    private fun addSection(section: JPanel) {
        section.alignmentY = Component.TOP_ALIGNMENT
        propertyPanel.add(section)
    }

    /**
     * Adds a copy of a template component to the interface shown in renderPanel. It returns
     * without any change when there is no store, no index 3 or no template component.
     */
    fun addComponent(templateInterface: Int, templateComponentId: Int, setup: (ComponentDefinition) -> Unit = {}) {
        val parentInterfaceId = getRenderPanel().interfaceId
        val st = Cache.getStore() ?: return
        val idx = st.getIndexes()?.get(3) ?: return
        // The next file id in the parent interface is one past its last file id, so a gap left by a
        // removed component never puts the new one over a later one. The component hash packs the
        // interface into the high 16 bits. For example, interface 5 with newId 3 gives
        // (5 shl 16) + 3 = 327683.
        val newId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(parentInterfaceId)
        val template = ComponentDefinition.getInterfaceComponent(templateInterface, templateComponentId)?.let(ComponentDefinition::copy) ?: return
        // parentId is reset before setup runs, so a setup callback can still give the copy a
        // parent.
        template.parentId = -1
        setup(template)
        // The hash is set after setup, so any hash the callback sets is replaced.
        template.componentHash = (parentInterfaceId shl 16) + newId
        // The rows are filled from the new component before it is stored.
        buildPropertyPanel(template)

        // The encoded copy goes into index 3 as file newId of the parent interface's archive.
        idx.putFile(parentInterfaceId, newId, template.encode(true))
        ComponentDefinition.getInterface(parentInterfaceId, true)
        loadComponents(parentInterfaceId)
        // Selects the component read back for the new id, not the template object.
        ComponentDefinition.getInterfaceComponent(parentInterfaceId, newId)?.let { selectComponent(it) }
    }

    /**
     * Companion state is static and shared by every frame. selectedComponent is set by
     * selectComponent and by the selection listener, and cleared by clearSelection.
     */
    companion object {
        var selectedComponent: ComponentDefinition? = null
        /**
         * instance is assigned in main, and only after the window has been built and shown.
         */
        @JvmStatic
        var instance: InterfaceUI? = null

        @JvmStatic
        fun main(args: Array<String>) {
            // Builds the UI on the event dispatch thread. An exception thrown during setup is
            // printed, and instance is then left unassigned.
            EventQueue.invokeLater {
                // Look-and-feel defaults are set before any widget is created, so every widget
                // picks them up. The gradient lists follow the format the Metal look and feel
                // reads: two ratios, then three colors.
                try {
                    // Structure
                    UIManager.put("Button.gradient", listOf(
                        0.3f, 0f, Color(248, 248, 248), Color(240, 240, 240), Color(210, 210, 210)
                    ))
                    UIManager.put("MenuBar.gradient", listOf(
                        0.25f, 0f, Color(180, 180, 180), Color(145, 145, 145), Color(105, 105, 105)
                    ))
                    UIManager.put("Label.font", Font("Tahoma", Font.PLAIN, 11))
                    // The same for check boxes, so the tree panel's three and the Undo/Redo buttons
                    // fit its one row.
                    UIManager.put("CheckBox.font", Font("Tahoma", Font.PLAIN, 11))
                    UIManager.put("Spinner.arrowButtonInsets", Insets(2, 3, 3, 3))

                    // Replaces JOptionPane's warning, information and question icons for the whole
                    // application.
                    UIManager.put("OptionPane.warningIcon", InterfaceUtils.loadIcon("/icons/warning.png"))
                    UIManager.put("OptionPane.informationIcon", InterfaceUtils.loadIcon("/icons/info_global.png"))
                    UIManager.put("OptionPane.questionIcon", InterfaceUtils.loadIcon("/icons/question.png"))

                    // UI
                    if (!args.any()) PropertyValues.loadValues() else PropertyValues.setCachePath(args[0])
                    // The cache path comes from the first argument when there is one, otherwise
                    // from PropertyValues.loadValues. Cache.init must run before the frame is
                    // built, because loadInterfaces reads Cache.getStore during construction.
                    Cache.init(PropertyValues.cache_path)
                    val ui = InterfaceUI()
                    ui.setLocationRelativeTo(null)
                    ui.isVisible = true
                    instance = ui
                } catch(e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
