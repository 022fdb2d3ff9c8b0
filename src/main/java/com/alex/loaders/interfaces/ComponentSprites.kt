/*
 * Picks a bundled classpath image for an interface component, or null when it is neither a scroll
 * bar nor a button.
 */
package com.alex.loaders.interfaces

import java.awt.image.BufferedImage
import javax.imageio.ImageIO

object ComponentSprites {
    /**
     * Each image is read only on first use.
     */
    private val scrollBar by lazy { ImageIO.read(javaClass.getResource("/sprites/scrollbar.jpg")) }
    private val button by lazy { ImageIO.read(javaClass.getResource("/sprites/button.png")) }

    @JvmStatic
    fun getSpriteForComponent(comp: ComponentDefinition): BufferedImage? = when {
        // Checked before buttons, so a component matching both gets the scroll bar image.
        ContainerHelper.isScrollBar(comp) -> {
            scrollBar
        }
        ContainerHelper.isButton(comp) -> {
            button
        }
        else -> {
            null
        }
    }
}
