/*
 * Holds the editor's fixed pixel sizes and the colours used to draw each component type, keyed by
 * ComponentType codes. The named colour fields are read from outlineColors during object
 * initialisation, after both maps exist, so they match its entries.
 */
package rs2.editor.ui

import com.alex.loaders.interfaces.ComponentType
import java.awt.Color

object Consts {
    const val EDITOR_WIDTH = 1024
    const val EDITOR_HEIGHT = 768
    const val SECTION_WIDTH = 250
    const val SECTION_HEIGHT = 239
    const val LEFT_PANEL_WIDTH = 190
    const val RIGHT_PANEL_WIDTH = 302
    const val CENTER_PANEL_WIDTH = 512
    const val CENTER_PANEL_HEIGHT = 334
    const val BUTTON_HEIGHT_SMALL = 25

    /**
     * Shared alpha for most fill colours; TEXT and LAYER use 50 instead, so they draw fainter.
     */
    private const val ALPHA = 90

    // Keys are component types.
    val fillColors: Map<Int, Color> = mapOf(
        ComponentType.SPRITE to Color(90, 90, 220, ALPHA),
        ComponentType.FIGURE to Color(255, 160, 0, ALPHA),
        ComponentType.TEXT to Color(255, 255, 0, 50),
        ComponentType.MODEL to Color(230, 230, 230, ALPHA),
        ComponentType.LAYER to Color(0, 250, 0, 50),
        ComponentType.LINE to Color(255, 255, 255, ALPHA),
    )

    /**
     * Same keys as fillColors but fully opaque; FIGURE, TEXT and LAYER differ slightly in one
     * channel from their fill colours.
     */
    val outlineColors: Map<Int, Color> = mapOf(
        ComponentType.SPRITE to Color(90, 90, 220),
        ComponentType.FIGURE to Color(255, 145, 0),
        ComponentType.TEXT to Color(255, 250, 0),
        ComponentType.MODEL to Color(230, 230, 230),
        ComponentType.LAYER to Color(0, 255, 0),
        ComponentType.LINE to Color(255, 255, 255),
    )

    /**
     * Map lookups give Color?, so these fields are nullable and stay non-null only while
     * outlineColors keeps an entry for each type.
     */
    @JvmField
    val SPRITE_COLOR = outlineColors[ComponentType.SPRITE]

    @JvmField
    val FIGURE_COLOR = outlineColors[ComponentType.FIGURE]

    @JvmField
    val TEXT_COLOR = outlineColors[ComponentType.TEXT]

    @JvmField
    val MODEL_COLOR = outlineColors[ComponentType.MODEL]

    @JvmField
    val LAYER_COLOR = outlineColors[ComponentType.LAYER]

    @JvmField
    val LINE_COLOR = outlineColors[ComponentType.LINE]

    const val APP_VERSION = "1.0.16"
}
