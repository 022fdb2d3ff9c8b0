/*
 * Drives the model viewer window on a temporary cache with indexes 3, 7 and 8, and checks how
 * model files are imported, previewed, exported and parsed. onDialog polls the open windows up to
 * 200 times, 100 ms apart. A test therefore starts a modal action with invokeLater and then
 * answers the dialog it shows, while message reads the text of the option pane. The second test
 * writes models straight into index 7 and checks which of them ModelCache returns as drawable.
 */
package rs2.editor.model

import com.alex.Cache
import com.alex.loaders.mesh.MeshModel
import com.alex.loaders.mesh.ModelCache
import com.alex.loaders.mesh.ModelData
import com.alex.loaders.mesh.Rasterizer
import com.alex.store.Store
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import rs2.editor.properties.PropertyValues
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.*

/** Model Library (Media > Model Library) on a temporary cache; needs a display. */
class ModelLibraryTest {

    @TempDir
    lateinit var dir: File

    // One triangle with the single colour value 0xFF00FF, the colour the preview check counts in
    // the painted image.
    private val triangle = MeshModel.encode(intArrayOf(-40, -40, 0, 40, -40, 0, 0, 40, 0), intArrayOf(0, 1, 2), intArrayOf(0xFF00FF))

    // Flattens a component tree depth-first, with the component itself first.
    private fun all(c: Component): List<Component> =
        listOf(c) + ((c as? Container)?.components?.flatMap { all(it) } ?: emptyList())

    /** Waits for a dialog and runs [act] on it on the event thread, then closes it. */
    private fun onDialog(act: (JDialog) -> Unit = {}) {
        // Waits up to about 20 seconds. Disposing the dialog after act lets the action blocked on
        // it carry on.
        repeat(200) {
            val d = Window.getWindows().firstOrNull { it is JDialog && it.isShowing } as JDialog?
            if (d != null) return SwingUtilities.invokeAndWait { act(d); d.dispose() }
            Thread.sleep(100)
        }
        fail<Unit>("no dialog shown")
    }

    private fun message(d: JDialog) = (all(d).first { it is JOptionPane } as JOptionPane).message

    private fun openCache(): String {
        val path = dir.path + File.separator
        // The store is closed again before Cache.init opens the same folder itself.
        Store.create(path, 3, 7, 8).close()
        PropertyValues.setCachePath(path)
        Cache.init(path)
        return path
    }

    @Test
    fun importListsAndPreviewsAndExportWritesStoredBytes() {
        val path = openCache()
        val a = File(dir, "a.dat").apply { writeBytes(triangle) }
        // c.dat carries one extra byte, so the two exports can be told apart.
        val folder = File(dir, "more").apply { mkdir(); File(this, "c.dat").writeBytes(triangle + byteArrayOf(1)) }
        lateinit var frame: ModelViewerFrame
        // The frame gets its own Store on the path, separate from the one that Cache.init opened.
        SwingUtilities.invokeAndWait { frame = ModelViewerFrame(Store(path)).apply { isVisible = true } }
        val parts = all(frame)
        @Suppress("UNCHECKED_CAST")
        val list = parts.first { it is JList<*> } as JList<Int>
        fun button(text: String) = parts.first { it is JButton && it.text == text } as JButton

        SwingUtilities.invokeLater { button("Import").doClick() }
        onDialog { d ->
            val chooser = all(d).first { it is JFileChooser } as JFileChooser
            // A file and a folder are selected together. The expected ids 0 and 1 show that the
            // folder's file is imported too, after a.dat.
            chooser.selectedFiles = arrayOf(a, folder)
            chooser.approveSelection()
        }
        onDialog { assertEquals("Import completed!", message(it)) }
        SwingUtilities.invokeAndWait { assertEquals(listOf(0, 1), (0 until list.model.size).map(list.model::getElementAt)) }

        // A new id previews at once, and again after another selection: its colour is drawn.
        for (i in listOf(0, 1, 0)) SwingUtilities.invokeAndWait { list.selectedIndex = i }
        val panel = parts.first { it is ModelPanel } as ModelPanel
        var drawn = 0
        SwingUtilities.invokeAndWait {
            val image = java.awt.image.BufferedImage(panel.width, panel.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
            panel.paint(image.graphics)
            // Counts pixels of exactly 0xFF00FF with alpha masked off, so any count above zero
            // means the model was drawn.
            drawn = (0 until image.width * image.height).count { image.getRGB(it % image.width, it / image.width) and 0xFFFFFF == 0xFF00FF }
        }
        assertTrue(drawn > 0)

        // With both ids selected, the export writes 0.dat and 1.dat into the dump path, each
        // holding the bytes as imported.
        SwingUtilities.invokeAndWait { list.setSelectionInterval(0, 1) }
        SwingUtilities.invokeLater { button("Export").doClick() }
        onDialog()
        assertArrayEquals(triangle, File(PropertyValues.getDumpPath(), "0.dat").readBytes())
        assertArrayEquals(triangle + byteArrayOf(1), File(PropertyValues.getDumpPath(), "1.dat").readBytes())

        SwingUtilities.invokeAndWait { list.clearSelection() }
        SwingUtilities.invokeLater { button("Export").doClick() }
        onDialog { assertEquals("No IDs selected to export!", message(it)) }
        SwingUtilities.invokeAndWait { frame.dispose() }
    }

    @Test
    fun modelCacheParsesOnlyDataEndingInTwoFfBytes() {
        openCache()
        val models = Cache.getStore().indexes[7]
        val id = 30000 // apart from the ids the other test leaves in ModelCache
        models.putFile(id, 0, triangle)
        // Same length as the triangle, but with the last byte changed to 0.
        models.putFile(id + 1, 0, triangle.copyOf(triangle.size - 1) + byteArrayOf(0))

        // A model draws something into ModelData.pixels only when it has a shape.
        fun draws(model: MeshModel): Boolean {
            // Resets the raster and the shared pixel buffer on each call, so pixels from one model
            // cannot carry over into the next check.
            Rasterizer.setDimensions(100, 100)
            ModelData.pixels = IntArray(100 * 100); ModelData.width = 100; ModelData.height = 100
            model.setViewPoint(0, 0, 0, 0, 0, 0, 600)
            return ModelData.pixels.any { it != 0 }
        }
        assertTrue(draws(ModelCache.getModel(id)))
        assertFalse(draws(ModelCache.getModel(id + 1)))
        // id+2 was never written, so there is no model at all.
        assertNull(ModelCache.getModel(id + 2))
    }
}
