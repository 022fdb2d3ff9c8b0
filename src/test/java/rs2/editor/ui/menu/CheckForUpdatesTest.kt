package rs2.editor.ui.menu

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import rs2.editor.update.UpdateServer
import java.awt.Window
import java.io.File
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.SwingUtilities

/**
 * Version Control > Check for updates against the stand-in update server on port 443.
 * Needs a display, stubs/update/gen.sh run first, and the hosts file and trust store flags.
 */
class CheckForUpdatesTest {

    /** Clicks the menu item, waits for the dialog it shows, closes it and returns its pane. */
    private fun clickAndCloseDialog(): JOptionPane {
        SwingUtilities.invokeAndWait { InterfaceUIMenuItems.checkVersion().doClick() }
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            val dialog = Window.getWindows().firstOrNull { it is JDialog && it.isShowing } as JDialog?
            if (dialog != null) {
                val pane = dialog.contentPane.components.first { it is JOptionPane } as JOptionPane
                SwingUtilities.invokeAndWait { dialog.dispose() }
                return pane
            }
            Thread.sleep(100)
        }
        throw AssertionError("no dialog shown")
    }

    private fun <T> serving(version: String, block: () -> T): T {
        val keystore = File(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("server.p12")
        val server = UpdateServer.start(version, keystore.path, "changeit", 443)
        try {
            return block()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun checkForUpdates() {
        val newer = serving("1.0.17") { clickAndCloseDialog() }
        assertEquals(listOf("Go to Source", "Download", "Cancel"), newer.options.toList())

        val same = serving("1.0.16") { clickAndCloseDialog() }
        assertEquals("You are using the latest version.", same.message)

        val down = clickAndCloseDialog()
        assertEquals("Failed to check for updates.", down.message)
    }
}
