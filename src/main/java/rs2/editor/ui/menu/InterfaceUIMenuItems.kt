package rs2.editor.ui.menu

import com.alex.store.Store
import rs2.editor.model.ModelViewerFrame
import rs2.editor.properties.PropertyValues
import rs2.editor.ui.Consts
import rs2.editor.ui.InterfaceUI
import rs2.editor.ui.utils.ComponentTemplates
import java.awt.Desktop
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.io.IOException
import java.net.URI
import java.net.URL
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

/**
 * Each function builds a new Swing menu item or submenu on every call and attaches its action
 * listener. Most listeners forward to InterfaceUIButton, to ComponentTemplates or to the render
 * panel of InterfaceUI.instance, so these factories hold no state of their own.
 * toggleMouseMenuItem is the one exception.
 */
object InterfaceUIMenuItems {

    /** FILE ITEMS */

    fun newArchiveItem(): JMenuItem {
        return JMenuItem("New").apply {
            // Clicking hands the work to InterfaceUIButton.addNewInterface, and nothing is kept
            // here.
            addActionListener { InterfaceUIButton.addNewInterface() }
        }
    }

    fun openArchiveItem(): JMenuItem {
        return JMenuItem("Open").apply {
            // The item starts disabled, so its listener cannot fire until isEnabled is set back to
            // true.
            isEnabled = false
            addActionListener {
                InterfaceUIButton.importInterface()
            }
        }
    }

    fun exportArchiveItem(): JMenuItem {
        return JMenuItem("Save as").apply {
            addActionListener { InterfaceUIButton.exportInterface() }
        }
    }

    fun saveArchiveItem(): JMenuItem {
        return JMenuItem("Save").apply {
            addActionListener { InterfaceUIButton.saveComponent() }
        }
    }

    fun undoItem(): JMenuItem {
        return JMenuItem("Undo").apply {
            addActionListener {
                // Both calls use safe calls, so the click does nothing if InterfaceUI has no
                // instance yet or the instance has no render panel. repaint comes after undo so
                // the restored state is drawn right away.
                InterfaceUI.instance?.renderPanel?.undo()
                InterfaceUI.instance?.renderPanel?.repaint()
            }
            // Ctrl+Z fires the same listener as a click.
            accelerator = KeyStroke.getKeyStroke(
                KeyEvent.VK_Z,
                InputEvent.CTRL_DOWN_MASK
            )
        }
    }

    fun redoItem(): JMenuItem {
        return JMenuItem("Redo").apply {
            addActionListener {
                // This mirrors undoItem: redo and then repaint, with both skipped when there is no
                // instance or panel.
                InterfaceUI.instance?.renderPanel?.redo()
                InterfaceUI.instance?.renderPanel?.repaint()
            }
            // Ctrl+Y fires the same listener as a click.
            accelerator = KeyStroke.getKeyStroke(
                KeyEvent.VK_Y,
                InputEvent.CTRL_DOWN_MASK
            )
        }
    }

    fun copyItem(): JMenuItem {
        return JMenuItem("Copy").apply {
            addActionListener { InterfaceUIButton.copyComponent() }
        }
    }

    fun zoomInItem(): JMenuItem {
        return JMenuItem("Zoom In").apply {
            addActionListener {
            }
        }
    }

    fun zoomOutItem(): JMenuItem {
        return JMenuItem("Zoom Out").apply {
            addActionListener {
            }
        }
    }
    fun resetViewItem(): JMenuItem {
        return JMenuItem("Reset View").apply {
            addActionListener {
            }
        }
    }

    /** ADD COMPONENT ITEMS */

    fun addLayerItem(): JMenuItem {
        // Each Add item forwards to the matching InterfaceUIButton method and passes no arguments.
        return JMenuItem("Add Layer component").apply {
            addActionListener { InterfaceUIButton.addLayer() }
        }
    }

    fun addFigureItem(): JMenuItem {
        return JMenuItem("Add Figure component").apply {
            addActionListener { InterfaceUIButton.addFigure() }
        }
    }

    fun addSpriteItem(): JMenuItem {
        return JMenuItem("Add Sprite component").apply {
            addActionListener { InterfaceUIButton.addSprite() }
        }
    }

    fun addModelItem(): JMenuItem {
        return JMenuItem("Add Model component").apply {
            addActionListener { InterfaceUIButton.addModel() }
        }
    }

    fun addTextItem(): JMenuItem {
        return JMenuItem("Add Text component").apply {
            addActionListener { InterfaceUIButton.addText() }
        }
    }

    fun addLineItem(): JMenuItem {
        return JMenuItem("Add Line component").apply {
            addActionListener { InterfaceUIButton.addLine() }
        }
    }

    /** SCRIPT ITEM */

    fun template1Item(): JMenu {
        return JMenu("Scripts").apply {
            // The items are declared in one order but added to the submenu in another. The menu
            // shows them in the order they are added, so Close Button appears second.
            val buttonsSubMenu = JMenu("Buttons")
            val simpleButtonItem =
                JMenuItem("Simple button").apply {
                    // Each template item calls one ComponentTemplates factory with no arguments.
                    addActionListener { ComponentTemplates.createSimpleButton() }
                }
            val tooltipButtonItem =
                JMenuItem("Tooltip button").apply {
                    addActionListener { ComponentTemplates.createTooltipButton() }
                }
            val spellButtonItem =
                JMenuItem("Spell Button").apply {
                    addActionListener { ComponentTemplates.createSpellButton() }
                }
            val highlightButtonItem =
                JMenuItem("Highlight Button").apply {
                    addActionListener { ComponentTemplates.createHighlightButton() }
                }
            val closeButtonItem =
                JMenuItem("Close Button").apply {
                    addActionListener { ComponentTemplates.createCloseButton() }
                }
            val dualColorButton =
                JMenuItem("Simple dual color Button").apply {
                    addActionListener { ComponentTemplates.createDualColorButton() }
                }
            val scrollbarButton =
                JMenuItem("Layer with scrollbar").apply {
                    addActionListener { ComponentTemplates.createScrollBarButton() }
                }

            buttonsSubMenu.apply {

                // The order of these add calls is the visible order in the Buttons submenu.
                // Changing it reorders the menu without changing what any item does.
                add(simpleButtonItem)
                add(closeButtonItem)
                add(tooltipButtonItem)
                add(spellButtonItem)
                add(highlightButtonItem)
                add(dualColorButton)
                add(scrollbarButton)
            }
            // Only the Buttons submenu is added, so Scripts has this single child.
            add(buttonsSubMenu)
        }
    }

    fun template2Item(): JMenuItem {
        return JMenuItem().apply {
            text = "Default"
            addActionListener { println("Default button clicked") }
            // The item is disabled after its listener is attached, so the listener cannot run
            // while the item stays disabled.
            isEnabled = false
        }
    }
    /** MOUSE COMPONENTS VIEW */

    fun toggleMouseMenuItem(): JMenuItem {
        // The new item is stored in InterfaceUIButton.mouseMenuItem before it is returned, so
        // InterfaceUIButton can reach this same instance. Calling the function again replaces the
        // stored item with a new one labelled "Mouse: Off".
        InterfaceUIButton.mouseMenuItem =
            JMenuItem("Mouse: Off").apply {
                addActionListener { InterfaceUIButton.toggleMouseAction() }
            }
        return InterfaceUIButton.mouseMenuItem
    }

    /** ANIMATION COMPONENTS*/

    fun playAnimationItem(): JMenuItem {
        return JMenuItem().apply {
            text = "Play Animation"
            addActionListener { println("Play Animation clicked") }
        }
    }

    fun stopAnimationItem(): JMenuItem {
        return JMenuItem().apply {
            text = "Stop Animation"
            addActionListener { println("Stop Animation clicked") }
        }
    }

    /** MEDIA VIEW */

    fun viewMediaItem(): JMenuItem {
        return JMenuItem("Model Library").apply {
            addActionListener {
                // If the cache path is null, the click does nothing and no dialog is shown.
                val cachePath = PropertyValues.cache_path
                if (cachePath != null) {
                    try {
                        // The Store is built synchronously inside the listener, before the viewer
                        // frame is queued. If construction throws IOException, no frame is
                        // created.
                        val store = Store(cachePath)
                        SwingUtilities.invokeLater {
                            // The viewer receives the store that was already opened, so it only
                            // appears after the cache loaded without an IOException.
                            val viewer = ModelViewerFrame(store)
                            viewer.isVisible = true
                        }
                    } catch (ex: IOException) {
                        // The stack trace goes to standard error and the exception's message is
                        // shown to the user. A null message appears in the dialog as the word
                        // null.
                        ex.printStackTrace()
                        JOptionPane.showMessageDialog(
                            null,
                            "Failed to load cache: ${ex.message}",
                            "Error",
                            JOptionPane.ERROR_MESSAGE
                        )
                    }
                }
            }
        }
    }

    /**
     * The click forwards to InterfaceUIButton.openSpriteLibrary.
     */
    fun viewSpriteItem(): JMenuItem = JMenuItem("Sprite Library").apply { addActionListener { InterfaceUIButton.openSpriteLibrary() } }

    // Compares two dotted version strings; missing parts count as 0
    fun isNewerVersion(remote: String, local: String): Boolean {
        // Each dot-separated part must parse as an Int. A part like "1a", or the empty part
        // produced by "1..2", throws NumberFormatException, and checkVersion's catch turns that
        // into its failure dialog.
        val r = remote.split(".").map { it.toInt() }
        val l = local.split(".").map { it.toInt() }

        // Example: remote "1.2" against local "1.2.0" compares 1 with 1, 2 with 2, then a padded 0
        // with 0, so the loop ends and returns false. Remote "1.10" against local "1.9" returns
        // true at index 1, because the parts compare as numbers and not as text.
        for (i in 0 until maxOf(r.size, l.size)) {
            val rv = r.getOrElse(i) { 0 }
            val lv = l.getOrElse(i) { 0 }
            if (rv > lv) return true
            if (rv < lv) return false
        }
        // Equal versions do not count as newer, so an identical version leads to the up-to-date
        // message.
        return false
    }

    fun checkVersion(): JMenuItem = JMenuItem("Check for updates").apply {
        addActionListener {
            // The network read runs on a new thread so the Swing event thread is not held while
            // waiting for the server. Every dialog is then posted back with invokeLater, because
            // Swing components belong on the event thread.
            Thread {
                try {
                    val localVersion = Consts.APP_VERSION
                    val url = URL("https://interface-editor.example/version.txt")
                    // The whole response body is read as text and trimmed, so surrounding
                    // whitespace or a trailing newline does not break the numeric parse.
                    val latestVersion = url.readText().trim()

                    if (isNewerVersion(latestVersion, localVersion)) {
                        SwingUtilities.invokeLater {
                            val message = """
                                A new version is available!
                                
                                Current: $localVersion
                                Latest: $latestVersion
                            """.trimIndent()

                            val options = arrayOf("Go to Source", "Download", "Cancel")
                            // options[1] makes Download the preselected button. The result is the
                            // index of the chosen option, 0 to 2, or -1 if the dialog is closed.
                            val result = JOptionPane.showOptionDialog(
                                null,
                                message,
                                "Update Available",
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.INFORMATION_MESSAGE,
                                null,
                                options,
                                options[1]
                            )

                            // Cancel (2) and a closed dialog (-1) match no branch and do nothing.
                            when (result) {
                                0 -> Desktop.getDesktop().browse(URL("https://interface-editor.example/source/").toURI())
                                // The reported latest version is inserted into the download file
                                // name, so the link follows whatever version string the server
                                // returned.
                                1 -> Desktop.getDesktop().browse(URL("https://interface-editor.example/downloads/Interface%20Editor-v$latestVersion.zip").toURI())
                            }
                        }
                    } else {
                        SwingUtilities.invokeLater {
                            JOptionPane.showMessageDialog(
                                null,
                                "You are using the latest version.",
                                "Up to date",
                                JOptionPane.INFORMATION_MESSAGE
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from reading the version text or comparing it ends up here:
                    // the stack trace is printed and a generic failure dialog is queued on the
                    // event thread.
                    e.printStackTrace()
                    SwingUtilities.invokeLater {
                        JOptionPane.showMessageDialog(
                            null,
                            "Failed to check for updates.",
                            "Error",
                            JOptionPane.ERROR_MESSAGE
                        )
                    }
                }
            }.start()
        }
    }



    /**  TOOLS TAB */

    fun tool1Item(): JMenuItem {
        return JMenuItem().apply {
            text = "Backup cache"
            addActionListener {
                // All of the backup work is done by PropertyValues.backupCache, called directly
                // from the listener.
                PropertyValues.backupCache()
            }
        }
    }

    fun tool2Item(): JMenuItem {
        return JMenuItem().apply {
            text = "Tool 2"
            // The item is disabled, so its listener cannot run while the item stays disabled.
            isEnabled = false
            addActionListener { println("Tool 2 clicked") }
        }
    }

    /** WINDOW ITEMS */

    fun minimizeItem(): JMenuItem {
        return JMenuItem().apply {
            text = "Minimize"
            addActionListener { println("Minimize clicked") }
        }
    }

    fun maximizeItem(): JMenuItem {
        return JMenuItem().apply {
            text = "Maximize"
            addActionListener { println("Maximize clicked") }
        }
    }

    /** INFO ITEMS  */

    fun documentationItem(): JMenu {
        return JMenu("Documentation").apply {
            val viewSubMenu =
                JMenu("View Documentation").apply {
                    val releaseNotesItem =
                        JMenuItem("Release Notes").apply {
                            addActionListener {
                                // The HTML text lets the dialog split the warning across lines.
                                // Only an explicit Yes continues; No or closing the dialog does
                                // nothing.
                                val result = JOptionPane.showConfirmDialog(
                                    null,
                                    "<html>You are leaving this application and will be<br><center>taken to an external website.<br>Continue?",
                                    "Redirected to an external website",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE
                                )
                                if (result == JOptionPane.YES_OPTION) {
                                    try {
                                        val url = URI("https://interface-editor.example/commits/")
                                        // When the desktop API is not supported, the link is
                                        // skipped silently and no error dialog appears.
                                        if (Desktop.isDesktopSupported()) {
                                            Desktop.getDesktop().browse(url)
                                        }
                                    } catch (ex: Exception) {
                                        // Errors from building the URI or from browse print a
                                        // stack trace and then show a generic dialog.
                                        ex.printStackTrace()
                                        JOptionPane.showMessageDialog(
                                            null,
                                            "Failed to open website.",
                                            "Error",
                                            JOptionPane.ERROR_MESSAGE
                                        )
                                    }
                                }
                            }
                        }
                    add(releaseNotesItem)
                    // The separator sets Release Notes apart from the API and Templates items
                    // below it.
                    addSeparator()
                    val apiReferenceItem = JMenuItem("API").apply { addActionListener { println("API clicked") } }
                    val tutorialsItem =
                        JMenuItem("Templates").apply { addActionListener { println("Tutorials clicked") } }
                    add(apiReferenceItem)
                    add(tutorialsItem)
                    // Both items are disabled after being added, so their listeners cannot run
                    // while they stay disabled.
                    apiReferenceItem.isEnabled = false
                    tutorialsItem.isEnabled = false
                }
            add(viewSubMenu)
        }
    }

    /**
     * The click forwards to InterfaceUIButton.aboutDialogue.
     */
    fun aboutItem(): JMenuItem = JMenuItem("About").apply { addActionListener { InterfaceUIButton.aboutDialogue() } }
}
