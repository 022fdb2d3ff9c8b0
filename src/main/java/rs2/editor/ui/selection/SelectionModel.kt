package rs2.editor.ui.selection

import com.alex.loaders.interfaces.ComponentDefinition

/**
 * The one selected component, shared by the canvas, the tree and the list.
 */
object SelectionModel {
    private val listeners = mutableListOf<(ComponentDefinition?) -> Unit>()
    private var selected: ComponentDefinition? = null

    var source: SelectionSource = SelectionSource.DEFAULT
        private set

    fun addListener(listener: (ComponentDefinition?) -> Unit) {
        listeners.add(listener)
    }

    /**
     * Listeners select the component again through the tree and list, which calls back here with
     * the same component: that repeat tells no one and keeps the first call's source.
     */
    fun setSelection(comp: ComponentDefinition?, source: SelectionSource) {
        if (comp === selected) return
        selected = comp
        this.source = source
        listeners.toList().forEach { it(comp) }
    }
}
