/*
 * A function object that takes a component definition and ignores it.
 */
package rs2.editor.ui

import com.alex.loaders.interfaces.ComponentDefinition

internal object InterfaceUIAddComponentCallback : (ComponentDefinition) -> Unit {
    override fun invoke(component: ComponentDefinition) {
        // Does nothing.
    }
}
