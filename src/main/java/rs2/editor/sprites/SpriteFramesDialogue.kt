/*
 * Shows each non-null frame of one sprite archive as a grid of tiles in a modal dialogue, and lets
 * the user pick, export, import or remove frames. Clicking a tile makes it the single selected
 * frame and enables Export and Remove; a double-click passes its frame index to onSelect and
 * closes the dialogue. Import and Remove never edit the current archive in place. They build a new
 * SpriteArchive from the remaining images and write it through saveArchive. Only if that write
 * succeeds do they swap the archive field, notify onArchiveUpdated and rebuild the grid with
 * loadFrames.
 */
package rs2.editor.sprites

import com.alex.loaders.sprites.SpriteArchive

import java.awt.BorderLayout
import java.awt.Dialog
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.GridLayout
import java.awt.Window
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.File

import javax.imageio.ImageIO
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.border.EmptyBorder

class SpriteFramesDialogue(
    parent: Window?,
    private val spriteId: Int,
    private var archive: SpriteArchive,
    private val onSelect: (frameId: Int) -> Unit,
    private val onArchiveUpdated: ((SpriteArchive) -> Unit)? = null
) : JDialog(parent, "Frames of sprite $spriteId", Dialog.ModalityType.APPLICATION_MODAL) {

    /**
     * Zero rows lets the grid add rows as needed, with six columns and 8-pixel gaps, so 13 frames
     * fill three rows.
     */
    private val grid = JPanel(GridLayout(0, 6, 8, 8))
    private val exportBtn = JButton("Export")
    private val addBtn = JButton("Import")
    private val deleteBtn = JButton("Remove")

    /**
     * The tile that Export and Remove act on; it is null whenever nothing is selected, including
     * right after each grid rebuild.
     */
    private var selectedFrame: FrameTile? = null

    init {
        size = Dimension(750, 500)
        setLocationRelativeTo(parent)
        layout = BorderLayout()

        grid.border = EmptyBorder(5, 5, 5, 5)
        // The grid sits in a holder that keeps its preferred size, so the tiles are not stretched.
        val scroll = JScrollPane(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply { add(grid) }).apply {
            verticalScrollBar.unitIncrement = 16
            horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
        }
        add(scroll, BorderLayout.CENTER)

        // Both buttons stay off until a tile is clicked, because they need a selected frame.
        exportBtn.isEnabled = false
        deleteBtn.isEnabled = false

        exportBtn.addActionListener { exportSelectedFrame() }
        addBtn.addActionListener { importFrame() }
        deleteBtn.addActionListener { deleteFrame() }

        val south = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
            add(addBtn)
            add(exportBtn)
            add(deleteBtn)
        }
        add(south, BorderLayout.SOUTH)

        // The grid is filled before the dialogue is shown. Because the dialogue is
        // application-modal, setting it visible blocks the constructor until the dialogue is
        // disposed.
        loadFrames()
        isVisible = true
    }

    private fun loadFrames() {
        grid.removeAll()
        // Null frames get no tile, but each tile keeps its archive index i, so frameId still
        // matches the archive when some indices are skipped.
        for (i in 0 until archive.size()) {
            val img = archive.getSprite(i)
            if (img != null) {
                val tile = FrameTile(i, img)
                addFrameMouseListener(tile)
                grid.add(tile)
            }
        }
        // The old tiles were removed, so the selection and the buttons that depend on it are
        // reset.
        selectedFrame = null
        exportBtn.isEnabled = false
        deleteBtn.isEnabled = false
        grid.revalidate()
        grid.repaint()
    }

    private fun addFrameMouseListener(tile: FrameTile) {
        tile.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // Clearing the previous tile first keeps at most one tile marked as selected.
                selectedFrame?.selected = false
                selectedFrame = tile
                tile.selected = true
                exportBtn.isEnabled = true
                deleteBtn.isEnabled = true
                grid.repaint()

                // Double-click picks the frame and closes the dialogue
                if (e.clickCount == 2) {
                    onSelect(tile.frameId)
                    dispose()
                }
            }
        })
    }

    private fun importFrame() {
        val fc = JFileChooser()
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return
        // ImageIO.read returns null when no installed reader can decode the file, and the import
        // then stops without a message.
        val img = ImageIO.read(fc.selectedFile) ?: return

        // Every frame must match the archive's dimensions; with a 32x32 archive, a 32x33 image is
        // refused.
        if (img.width != archive.width || img.height != archive.height) {
            JOptionPane.showMessageDialog(
                this,
                "Image size must be ${archive.width}x${archive.height}",
                "Invalid Size",
                JOptionPane.ERROR_MESSAGE
            )
            return
        }

        // Existing non-null frames are copied in order and the new image goes last, so a 3-frame
        // archive becomes 4 frames with the imported image at index 3.
        val newImages = (0 until archive.size()).mapNotNull { archive.getSprite(it) }.toMutableList()
        newImages.add(img)
        val newArchive = SpriteArchive(archive.width, archive.height, newImages.size)
        newImages.forEachIndexed { i, image -> newArchive.setFrame(i, image) }

        // The store write comes first. After it succeeds, the field and the listener get the new
        // archive, and the grid is rebuilt from it.
        if (!saveArchive(newArchive)) return
        archive = newArchive
        onArchiveUpdated?.invoke(archive)
        loadFrames()
    }

    private fun deleteFrame() {
        val frameTile = selectedFrame ?: return
        // Removal is refused when the archive holds one frame or fewer.
        if (archive.size() <= 1) {
            JOptionPane.showMessageDialog(
                this,
                "Sprite must have at least 1 frame.",
                "Cannot Remove",
                JOptionPane.WARNING_MESSAGE
            )
            return
        }

        // Dropping the selected index and then any null frames packs the rest together; removing
        // frame 1 of 4 keeps old frames 0, 2 and 3 as new frames 0, 1 and 2.
        val newImages = (0 until archive.size()).filter { it != frameTile.frameId }
            .mapNotNull { archive.getSprite(it) }.toMutableList()
        val newArchive = SpriteArchive(archive.width, archive.height, newImages.size)
        newImages.forEachIndexed { i, img -> newArchive.setFrame(i, img) }

        if (!saveArchive(newArchive)) return
        archive = newArchive
        onArchiveUpdated?.invoke(archive)
        loadFrames()
    }

    private fun exportSelectedFrame() {
        val frameTile = selectedFrame ?: return
        // A null frame leaves nothing to export.
        val img = archive.getSprite(frameTile.frameId) ?: return
        val fc = JFileChooser()
        // The chooser suggests a name built from the ids, for example sprite_12_frame_3.png for
        // frame 3 of sprite 12.
        fc.selectedFile = File("sprite_${spriteId}_frame_${frameTile.frameId}.png")
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            ImageIO.write(img, "png", fc.selectedFile)
        }
    }

    private fun saveArchive(newArchive: SpriteArchive): Boolean {
        // The whole archive is re-encoded and replaces file 0 of this sprite's archive.
        // SpriteLoader drops its decoded copy when the write succeeds; a failed write is shown and
        // leaves the dialogue on the old archive.
        val data = newArchive.encode().array()
        if (!SpriteLoader.put(spriteId, data)) {
            JOptionPane.showMessageDialog(this, "Failed to write sprite $spriteId", "Save Error", JOptionPane.ERROR_MESSAGE)
            return false
        }
        println("[SpriteCache] Updated sprite $spriteId (${newArchive.size()} frames)")
        return true
    }
}
