/*
 * Eight positions: four corners and four edges, listed clockwise from top left.
 */
package rs2.editor.ui.render

enum class ResizeType {
    TOP_LEFT, TOP, TOP_RIGHT,
    RIGHT, BOTTOM_RIGHT, BOTTOM,
    BOTTOM_LEFT, LEFT
}
