/*
 * Shows every sprite that SpriteLoader can load as a clickable tile in a modal dialog, and returns
 * the chosen sprite's id and size through the onSelect callback. A background SwingWorker loads
 * the images, and its process step adds tiles to both the grid and tileMap on the event thread;
 * Find then uses tileMap to jump to a sprite by id. The selectedTile field holds the current
 * selection and turns on the Select, Export and Preview buttons. Import turns PNG files into a
 * SpriteArchive, stores it through SpriteLoader.put and reopens a new dialog so the grid reloads,
 * while export decodes archives and writes one PNG per frame.
 */
package rs2.editor.sprites

import com.alex.loaders.sprites.SpriteArchive
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagLayout
import java.awt.Image
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingWorker
import javax.swing.border.EmptyBorder
import javax.swing.filechooser.FileNameExtensionFilter
import rs2.editor.ui.InterfaceUI
import rs2.editor.ui.utils.InterfaceUtils

/**
 * onSelect receives the sprite id, width, height and a frame id, where the frame id is null when
 * the whole sprite is chosen rather than one frame.
 */
class SpriteManager(
    parent: JFrame?,
    private val onSelect: (Int, Int, Int, Int?) -> Unit
) : JDialog(parent, "Sprite Library", true) {

    /**
     * WrapLayout lets the tiles flow into rows that wrap at the dialog width, spaced 8 pixels
     * apart.
     */
    val grid = JPanel(WrapLayout(FlowLayout.LEFT, 8, 8))
    private val scroll = JScrollPane(grid)
    private val bottom = JPanel(FlowLayout(FlowLayout.RIGHT))

    private val findBtn = JButton("Find")
    private val importBtn = JButton("Import")
    private val exportAllBtn = JButton("Export all")
    private val previewBtn = JButton("Preview")
    /**
     * Select and Export stay disabled until a tile is clicked or found, so their handlers can rely
     * on a selection.
     */
    val selectBtn = JButton("Select")
    val exportBtn = JButton("Export selected")
    private val helpBtn = JButton(
        InterfaceUtils.loadIcon("/icons/info.png")
    )
    private val searchField = JTextField(10)

    private var selectedTile: SpriteTile? = null
    private var selectedFrameId: Int? = null

    /**
     * Holds only the sprites whose image loaded, keyed by sprite id, so Find ignores ids that got
     * no tile.
     */
    private val tileMap = HashMap<Int, SpriteTile>()

    init {
        // The size is set before centering because setLocationRelativeTo positions the dialog from
        // its current size.
        size = Dimension(1024, 512)
        setLocationRelativeTo(parent)

        layout = BorderLayout()

        grid.border = EmptyBorder(5, 5, 5, 5)
        scroll.verticalScrollBar.unitIncrement = 16
        add(scroll, BorderLayout.CENTER)

        selectBtn.isEnabled = false
        exportBtn.isEnabled = false

        // Width and height come from the decoded archive. When there is no raw data or decoding
        // gives null, the size stored on the tile is used instead, so a sprite with no raw entry
        // still returns its tile dimensions.
        selectBtn.addActionListener {
            selectedTile?.let { tile ->
                val raw = SpriteLoader.getRaw(tile.spriteId)
                val archive = raw?.let { SpriteArchive.decode(it) }

                val width = archive?.width ?: tile.spriteWidth
                val height = archive?.height ?: tile.spriteHeight

                onSelect(
                    tile.spriteId,
                    width,
                    height,
                    null
                )

                // Repaints the editor's render panel so the newly chosen sprite shows, then closes
                // this modal dialog.
                InterfaceUI.instance?.renderPanel?.repaint()
                dispose()
            }
        }

        importBtn.addActionListener { importSprites() }
        exportBtn.addActionListener { exportSelected() }
        exportAllBtn.addActionListener { exportAll() }

        bottom.add(JLabel("Sprite ID:"))
        bottom.add(searchField)
        bottom.add(findBtn)
        bottom.add(previewBtn)
        bottom.add(importBtn)
        bottom.add(exportBtn)
        bottom.add(exportAllBtn)
        bottom.add(selectBtn)
        bottom.add(helpBtn)
        add(bottom, BorderLayout.SOUTH)

        findBtn.addActionListener {
            // Text that is not a number, or an id with no tile, is ignored without a message.
            val id = searchField.text.toIntOrNull() ?: return@addActionListener

            val tile = tileMap[id] ?: return@addActionListener

            // The previous tile is deselected first so that only one tile stays highlighted.
            selectedTile?.selected = false
            selectedTile = tile
            tile.selected = true
            selectedFrameId = null

            selectBtn.isEnabled = true
            exportBtn.isEnabled = true
            previewBtn.isEnabled = true

            // The tile bounds are in grid coordinates, which is what the grid's
            // scrollRectToVisible expects.
            grid.scrollRectToVisible(tile.bounds)
        }
        // All three sizes are fixed so the layout cannot stretch or shrink the field.
        searchField.preferredSize = Dimension(100, 25)
        searchField.minimumSize = Dimension(100, 25)
        searchField.maximumSize = Dimension(100, 25)
        previewBtn.isEnabled = false
        previewBtn.addActionListener {
            val tile = selectedTile ?: return@addActionListener
            showPreview(tile.spriteId)
        }
        helpBtn.addActionListener {
            showHelp()
        }

        // doInBackground loads images off the event thread and publishes each tile. process runs
        // on the event thread in batches, so adding tiles to Swing components there is allowed.
        // Ids for which getSprite returns null are skipped, so the grid can have gaps.
        object : SwingWorker<Unit, SpriteTile>() {
            override fun doInBackground() {
                for (i in 0 until SpriteLoader.numSprites) {
                    SpriteLoader.getSprite(i)?.let { img ->
                        publish(SpriteTile(i, img))
                    }
                }
            }

            override fun process(chunks: MutableList<SpriteTile>) {
                for (tile in chunks) {

                    // Each sprite is decoded a second time here just to count its frames, and only
                    // sprites with more than one frame get the frame indicator.
                    val raw = SpriteLoader.getRaw(tile.spriteId)
                    val archive = raw?.let { SpriteArchive.decode(it) }

                    if (archive != null && archive.size() > 1) {
                        tile.addFrameIndicator(archive.size())
                    }

                    // A single click repeats the same selection steps as Find. A double click also
                    // runs them first, and then opens the sprite.
                    tile.addMouseListener(object : MouseAdapter() {
                        override fun mouseClicked(e: MouseEvent) {

                            selectedTile?.selected = false
                            selectedTile = tile
                            tile.selected = true

                            selectedFrameId = null
                            selectBtn.isEnabled = true
                            exportBtn.isEnabled = true
                            previewBtn.isEnabled = true

                            if (e.clickCount == 2) {
                                val raw = SpriteLoader.getRaw(tile.spriteId) ?: return
                                val currentArchive = SpriteArchive.decode(raw) ?: return

                                if (currentArchive.size() > 1) {
                                    // The frames dialogue reports the chosen frame through
                                    // onSelect together with this archive's size. When that
                                    // dialogue changes the archive, the tile's frame count badge
                                    // is refreshed and the grid is laid out again.
                                    SpriteFramesDialogue(
                                        parent = this@SpriteManager,
                                        spriteId = tile.spriteId,
                                        archive = currentArchive,
                                        onSelect = { frameId ->
                                            onSelect(
                                                tile.spriteId,
                                                currentArchive.width,
                                                currentArchive.height,
                                                frameId
                                            )
                                        },
                                        onArchiveUpdated = { updatedArchive ->
                                            tile.addFrameIndicator(updatedArchive.size())
                                            grid.revalidate()
                                            grid.repaint()
                                        }
                                    )
                                } else {
                                    // Sprites with one frame, or none, open the zoomable preview
                                    // instead of the frame selector.
                                    showPreview(tile.spriteId)
                                }
                            }
                        }
                    })

                    // The tile goes into tileMap and the grid only after its listener is attached,
                    // so every tile Find reaches is clickable.
                    tileMap[tile.spriteId] = tile
                    grid.add(tile)
                }

                // The grid is laid out once per batch instead of once per tile.
                grid.revalidate()
                grid.repaint()
            }
        }.execute()

        // Because the dialog is modal, this call blocks until the dialog is disposed. The worker
        // was started first and its process step still runs while the modal loop handles events.
        isVisible = true
    }

    /**
     * Several PNGs can be chosen at once, and each file becomes one frame in the order the chooser
     * returns them.
     */
    private fun importSprites() {
        val chooser = JFileChooser().apply {
            isMultiSelectionEnabled = true
            fileFilter = FileNameExtensionFilter("PNG Images", "png")
        }
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return

        // The suggested id is numSprites, the first id past the current range. Cancelling, or
        // typing something that is not a number, drops the files already chosen.
        val id = JOptionPane.showInputDialog(
            this,
            "SpriteId:",
            "${SpriteLoader.numSprites}"
        )?.toIntOrNull() ?: return
        // import throws when no files are chosen, a file can't be read, or sizes differ, and write
        // when the store refuses the sprite. Each case ends here as an error message.
        try {
            val archive = import(chooser.selectedFiles.toList())
            write(id, archive)
            // The dialog is disposed and a new one is built so that the grid reloads from the
            // store. The new dialog shows itself modally, so this call blocks until it closes. The
            // owner becomes null if it is not a JFrame.
            dispose()
            SpriteManager(
                parent = owner as? JFrame,
                onSelect = onSelect
            )
        } catch (ex: Exception) {
            JOptionPane.showMessageDialog(
                this,
                ex.message,
                "Import Error",
                JOptionPane.ERROR_MESSAGE
            )
        }
    }

    /**
     * Returns without a message when nothing is selected or the sprite has no decodable data.
     */
    private fun exportSelected() {
        val tile = selectedTile ?: return
        val raw = SpriteLoader.getRaw(tile.spriteId) ?: return
        val archive = SpriteArchive.decode(raw) ?: return
        val chooser = JFileChooser().apply {
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        }
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return
        val baseDir = chooser.selectedFile
        exportSprite(
            archive = archive,
            spriteId = tile.spriteId,
            baseDir = baseDir,
        )
    }

    /**
     * Runs on the event thread, so the dialog stays unresponsive until every sprite is written.
     * Ids with no data or a failed decode are skipped, and the closing message appears anyway.
     */
    private fun exportAll() {
        val chooser = JFileChooser().apply {
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        }
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return

        val dir = chooser.selectedFile

        for (i in 0 until SpriteLoader.numSprites) {
            val raw = SpriteLoader.getRaw(i) ?: continue
            val archive = SpriteArchive.decode(raw) ?: continue

            exportSprite(
                archive = archive,
                spriteId = i,
                baseDir = dir
            )
        }

        JOptionPane.showMessageDialog(this, "All sprites exported.")
    }

    @Throws(IOException::class)
    fun import(files: List<File>): SpriteArchive {
        // Rules: the list must not be empty, every file must decode as an image, and all images
        // must share the first image's size.
        if (files.isEmpty()) throw IllegalArgumentException("No PNG files selected.")

        val images = files.map { file ->
            ImageIO.read(file)
                ?: throw IllegalStateException("Failed to read PNG: ${file.name}")
        }

        // The first image sets the size, so a 32x32 first frame followed by a 32x33 file fails the
        // check below.
        val width = images.first().width
        val height = images.first().height

        for (img in images) {
            if (img.width != width || img.height != height)
                throw IllegalArgumentException(
                    "All PNG files must have the same dimensions."
                )
        }

        // The frame count equals the number of files, and frame i is the i-th file, which keeps
        // the chooser's order.
        val archive = SpriteArchive(
            width,
            height,
            images.size
        )

        images.forEachIndexed { index, img ->
            archive.setFrame(index, img)
        }

        println("[SpriteImport] Imported ${images.size} frame(s) (${width}x$height)")

        return archive
    }

    @Throws(IOException::class)
    private fun write(spriteId: Int, archive: SpriteArchive) {
        val data = archive.encode().array()
        // A false return from put becomes an IOException, and importSprites turns that into its
        // error dialog.
        if (!SpriteLoader.put(spriteId, data)) throw IOException("Failed to write sprite $spriteId")
        println("[SpriteCache] Sprite $spriteId written to cache (${data.size} bytes)")
    }

    private fun exportSprite(
        archive: SpriteArchive,
        spriteId: Int,
        baseDir: File
    ) {
        val frameCount = archive.size()

        // A sprite with one frame is written as a single file, sprite_<id>.png. For more frames a
        // folder is created; for example, sprite 12 with 3 frames gives sprite_12/12_0.png through
        // 12_2.png. ImageIO.write replaces files that already exist.
        if (frameCount <= 1) {
            val img = archive.getSprite(0) ?: return
            val file = File(baseDir, "sprite_$spriteId.png")
            ImageIO.write(img, "png", file)
        } else {
            val dir = File(baseDir, "sprite_$spriteId")
            dir.mkdirs()
            for (f in 0 until frameCount) {
                val img = archive.getSprite(f) ?: continue
                val file = File(dir, "${spriteId}_$f.png")
                ImageIO.write(img, "png", file)
            }
        }
    }

    /**
     * The preview is not modal, so the library stays usable while it is open. It shows the image
     * that getSprite returns for the id.
     */
    private fun showPreview(spriteId: Int) {
        val img = SpriteLoader.getSprite(spriteId) ?: return

        val previewDialog = JDialog(
            this,
            "Sprite preview ($spriteId)",
            false
        )
        previewDialog.layout = BorderLayout()

        // zoom is a local that the nested function and the listeners all capture and change.
        var zoom = 1.0

        val imageLabel = JLabel()
        // GridBagLayout with a single child keeps the image centred inside the dark panel.
        val previewPanel = JPanel(GridBagLayout()).apply {
            background = Color.DARK_GRAY
            removeAll()
            add(imageLabel)
        }

        fun updateImage() {
            // Keep at least one pixel so scaling never gets a zero size
            val w = (img.width * zoom).toInt().coerceAtLeast(1)
            val h = (img.height * zoom).toInt().coerceAtLeast(1)
            val scaled = img.getScaledInstance(w, h, Image.SCALE_SMOOTH)
            imageLabel.icon = ImageIcon(scaled)
            imageLabel.revalidate()
            imageLabel.repaint()
            previewPanel.revalidate()
            previewPanel.repaint()
        }

        updateImage()

        val scrollPane = JScrollPane(previewPanel)
        scrollPane.addMouseWheelListener { e ->
            zoom *= if (e.preciseWheelRotation < 0) 1.1 else 1 / 1.1
            updateImage()
        }

        val controls = JPanel(FlowLayout(FlowLayout.LEFT))
        val zoomIn = JButton("+")
        val zoomOut = JButton("-")
        val reset = JButton("Reset zoom")

        zoomIn.addActionListener {
            // The buttons step by 1.25, so pressing + and then - brings the zoom back to the same
            // value.
            zoom *= 1.25
            updateImage()
        }
        zoomOut.addActionListener {
            zoom /= 1.25
            updateImage()
        }
        reset.addActionListener {
            zoom = 1.0
            updateImage()
        }

        controls.add(JLabel("Zoom:"))
        controls.add(zoomOut)
        controls.add(zoomIn)
        controls.add(reset)

        previewDialog.add(controls, BorderLayout.NORTH)
        previewDialog.add(scrollPane, BorderLayout.CENTER)

        previewDialog.size = Dimension(600, 500)
        previewDialog.setLocationRelativeTo(this)
        previewDialog.isVisible = true
    }

    private fun showHelp() {
        // The help window is not modal and is built again on each click.
        val helpDialog = JDialog(this, "Sprite Library Documentation", false)
        helpDialog.layout = BorderLayout()

        // trimIndent removes the shared leading indentation so the text lines up against the left
        // edge of the area.
        val helpText = """
        SPRITE LIBRARY – DOCS
        
        Browse Sprites
        --------------
        The grid displays all sprites from the cache.
        Click a sprite to select it.
        
        Select
        ------
        Confirms the selected sprite and returns it to the editor.
        
        Preview
        -------
        Opens the selected sprite in its full original size.
        Preview also supports zooming.
        
        Find
        ----
        Enter a sprite ID and press Find to jump directly to that sprite.
        
        Import
        ------
        Import one or multiple PNG images as a sprite or animation.
        
        Export Selected
        ---------------
        Export the selected sprite (or frames) as PNG files.
        
        Export All
        ----------
        Export every sprite from the cache.
        
        Frames
        ------
        If a sprite contains multiple frames,
        double-click it to open the frame selector.
        
        Tips
        ----
        - Double click a sprite to preview it quickly.
        - Animated sprites open the frame selector.
        - Use Preview to inspect sprite details.

                    """.trimIndent()

        val area = JTextArea(helpText)
        area.isEditable = false
        area.font = Font("Monospaced", Font.PLAIN, 13)
        // Setting the caret to 0 makes the scroll pane open at the top of the text.
        area.caretPosition = 0

        val scroll = JScrollPane(area)

        helpDialog.add(scroll, BorderLayout.CENTER)
        helpDialog.size = Dimension(600, 500)
        helpDialog.setLocationRelativeTo(this)
        helpDialog.isVisible = true
    }
}
