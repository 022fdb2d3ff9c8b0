package rs2.editor.ui

import com.alex.loaders.interfaces.ComponentDefinition
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.File
import java.nio.file.Files
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JMenu
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import rs2.editor.sample.SampleCache
import rs2.editor.ui.render.InterfaceDraw

/** The sample cache's demo interface. */
const val DEMO = SampleCache.DEMO_INTERFACE

/**
 * Starts the editor through InterfaceUI.main on a fresh sample cache in a temporary folder, and
 * drives it from the test thread: actions that open modal dialogs run with [later], and [reply]
 * answers the dialog they show.
 */
abstract class EditorFixture {
    lateinit var ui: InterfaceUI
    lateinit var dir: File

    fun start(prepare: (File) -> Unit = {}) {
        dir = Files.createTempDirectory("editor-cache").toFile()
        SampleCache.write(dir)
        prepare(dir)
        restart()
    }

    /** Opens the editor again on the same folder, as after closing it. */
    fun restart() {
        if (::ui.isInitialized) edt { ui.dispose() }
        ComponentDefinition.componentDefinition = null
        InterfaceDraw.editMode = false
        InterfaceUI.instance = null
        InterfaceUI.selectedComponent = null
        InterfaceUI.main(arrayOf(dir.path))
        ui = waitFor { InterfaceUI.instance }
    }

    @AfterEach
    fun stop() {
        if (::ui.isInitialized) edt { ui.dispose() }
        if (::dir.isInitialized) dir.deleteRecursively()
    }

    fun <T> edt(block: () -> T): T {
        if (SwingUtilities.isEventDispatchThread()) return block()
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    fun later(block: () -> Unit) = SwingUtilities.invokeLater(block)

    fun <T : Any> waitFor(block: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            edt(block)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    fun dialog(title: String): JDialog = waitFor {
        Window.getWindows().firstOrNull { it is JDialog && it.isShowing && it.title == title } as JDialog?
    }

    fun pane(): JOptionPane = waitFor {
        Window.getWindows().filter { it is JDialog && it.isShowing }
            .firstNotNullOfOrNull { (it as JDialog).contentPane.components.firstOrNull { c -> c is JOptionPane } as JOptionPane? }
    }

    /** Answers the next option pane (a text answers an input dialog) and returns its message. */
    fun reply(answer: Any = JOptionPane.OK_OPTION): String {
        val pane = pane()
        val message = pane.message.toString()
        edt {
            if (answer is String) pane.inputValue = answer
            pane.value = if (answer is String) JOptionPane.OK_OPTION else answer
        }
        repeat(2) { edt {} } // lets the action that showed the pane go on
        return message
    }

    fun all(c: Component): Sequence<Component> = sequence {
        yield(c)
        val children = if (c is JMenu) c.menuComponents else (c as? Container)?.components ?: emptyArray()
        children.forEach { yieldAll(all(it)) }
    }

    /** A button or menu item of [root] by its tooltip or text. */
    fun button(name: String, root: Component = ui): AbstractButton = edt {
        all(root).filterIsInstance<AbstractButton>().first { it.toolTipText == name || it.text == name }
    }

    fun click(name: String) = edt { button(name).doClick() }

    fun open(interfaceId: Int) = edt { ui.getInterfacesList().setSelectedValue(interfaceId, true) }

    fun comp(interfaceId: Int, componentId: Int) = ComponentDefinition.getInterfaceComponent(interfaceId, componentId)

    fun select(interfaceId: Int, componentId: Int) = edt { ui.selectComponent(comp(interfaceId, componentId)!!) }

    @Suppress("UNCHECKED_CAST")
    fun <T> field(name: String): T = InterfaceUI::class.java.getDeclaredField(name).let {
        it.isAccessible = true
        it.get(ui) as T
    }
}
