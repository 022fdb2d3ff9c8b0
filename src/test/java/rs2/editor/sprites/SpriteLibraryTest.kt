/*
 * Runs the Sprite Library from the editor's toolbar on the sample cache, using the EditorFixture
 * helpers to start the editor, answer dialogs and wait on the event thread. The first test imports
 * three PNG frames as sprite 1432 and reads them back from index 8. It then has a mixed-size
 * import refused, checks the grid layout and Find scrolling, and selects the sprite for component
 * 1. The second test opens one sprite's frames dialog and checks that a wrong-size frame and a
 * failed store write both leave its three frames in place.
 */
package rs2.editor.sprites

import com.alex.Cache
import com.alex.loaders.sprites.SpriteArchive
import java.awt.Color
import java.awt.Point
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JTextField
import javax.swing.JViewport
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import rs2.editor.ui.DEMO
import rs2.editor.ui.EditorFixture

/** The Sprite Library, run from the toolbar button on the sample cache. */
class SpriteLibraryTest : EditorFixture() {
    /**
     * The tooltip of the toolbar button, since button matches a tooltip or a text.
     */
    private val libraryButton = "Allows you to select any sprite loaded from the cache"

    /**
     * Disposes every dialog left open, so that the next test's lookups by title find only its own.
     */
    @AfterEach
    fun closeDialogs() = edt { Window.getWindows().filterIsInstance<JDialog>().forEach { it.dispose() } }

    /**
     * Writes a solid w by h PNG into the test's cache folder and returns that file.
     */
    private fun png(name: String, w: Int, h: Int, rgb: Int) = File(dir, "$name.png").also {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply { color = Color(rgb); fillRect(0, 0, w, h); dispose() }
        ImageIO.write(image, "png", it)
    }

    /** Answers the open file chooser with [files]. */
    private fun choose(vararg files: File) {
        // Searches every showing window's tree, because the chooser sits inside a dialog whose
        // title is not known here.
        val chooser = waitFor {
            Window.getWindows().filter { it.isShowing }.flatMap { all(it).toList() }
                .firstOrNull { it is JFileChooser } as JFileChooser?
        }
        edt { chooser.selectedFiles = arrayOf(*files); chooser.approveSelection() }
    }

    /**
     * Decodes file 0 of the archive in index 8 straight from the store. The !! fails the test if
     * nothing decodes.
     */
    private fun stored(id: Int) = SpriteArchive.decode(ByteBuffer.wrap(Cache.getStore().indexes[8].getFile(id, 0)))!!

    /**
     * Waits until the grid holds a tile for that id, since the grid can fill after the dialog
     * appears.
     */
    private fun tile(library: SpriteManager, id: Int) =
        waitFor { library.grid.components.firstOrNull { (it as SpriteTile).spriteId == id } as SpriteTile? }

    private fun openLibrary(): SpriteManager {
        start()
        open(DEMO)
        // A component must be selected so that Select has something to give the sprite to.
        select(DEMO, 1)
        later { button(libraryButton).doClick() }
        return dialog("Sprite Library") as SpriteManager
    }

    @Test
    fun `import PNGs as a new sprite, refuse mixed sizes, select it for the component`() {
        val library = openLibrary()
        val frames = listOf(png("a", 30, 20, 0xCC2222), png("b", 30, 20, 0x22CC22), png("c", 30, 20, 0x2222CC))
        later { button("Import", library).doClick() }
        choose(*frames.toTypedArray())
        // The import asks for the id in an input pane, and reply answers it and returns that
        // pane's label.
        assertEquals("SpriteId:", reply("1432"))
        val archive = stored(1432)
        // size counts the frames: three frames of 30 by 20.
        assertEquals(listOf(3, 30, 20), listOf(archive.size(), archive.width, archive.height))
        // Frame 1 came from the green PNG, checked with alpha masked off.
        assertEquals(0x22CC22, archive.getSprite(1).getRGB(5, 5) and 0xFFFFFF)

        // After an import the library comes back as a new dialog with the same title, so the wait
        // is for one that is not the first.
        val again = waitFor { (dialog("Sprite Library") as SpriteManager).takeIf { it !== library } }
        later { button("Import", again).doClick() }
        choose(frames[0], png("big", 31, 20, 0xCC2222))
        reply("1433")
        // The size check runs after the id is given, and nothing is stored under 1433.
        assertEquals("All PNG files must have the same dimensions.", reply())
        assertEquals(null, Cache.getStore().indexes[8].getFile(1433, 0))

        val last = tile(again, 1432)
        val (bottom, height) = edt {
            // With the grid 180 px wide, its preferred height must reach the bottom of the last
            // tile so that tile can be scrolled to.
            again.grid.setSize(180, again.grid.height) // one 80 px tile a row
            again.grid.doLayout()
            last.y + last.height to again.grid.preferredSize.height
        }
        assertTrue(bottom <= height, "$bottom > $height")
        val viewport = again.grid.parent as JViewport
        val first = tile(again, 0)
        edt {
            again.setSize(again.width, 200) // two rows of tiles, taller than the view
            again.validate()
            // Scrolls to the bottom so that tile 0 is out of view before Find runs.
            viewport.viewPosition = Point(0, viewport.viewSize.height - viewport.height)
            all(again).filterIsInstance<JTextField>().first().text = "0"
            button("Find", again).doClick()
        }
        // Finding id 0 must scroll back until tile 0's bounds lie inside the visible rectangle.
        assertTrue(edt { viewport.viewRect.contains(first.bounds) })
        edt { all(again).filterIsInstance<JTextField>().first().text = "1432" }
        edt { button("Find", again).doClick(); button("Select", again).doClick() }
        val sprite = comp(DEMO, 1)!!
        // Select sets the component's sprite id, and its base size becomes the sprite's 30 by 20.
        assertEquals(listOf(1432, 30, 20), listOf(sprite.spriteId, sprite.baseWidth, sprite.baseHeight))
    }

    @Test
    fun `the frames dialog refuses a frame of another size`() {
        val library = openLibrary()
        val tile = tile(library, 2)
        // A synthetic click with click count 2 on tile 2 opens its frames dialog.
        later { tile.dispatchEvent(MouseEvent(tile, MouseEvent.MOUSE_CLICKED, 0L, 0, 5, 5, 2, false, MouseEvent.BUTTON1)) }
        val frames = dialog("Frames of sprite 2")
        later { button("Import", frames).doClick() }
        choose(png("small", 10, 10, 0xCC2222))
        // Sprite 2's frames are 24 by 24, so a 10 by 10 frame is refused and the stored archive
        // still holds 3 frames.
        assertEquals("Image size must be 24x24", reply())
        assertEquals(3, stored(2).size())
        // Sprite 2's idx entry is lost, so the store refuses the next write.
        RandomAccessFile(File(dir, "main_file_cache.idx8"), "rw").use { it.seek(2 * 6L); it.write(ByteArray(6)) }
        // Dropping the index's cached entries makes it read again from disk, where six bytes at
        // offset 12 are now zero.
        Cache.getStore().indexes[8].resetCachedFiles()
        later { button("Import", frames).doClick() }
        choose(png("same", 24, 24, 0xCC2222))
        assertEquals("Failed to write sprite 2", reply())
        // After the failed write the frames dialog still shows three frame tiles.
        assertEquals(3, edt { (all(frames).first { it is FrameTile }.parent).componentCount })
    }
}
