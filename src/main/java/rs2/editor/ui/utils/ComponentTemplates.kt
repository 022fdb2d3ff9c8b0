/*
 * Builds preset interface components inside the interface that owns the editor's selected
 * component, then refreshes the editor so they appear. Every public create method runs the same
 * sequence: it reads InterfaceUI.selectedComponent, asks for a target component id, and passes one
 * or two Consumer lambdas to the Copy builder to fill in fields before calling save. Templates
 * with two parts write them at id n and n+1, saving the first before the second so the second can
 * reference it. After saving, each method calls ComponentDefinition.getInterface with true and
 * then refreshUI, which reloads the editor panels through InterfaceUI.instance.
 */
package rs2.editor.ui.utils

import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.loaders.interfaces.ComponentType
import com.alex.tools.Copy
import rs2.editor.ui.InterfaceUI
import java.util.function.Consumer
import javax.swing.JOptionPane

/**
 * Helper class to create common interface components/templates.
 */
object ComponentTemplates {
    
    @JvmStatic
    fun refreshUI(interfaceId: Int) {
        // If no editor window exists, instance is null and the whole refresh is skipped without
        // error.
        InterfaceUI.instance?.let { ui ->
            ui.loadComponents(interfaceId)
            // The panel id is set after loadComponents and before the tree refresh and repaint, so
            // the repaint draws the interface that was just loaded.
            ui.renderPanel.interfaceId = interfaceId
            ui.refreshTreeAndList()
            ui.renderPanel.repaint()
        }
    }

    @JvmStatic
    fun createTooltipButton() {
        // Both a null selection and a selection whose interfaceId is -1 lead to the warning and an
        // early return, so no prompt is shown.
        val selected = InterfaceUI.selectedComponent?.takeIf { it.interfaceId != -1 } ?: run {
             JOptionPane.showMessageDialog(InterfaceUI.instance, "Please select an interface from the list first", "Warning", JOptionPane.WARNING_MESSAGE)
             return
        }
        // The prompt's default is the current component count of the interface; for example, an
        // interface holding 12 components offers 12.
        val defaultId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(selected.interfaceId)
        // showInputDialog returns null when the user cancels, and otherwise the raw text typed.
        val input: String? = JOptionPane.showInputDialog(InterfaceUI.instance, "Save as? (Component ID)", defaultId)
        // Cancel and non-numeric text are handled alike: toIntOrNull gives null, the error dialog
        // shows and nothing is written; " 12" with a space also fails, because toIntOrNull does
        // not trim.
        val compId = input?.toIntOrNull() ?: run { JOptionPane.showMessageDialog(InterfaceUI.instance, "Invalid Component ID", "Error", JOptionPane.ERROR_MESSAGE); return }
        
        // The lambda receives the component that Copy builds at compId and sets its fields before
        // save writes it.
        Copy.to(selected.interfaceId).startAt(compId)
            .addComponents(
                    Consumer { component: ComponentDefinition ->
                        component.version = 3
                        // A parentId of -1 places the sprite at the top level of the interface
                        // rather than under another component.
                        component.parentId = -1
                        component.type = ComponentType.SPRITE
                        component.baseX = 70
                        component.baseY = 70
                        component.baseWidth = 35
                        component.baseHeight = 35
                        component.spriteId = 1431
                        component.optionMask = 2
                        component.rightClickOptions = arrayOf("OP_NAME")
                        // The hover, leave and repeat arrays hold integers and literal strings
                        // side by side, stored exactly as written here.
                        component.onMouseHoverScript = arrayOf(1357, -2147483645, 100)
                        component.onMouseLeaveScript = arrayOf(1501, -2147483645, "PARENT_ID")
                        component.onMouseRepeat = arrayOf(38, -2147483645, 49938533, "TOOLTIP_TEXT", 25, 100)
                    }
            )
            .save()
        // Called after save and before refreshUI, so the reload comes only once this template's
        // component has been written.
        ComponentDefinition.getInterface(selected.interfaceId, true)
        refreshUI(selected.interfaceId)
    }

    @JvmStatic
    fun createSpellButton() {
        // Same selection guard as the other templates: a missing selection or interfaceId -1 stops
        // here with a warning.
        val selected = InterfaceUI.selectedComponent?.takeIf { it.interfaceId != -1 } ?: run {
             JOptionPane.showMessageDialog(InterfaceUI.instance, "Please select an interface from the list first", "Warning", JOptionPane.WARNING_MESSAGE)
             return
        }
        val defaultId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(selected.interfaceId)
        val input: String? = JOptionPane.showInputDialog(InterfaceUI.instance, "Save as? (Component ID)", defaultId)
        // Any text that does not parse as an Int, including a cancelled dialog, ends the method
        // with the error dialog.
        val compId = input?.toIntOrNull() ?: run { JOptionPane.showMessageDialog(InterfaceUI.instance, "Invalid Component ID", "Error", JOptionPane.ERROR_MESSAGE); return }
        
        Copy.to(selected.interfaceId).startAt(compId)
            .addComponents(
                    Consumer { component: ComponentDefinition ->
                        component.parentId = -1
                        component.version = 3
                        component.type = ComponentType.SPRITE
                        component.baseX = 52
                        component.baseY = 42
                        component.baseWidth = 24
                        component.baseHeight = 24
                        component.spriteId = 572
                        component.optionMask = 2
                        component.rightClickOptions = arrayOf("OP_NAME")
                        // The load script array holds one integer, the -2147483645 value, a run of
                        // literal strings and two trailing integers, all stored in the order
                        // shown.
                        component.onLoadScript = arrayOf(6, -2147483645, "LAYER_COMPONENT_HASH", "ICON_ON", "ICON_OFF_ID", "MAGIC_LEVEL_REQ", "SPELL_NAME", "SPELL_TOOLTIP", "RUNE_ITEM_ID1", "RUNE_ID1_AMOUNT_REQ", "RUNE_ITEM_ID2", "RUNE_ID2_AMOUNT_REQ", "RUNE_ITEM_ID3", "RUNE_ID3_AMOUNT_REQ", -1, 0)
                    }
            )
            .save()
        // The reload and the UI refresh run only after save has returned.
        ComponentDefinition.getInterface(selected.interfaceId, true)
        refreshUI(selected.interfaceId)
    }

    @JvmStatic
    fun createHighlightButton() {
        // Returns early with a warning when nothing is selected or the selection has no interface.
        val selected = InterfaceUI.selectedComponent?.takeIf { it.interfaceId != -1 } ?: run {
             JOptionPane.showMessageDialog(InterfaceUI.instance, "Please select an interface from the list first", "Warning", JOptionPane.WARNING_MESSAGE)
             return
        }
        val defaultId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(selected.interfaceId)
        val input: String? = JOptionPane.showInputDialog(InterfaceUI.instance, "Save as? (Component ID)", defaultId)
        val compId = input?.toIntOrNull() ?: run { JOptionPane.showMessageDialog(InterfaceUI.instance, "Invalid Component ID", "Error", JOptionPane.ERROR_MESSAGE); return }
        
        // This first Copy writes the LAYER parent; it must be saved before the sprite child below,
        // which names compId as its parent.
        Copy.to(selected.interfaceId)
            .startAt(compId)
            .addComponents(
                    Consumer<ComponentDefinition> { component: ComponentDefinition ->
                        component.version = 3
                        component.parentId = -1
                        component.type = ComponentType.LAYER
                        component.baseX = 309
                        component.baseY = 57
                        component.baseWidth = 200
                        component.baseHeight = 200
                        component.onMouseLeaveScript =
                            arrayOf(40, -2147483645, component.parentId)
                    }
            )
            .save()
        // Worked example: entering 20 writes the layer at 20 and the sprite at 21, with the
        // sprite's parentId set to 20.
        val parentCompId = compId
        val childCompId = parentCompId + 1
        Copy.to(selected.interfaceId).startAt(childCompId)
                .addComponents(
                        Consumer<ComponentDefinition> { component: ComponentDefinition ->
                            component.version = 3
                            // This parentId is the plain component id entered by the user, not a
                            // hash.
                            component.parentId = parentCompId
                            component.type = ComponentType.SPRITE
                            component.baseX = 150
                            component.baseY = 150
                            component.baseWidth = 42
                            component.baseHeight = 42
                            component.spriteId = 1058
                            component.rightClickOptions = arrayOf("OP_TEXT")
                            component.onMouseHoverScript =
                                    arrayOf(
                                            44,
                                            component.parentId,
                                            "SPRITE_ID"
                                    )
                            component.onMouseLeaveScript =
                                    arrayOf(299, parentCompId, -2147483645, "SPRITE_ID")
                            component.onMouseRepeat =
                                    arrayOf(
                                            38,
                                            -2147483645,
                                            parentCompId,
                                            "OP_TEXT",
                                            25,
                                            80
                                    )
                        }
                )
                .save()
        // A single reload and refresh cover both components, since both saves have finished by
        // this point.
        ComponentDefinition.getInterface(selected.interfaceId, true)
        refreshUI(selected.interfaceId)
    }

    @JvmStatic
    fun createScrollBarButton() {
        // Shares the selection guard with the other templates.
        val selected = InterfaceUI.selectedComponent?.takeIf { it.interfaceId != -1 } ?: run {
             JOptionPane.showMessageDialog(InterfaceUI.instance, "Please select an interface from the list first", "Warning", JOptionPane.WARNING_MESSAGE)
             return
        }
        val defaultId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(selected.interfaceId)
        val input: String? = JOptionPane.showInputDialog(
            InterfaceUI.instance,
            "Save as? (Component ID)",
            defaultId,
        )
        // Cancelling or typing a non-number shows the error and writes neither of the two
        // components.
        val compId = input?.toIntOrNull() ?: run {
            JOptionPane.showMessageDialog(
                InterfaceUI.instance,
                "Invalid Component ID",
                "Error",
                JOptionPane.ERROR_MESSAGE,
            )
            return
        }

        // This first component sets only position and size; every other field keeps whatever Copy
        // gives a new component.
        Copy.to(selected.interfaceId).startAt(compId)
            .addComponents(
                Consumer { component: ComponentDefinition ->

                    component.baseX = 470
                    component.baseY = 75
                    component.baseWidth = 16
                    component.baseHeight = 230

                },
            )
            .save()

        // Worked example: entering 40 writes the narrow 16-wide component at 40 and the scroll
        // area at 41.
        val scrollAreaCompId = compId + 1
        // This read happens only after the first save, so the hash is taken from the component
        // just written at compId. If the lookup yields null, the `?.` makes scrollBarHash null, and
        // that null is stored in the load script as is.
        val scrollBarHash = ComponentDefinition.getInterfaceComponent(selected.interfaceId, compId)?.componentHash
        // The second component is written one id above the first, and its load script carries the
        // hash read just above.
        Copy.to(selected.interfaceId).startAt(scrollAreaCompId)
                .addComponents(
                        Consumer { component: ComponentDefinition ->
                            component.parentId = -1
                            component.baseX = 30
                            component.baseY = 75
                            component.baseWidth = 440
                            component.baseHeight = 230
                            // The scrollHeight of 500 is larger than the visible baseHeight of
                            // 230.
                            component.scrollHeight = 500
                            // Ten empty strings fill the right-click option slots.
                            component.rightClickOptions = arrayOf("", "", "", "", "", "", "", "", "", "")
                            component.onLoadScript =
                                    arrayOf(30, -2147483645, scrollBarHash)

                        },
                )
                .save()

        // Reload and refresh follow both saves, so the editor sees the pair together.
        ComponentDefinition.getInterface(selected.interfaceId, true)
        refreshUI(selected.interfaceId)
    }

    /** Minimal button — position and size with load, hover and leave scripts, no sprite. */
    @JvmStatic
    fun createSimpleButton() {
        // A missing selection or interfaceId -1 ends the method with a warning before any prompt.
        val selected = InterfaceUI.selectedComponent?.takeIf { it.interfaceId != -1 } ?: run {
            JOptionPane.showMessageDialog(InterfaceUI.instance, "Please select an interface from the list first", "Warning", JOptionPane.WARNING_MESSAGE)
            return
        }
        val defaultId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(selected.interfaceId)
        val input: String? = JOptionPane.showInputDialog(InterfaceUI.instance, "Save as? (Component ID)", defaultId)
        // Non-numeric input or cancel shows the error dialog and returns.
        val compId = input?.toIntOrNull() ?: run { JOptionPane.showMessageDialog(InterfaceUI.instance, "Invalid Component ID", "Error", JOptionPane.ERROR_MESSAGE); return }

        Copy.to(selected.interfaceId).startAt(compId)
            .addComponents(
                Consumer { component: ComponentDefinition ->
                    component.version   = 3
                    // The type is LAYER and no spriteId is set, so the component has only geometry
                    // and scripts.
                    component.type      = ComponentType.LAYER
                    component.baseX     = 140
                    component.baseY     = 140
                    component.baseWidth = 50
                    component.baseHeight = 50
                    component.optionMask = 0
                    // The load and leave scripts use the same array, so leaving returns the
                    // component to the state it had on load; hover uses the other script id.
                    component.onLoadScript = arrayOf(92, -2147483645)
                    component.onMouseHoverScript = arrayOf(94, -2147483645)
                    component.onMouseLeaveScript = arrayOf(92, -2147483645)
                }
            )
            .save()
        // Reload and refresh come after the save, as in every template.
        ComponentDefinition.getInterface(selected.interfaceId, true)
        refreshUI(selected.interfaceId)
    }

    /** Classic close (X) button — 16×16 sprite with "Close" option. */
    @JvmStatic
    fun createCloseButton() {
        // Same guard: without a selected component that has an interface, the method warns and
        // stops.
        val selected = InterfaceUI.selectedComponent?.takeIf { it.interfaceId != -1 } ?: run {
            JOptionPane.showMessageDialog(InterfaceUI.instance, "Please select an interface from the list first", "Warning", JOptionPane.WARNING_MESSAGE)
            return
        }
        val defaultId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(selected.interfaceId)
        val input: String? = JOptionPane.showInputDialog(InterfaceUI.instance, "Save as? (Component ID)", defaultId)
        // Parsing fails for cancel, empty or non-numeric input, and each of these ends in the
        // error dialog.
        val compId = input?.toIntOrNull() ?: run { JOptionPane.showMessageDialog(InterfaceUI.instance, "Invalid Component ID", "Error", JOptionPane.ERROR_MESSAGE); return }

        Copy.to(selected.interfaceId).startAt(compId)
            .addComponents(
                Consumer { component: ComponentDefinition ->
                    component.version           = 3
                    component.type              = ComponentType.SPRITE
                    component.baseX             = 463
                    component.baseY             = 33
                    component.baseWidth         = 16
                    component.baseHeight        = 16
                    component.spriteId          = 831
                    component.optionMask        = 2
                    component.rightClickOptions = arrayOf("Close")
                    // Hover switches to 832 and leave returns to 831, both through script id 44.
                    component.onMouseHoverScript = arrayOf(44, -2147483645, 832)
                    component.onMouseLeaveScript = arrayOf(44, -2147483645, 831)
                    // The click handler array holds only the integer 29, with no arguments.
                    component.onOptionClick     = arrayOf(29)
                }
            )
            .save()
        // Runs after the save so the close button is part of the reload.
        ComponentDefinition.getInterface(selected.interfaceId, true)
        refreshUI(selected.interfaceId)
    }

    /**
     * Creates two components at once:
     *  - Component n+0 : layer with load, hover and leave scripts
     *  - Component n+1 : text label, child of the layer, swapping colour on hover
     */
    @JvmStatic
    fun createDualColorButton() {
        // Returns with a warning when there is no usable selection.
        val selected = InterfaceUI.selectedComponent?.takeIf { it.interfaceId != -1 } ?: run {
            JOptionPane.showMessageDialog(InterfaceUI.instance, "Please select an interface from the list first", "Warning", JOptionPane.WARNING_MESSAGE)
            return
        }
        val defaultId = ComponentDefinition.getInterfaceDefinitionsComponentsSize(selected.interfaceId)
        // Prompt and parse are chained into one expression: a cancel yields null from the dialog,
        // bad text yields null from toIntOrNull, and both reach the error dialog.
        val firstCompId = JOptionPane.showInputDialog(InterfaceUI.instance, "Save as? (Component ID for SimpleButton)", defaultId)?.toIntOrNull() ?: run { JOptionPane.showMessageDialog(InterfaceUI.instance, "Invalid Component ID", "Error", JOptionPane.ERROR_MESSAGE); return }
        // Worked example: entering 30 puts the layer at 30 and the text label at 31.
        val secondCompId = firstCompId + 1

        // 1) Layer
        Copy.to(selected.interfaceId).startAt(firstCompId)
            .addComponents(Consumer { component: ComponentDefinition ->
                component.version = 3
                // The layer is top level with parentId -1; the label below is the one nested under
                // it.
                component.parentId = -1
                component.type = ComponentType.LAYER
                component.baseX = 90
                component.baseY = 200
                component.baseWidth = 100
                component.baseHeight = 50
                component.optionMask = 0
                // The layer uses the same load, hover and leave arrays as createSimpleButton, with
                // different position and size.
                component.onLoadScript = arrayOf(92, -2147483645)
                component.onMouseHoverScript = arrayOf(94, -2147483645)
                component.onMouseLeaveScript = arrayOf(92, -2147483645)
            })
            .save()

        // 2) Text label
        Copy.to(selected.interfaceId).startAt(secondCompId)
            .addComponents(
                Consumer { component: ComponentDefinition ->
                    component.version = 3
                    // The label sets no baseX or baseY, so its position keeps whatever Copy
                    // assigns by default.
                    component.type = ComponentType.TEXT
                    component.baseWidth = 100
                    component.baseHeight = 50
                    // firstCompId is saved by the previous Copy before this label is written, so
                    // the parent exists first.
                    component.parentId = firstCompId

                    component.shadow = true
                    component.text = "OP_NAME"
                    // Both alignment fields are set to 1, and the label's size matches the 100 by
                    // 50 layer.
                    component.textVerticalAli = 1
                    component.textHorizontalAli = 1
                    component.fontId = 495
                    component.color = 0xCC00 // Green
                    component.optionMask = 0
                    // Hover and leave call the same script id 45 and differ only in the string
                    // argument they pass.
                    component.onMouseHoverScript = arrayOf(45, -2147483645, "COLOR_OFF")
                    component.onMouseLeaveScript = arrayOf(45, -2147483645, "COLOR_ON")

                },
            )
            .save()
        // One reload and refresh cover both the layer and its label.
        ComponentDefinition.getInterface(selected.interfaceId, true)
        refreshUI(selected.interfaceId)
    }
}
