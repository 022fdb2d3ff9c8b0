/*
 * Draws each ComponentDefinition as one row in a JList or a JTree: a visibility icon, a type icon
 * and "id: (Type) - name" colored by type. Both paths call updatePanel, which writes into three
 * labels of one shared panel. The list returns that panel, while the tree copies only the type
 * icon onto the label of a wrapped DefaultTreeCellRenderer. The same panel and label are handed
 * back for every cell, so each call resets what it uses.
 */
package rs2.editor.ui.render

import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.loaders.interfaces.ComponentType
import com.alex.utils.Utils
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.border.EmptyBorder
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer
import javax.swing.tree.TreeCellRenderer
import rs2.editor.ui.Consts

class ComponentRender : ListCellRenderer<ComponentDefinition>, TreeCellRenderer {

    private val uiFont = Font("Dialog", Font.PLAIN, 12)
    /**
     * Pixel height pinned on list cells only; tree rows keep the height the JTree gives them.
     */
    private val cellHeight = 18

    // ── Shared cell panel ─────────────────────────────────────────────────────
    private val hideLabel  = JLabel()
    private val typeLabel  = JLabel()
    private val textLabel  = JLabel()

    /**
     * Zero gaps in the FlowLayout leave spacing to the borders alone: 2 px after the hide icon and
     * 2 px before the text. The panel is opaque so the background chosen per list cell fills the
     * row.
     */
    private val panel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
        font = uiFont

        border = EmptyBorder(0, 0, 0, 0)

        hideLabel.border = EmptyBorder(0, 0, 0, 2)
        add(hideLabel)

        add(typeLabel)

        textLabel.border = EmptyBorder(0, 2, 0, 0)
        add(textLabel)

        isOpaque = true
    }

    // load icons once
    private val closeTree  = ImageIcon(javaClass.getResource("/icons/tree_close.png"))
    private val openTree   = ImageIcon(javaClass.getResource("/icons/tree_open.png"))
    private val hideIcon   = ImageIcon(javaClass.getResource("/icons/hide_true.png"))
    private val showIcon   = ImageIcon(javaClass.getResource("/icons/hide.png"))
    private val defaultIcon= ImageIcon(javaClass.getResource("/icons/default.png"))

    /**
     * Types with no entry here fall back to defaultIcon in updatePanel.
     */
    private val componentIcons = mapOf(
        ComponentType.LAYER to ImageIcon(javaClass.getResource("/icons/layer.png")),
        ComponentType.TEXT to ImageIcon(javaClass.getResource("/icons/text.png")),
        ComponentType.SPRITE to ImageIcon(javaClass.getResource("/icons/sprite.png")),
        ComponentType.FIGURE to ImageIcon(javaClass.getResource("/icons/figure.png")),
        ComponentType.MODEL to ImageIcon(javaClass.getResource("/icons/model.png")),
        ComponentType.LINE to ImageIcon(javaClass.getResource("/icons/line.png")),
        ComponentType.MODEL_LIST to ImageIcon(javaClass.getResource("/icons/model_list.png")),
        ComponentType.INVENTORY to ImageIcon(javaClass.getResource("/icons/inventory.png")),
    )

    /**
     * MODEL_LIST and INVENTORY have no color here, so getColorForComponent gives them Color.GREEN,
     * as it does for a null component.
     */
    private val typeColors = mapOf(
        ComponentType.SPRITE to Consts.SPRITE_COLOR,
        ComponentType.FIGURE to Consts.FIGURE_COLOR,
        ComponentType.TEXT to Consts.TEXT_COLOR,
        ComponentType.MODEL to Consts.MODEL_COLOR,
        ComponentType.LAYER to Consts.LAYER_COLOR,
        ComponentType.LINE to Consts.LINE_COLOR
    )

    private var currentComp: ComponentDefinition? = null

    init {
        hideLabel.font = uiFont
        typeLabel.font = uiFont
        textLabel.font = uiFont
    }

    // ── helpers ───────────────────────────────────────────────────────────────
    private fun getColorForComponent(comp: ComponentDefinition?): Color =
        comp?.let { typeColors[it.type] } ?: Color.GREEN

    private fun updatePanel(comp: ComponentDefinition) {
        currentComp = comp

        // Only the first letter is capitalized, so a result of "sprite" becomes "Sprite"; a null
        // result stays null and prints as "null" in the text below.
        val typeName = Utils.getComponentFromInt(comp.type)
            ?.replaceFirstChar { it.uppercaseChar() }

        hideLabel.icon = if (comp.hidden) hideIcon else showIcon
        // Text is cleared so the hide and type labels show only their icons.
        hideLabel.text = ""

        typeLabel.icon = componentIcons[comp.type] ?: defaultIcon
        typeLabel.text = ""

        val fore = getColorForComponent(comp)
        textLabel.foreground = fore
        typeLabel.foreground = fore

        // Null and empty names both end as "", so component 7 with no name reads "7: (Text) - "
        // when getComponentFromInt gives "text".
        val name = comp.name?.takeIf { it.isNotEmpty() } ?: ""
        textLabel.text = "${comp.componentId}: ($typeName) - $name"
    }

    // ── ListCellRenderer override ─────────────────────────────────────────────
    override fun getListCellRendererComponent(
        list: JList<out ComponentDefinition>,
        value: ComponentDefinition,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean
    ): Component {
        updatePanel(value)

        // Selection overrides the type color: text turns white on dark gray, otherwise it keeps
        // its type color on RGB (30, 30, 30).
        panel.background = if (isSelected) Color.DARK_GRAY else Color(30, 30, 30)
        textLabel.foreground = if (isSelected) Color.WHITE else getColorForComponent(value)
        // Only the height is pinned to cellHeight (18); the width is measured again for this
        // cell, once the size pinned for the last cell is cleared.
        panel.preferredSize = null
        panel.preferredSize = Dimension(panel.preferredSize.width, cellHeight)
        return panel
    }

    // ── TreeCellRenderer override ─────────────────────────────────────────────
    private val treeRenderer = DefaultTreeCellRenderer().apply {
        backgroundNonSelectionColor = Color(30, 30, 30)
        backgroundSelectionColor    = Color.DARK_GRAY
        font = uiFont
        closedIcon = closeTree
        openIcon   = openTree
        leafIcon   = defaultIcon
    }

    override fun getTreeCellRendererComponent(
        tree: JTree,
        value: Any?,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ): Component {
        // DefaultTreeCellRenderer returns itself, a JLabel, after setting text from
        // value.toString(), the icon and the selection colors; the branches below then restyle it.
        val renderer = treeRenderer.getTreeCellRendererComponent(
            tree, value, selected, expanded, leaf, row, hasFocus
        ) as JLabel

        // Values that are not DefaultMutableTreeNode keep the default styling unchanged.
        if (value is DefaultMutableTreeNode) {
            when (val obj = value.userObject) {
                is ComponentDefinition -> {
                    val typeName = Utils.getComponentFromInt(obj.type)
                        ?.replaceFirstChar { it.uppercaseChar() }

                    // Called for its side effect on typeLabel.icon, which must be set before the
                    // next line copies it.
                    updatePanel(obj)
                    renderer.icon = typeLabel.icon
                    renderer.text = "${obj.componentId}: ($typeName) - ${obj.name ?: ""}"
                    renderer.foreground = if (selected) Color.WHITE else getColorForComponent(obj)
                    renderer.background = if (selected) Color.DARK_GRAY else Color(30, 30, 30)
                    renderer.font = uiFont

                    renderer.isOpaque = true
                }

                else -> {
                    // Identity check: only the model's root gets bold green text and the open
                    // folder icon, whether or not it is expanded.
                    if (value === tree.model.root) {
                        renderer.text = value.userObject.toString()
                        renderer.foreground = Color.GREEN
                        renderer.background = if (selected) Color.DARK_GRAY else Color(30, 30, 30)
                        renderer.font = uiFont.deriveFont(Font.BOLD)
                        renderer.icon = openTree
                        renderer.isOpaque = true
                    } else {
                        // The shared label may still hold the root's or a component's style.
                        renderer.font = uiFont
                        renderer.isOpaque = false
                    }
                }
            }
        }
        return renderer
    }
}
