package rs2.editor.ui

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
     * Shared translucency for most fill colors. The text and layer fills use 50 instead.
     */
    private const val ALPHA = 90

    // Keys are component types: 5 sprite, 3 figure, 4 text, 6 model, 0 layer, 9 line.
    val fillColors: Map<Int, Color> = mapOf(
        5 to Color(90, 90, 220, ALPHA),
        3 to Color(255, 160, 0, ALPHA),
        4 to Color(255, 255, 0, 50),
        6 to Color(230, 230, 230, ALPHA),
        0 to Color(0, 250, 0, 50),
        9 to Color(255, 255, 255, ALPHA),
    )

    /**
     * Opaque outlines, keyed by the same component types as the fill colors.
     */
    val outlineColors: Map<Int, Color> = mapOf(
        5 to Color(90, 90, 220),
        3 to Color(255, 145, 0),
        4 to Color(255, 250, 0),
        6 to Color(230, 230, 230),
        0 to Color(0, 255, 0),
        9 to Color(255, 255, 255),
    )

    /**
     * These fields come from map lookups, so they are typed Color? even though every key is
     * present.
     */
    @JvmField
    val SPRITE_COLOR = outlineColors[5]

    @JvmField
    val FIGURE_COLOR = outlineColors[3]

    @JvmField
    val TEXT_COLOR = outlineColors[4]

    @JvmField
    val MODEL_COLOR = outlineColors[6]

    @JvmField
    val LAYER_COLOR = outlineColors[0]

    @JvmField
    val LINE_COLOR = outlineColors[9]

    const val APP_VERSION = "1.0.16"
}
