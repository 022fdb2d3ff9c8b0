package rs2.editor.ui.selection

/**
 * Where the current selection came from. Only a MOUSE selection shows the resize handles.
 */
enum class SelectionSource {
    DEFAULT,
    MOUSE
}
