package rs2.editor.ui.utils

import java.awt.RenderingHints
import java.awt.image.BufferedImage

/**
 * Flips and scales sprite images into new ARGB images; the source is left unchanged.
 */
object ImageUtils {

    fun horizontalFlip(image: BufferedImage): BufferedImage =
        draw(image, image.width, image.height, image.width, 0, 0, image.height)

    fun verticalFlip(image: BufferedImage): BufferedImage =
        draw(image, image.width, image.height, 0, image.height, image.width, 0)

    fun resize(image: BufferedImage, width: Int, height: Int): BufferedImage =
        draw(image, width, height, 0, 0, width, height)

    /** Draws the whole source onto the corners (x1, y1)-(x2, y2) of a new width x height image. */
    private fun draw(image: BufferedImage, width: Int, height: Int, x1: Int, y1: Int, x2: Int, y2: Int): BufferedImage {
        val result = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val g = result.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR)
        g.drawImage(image, x1, y1, x2, y2, 0, 0, image.width, image.height, null)
        g.dispose()
        return result
    }
}
