package rs2.editor.ui.utils

import com.alex.loaders.interfaces.ComponentDefinition

/**
 * Snapshot of a [ComponentDefinition] together with its children.
 */
data class ComponentCopy(
    val component: ComponentDefinition,
    val children: List<ComponentCopy>,
)
