/*
 * Builds a modal Swing dialog that reads a source interface ID, an optional target ID, a list of
 * component IDs and a start ID, then copies those components in the background. copy() checks the
 * fields on the event thread, and parseComponents turns the ID text into a sorted list with no
 * duplicates. A SwingWorker then runs the Copy chain and renumbers the results into the target
 * interface. When it finishes, done() re-enables the dialog, reloads the target interface and, if
 * an InterfaceUI instance exists, selects and repaints that interface.
 */
package rs2.editor.ui.util

import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.tools.Copy

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.util.LinkedHashSet

import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JProgressBar
import javax.swing.JTextField
import javax.swing.SwingWorker

import rs2.editor.ui.InterfaceUI
import rs2.editor.ui.utils.InterfaceUtils

// Dialog that copies a set of components from one interface into another.
class MultiCopy(parent: JFrame) : JDialog(parent, "Copy components", true) {
    private val sourceInterfaceField = JTextField(5)
    private val targetInterfaceField = JTextField(5)
    private val componentsField = JTextField()
    /**
     * Empty or non-numeric text here falls back to 0 in copy().
     */
    private val startAtField = JTextField("0")
    /**
     * Made indeterminate while the worker runs and set back in done().
     */
    private val progressBar = JProgressBar().apply {
        isIndeterminate = false
        preferredSize = Dimension(195, 25)
    }

    init {
        layout = BorderLayout()
        setSize(290, 190)
        setLocationRelativeTo(parent)

        val mainPanel = JPanel(GridBagLayout())
        val gbc = GridBagConstraints().apply {
            fill = GridBagConstraints.HORIZONTAL
            weightx = 1.0
        }

        // row is post-incremented on each call, so the four rows land at gridy 0 to 3 in the order
        // written.
        var row = 0
        addRow(gbc, mainPanel, this, row++, "Source Interface", sourceInterfaceField,
            "Enter Interface ID from which you want to copy components")
        addRow(gbc, mainPanel, this, row++, "Target Interface", targetInterfaceField,
            "Enter the interface ID where components will be copied. Leave empty to create interface as the last interface")
        addRow(gbc, mainPanel, this, row++, "Component IDs", componentsField,
            "IDs separated by commas 0,1,2 or ranges 0-5")
        addRow(gbc, mainPanel, this, row++, "Start At", startAtField,
            "Component ID in the target interface from which copying should start (Default set to 0)")

        add(mainPanel, BorderLayout.CENTER)

        val buttonPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 5, 3))
        buttonPanel.add(progressBar)
        val copyButton = JButton("Copy").apply { addActionListener { copy() } }
        buttonPanel.add(copyButton)
        add(buttonPanel, BorderLayout.SOUTH)
    }

    private fun copy() {
        // Returning the Unit result of showMessageDialog leaves copy() before any state is
        // changed.
        val srcId = sourceInterfaceField.text.trim().toIntOrNull()
            ?: return JOptionPane.showMessageDialog(this, "Source Interface must be a valid number", "Warning", JOptionPane.WARNING_MESSAGE)
        val startAt = startAtField.text.trim().toIntOrNull() ?: 0
        val targetId = targetInterfaceField.text.trim().let {
            // An empty target field takes getInterfaceDefinitionsSize() as the target ID;
            // non-numeric text warns and returns.
            if (it.isEmpty()) ComponentDefinition.getInterfaceDefinitionsSize()
            else it.toIntOrNull() ?: run {
                JOptionPane.showMessageDialog(this, "Target Interface must be a valid number", "Warning", JOptionPane.WARNING_MESSAGE)
                return
            }
        }

        // Any exception from parseComponents becomes the same generic warning; the specific
        // message it carries is not shown.
        val components = try { parseComponents(componentsField.text.trim()) }
        catch (ex: Exception) { JOptionPane.showMessageDialog(this, "Invalid component IDs", "Warning", JOptionPane.WARNING_MESSAGE); return }
        if (components.isEmpty()) { JOptionPane.showMessageDialog(this, "No components to copy", "Warning", JOptionPane.WARNING_MESSAGE); return }

        // Disabling the dialog blocks a second Copy click while the worker runs; done() re-enables
        // it whether the work succeeded or failed.
        isEnabled = false
        progressBar.isIndeterminate = true
        val worker = object : SwingWorker<List<ComponentDefinition>, Unit>() {
            override fun doInBackground(): List<ComponentDefinition> {
                // A null result counts as zero existing components in the calculation below.
                val existingComponents = ComponentDefinition.getInterface(targetId)
                // New IDs start at the larger of startAt and the target's current component count,
                // so a low startAt is raised; e.g. startAt 0 with 12 existing components starts at
                // 12. save() writes them there, with parents copied along given their new hashes,
                // so the passes below find the written IDs and links already in place.
                var nextFreeId = startAt.coerceAtLeast(existingComponents?.size ?: 0)
                val copier = Copy.to(targetId).from(srcId).startAt(nextFreeId)
                // Components are queued in ascending ID order because parseComponents returns a
                // sorted list.
                components.forEach { copier.copy(it) }
                val copied = copier.save()
                val oldToNew = mutableMapOf<Int, Int>()

                // First pass: assign new IDs
                copied.forEach { comp ->
                    val oldId = comp.componentId
                    comp.interfaceId = targetId
                    // IDs are handed out in the order of the list save() returns. For example,
                    // with nextFreeId 12, three copies get 12, 13 and 14, and oldToNew records
                    // each old ID against its new one.
                    comp.componentId = nextFreeId
                    // Packs the interface ID into the high 16 bits and the component ID into the
                    // low 16 bits; target 5 and component 12 give 5*65536+12 = 327692.
                    comp.componentHash = (targetId shl 16) or nextFreeId
                    oldToNew[oldId] = nextFreeId
                    nextFreeId++
                }

                // Second pass: update parent IDs (low 16 bits hold the component ID)
                copied.forEach { comp ->
                    if (comp.parentId != -1) {
                        // Only the component part of the old parent is looked up. A parent that
                        // was not among the copied components leaves parentId unchanged.
                        val oldParentId = comp.parentId and 0xFFFF
                        oldToNew[oldParentId]?.let { comp.parentId = (targetId shl 16) or it }
                    }
                }

                // done() calls get() only so that a failure here surfaces; the returned list
                // itself is not used there.
                return copied
            }

            override fun done() {
                // done() runs on the event dispatch thread, so the Swing updates below need no
                // further handoff.
                progressBar.isIndeterminate = false
                this@MultiCopy.isEnabled = true
                // get() rethrows any exception from doInBackground wrapped in an
                // ExecutionException, which lands in the catch below.
                try {
                    get()
                    // This runs only after get() returned normally, so a failed copy skips the
                    // reload and all UI updates.
                    ComponentDefinition.getInterface(targetId, true)

                    InterfaceUI.instance?.let { ui ->
                        ui.loadComponents(targetId)
                        val model = ui.interfacesListModel
                        val existingIds = (0 until model.size).map { model.getElementAt(it) }
                        // The target is added only if absent, so a newly created interface gets an
                        // entry and an existing one is not listed twice.
                        if (targetId !in existingIds) model.addElement(targetId)
                        // Searching again after the possible add finds the row to select and
                        // scroll into view.
                        val index = (0 until model.size).indexOfFirst { model.getElementAt(it) == targetId }
                        if (index >= 0) {
                            ui.interfacesList.selectedIndex = index
                            ui.interfacesList.ensureIndexIsVisible(index)
                        }
                        // Pointing the render panel at the target and repainting shows the copied
                        // components.
                        ui.renderPanel.interfaceId = targetId
                        ui.renderPanel.repaint()
                    }

                    JOptionPane.showMessageDialog(this@MultiCopy, "Components copied into interface ID=$targetId")
                } catch (e: Exception) {
                    // Failures from the worker or from the UI refresh all end here, with only the
                    // exception message shown.
                    JOptionPane.showMessageDialog(this@MultiCopy, "Error: ${e.message}")
                }
            }
        }
        worker.execute()
    }

    /**
     * Returns the IDs ascending with duplicates dropped. For example, "3, 0-2, 2" collects {3, 0,
     * 1, 2} and returns [0, 1, 2, 3]. Empty text or any unparsable part throws
     * IllegalArgumentException.
     */
    private fun parseComponents(text: String): List<Int> {
        if (text.isEmpty()) throw IllegalArgumentException("Component IDs cannot be empty!")
        val set = LinkedHashSet<Int>()
        text.split(",").forEach { part ->
            val trimmed = part.trim()
            if (trimmed.contains("-")) {
                // A part containing a dash is read as an inclusive range made from its first two
                // dash-separated pieces.
                val (startStr, endStr) = trimmed.split("-").map { it.trim() }
                val start = startStr.toIntOrNull() ?: throw IllegalArgumentException("Invalid range start: $startStr")
                val end = endStr.toIntOrNull() ?: throw IllegalArgumentException("Invalid range end: $endStr")
                // Reversed bounds throw instead of being swapped; equal bounds such as 4-4 add a
                // single ID.
                if (start > end) throw IllegalArgumentException("Range start cannot be greater than end: $start-$end")
                set.addAll(start..end)
            } else {
                val intVal = trimmed.toIntOrNull() ?: throw IllegalArgumentException("Invalid component ID: $trimmed")
                set.add(intVal)
            }
        }
        return set.sorted()
    }

    /**
     * Each row is its own GridBag panel: a bevelled 120-pixel label cell with weight 0, then a
     * field cell that takes all the extra width and has an info button on its right.
     */
    private fun addRow(gbc: GridBagConstraints, panel: JPanel, dialog: JDialog, row: Int, label: String, field: JTextField, description: String) {
        val labelPanel = JPanel(BorderLayout()).apply {
            border = BorderFactory.createRaisedSoftBevelBorder()
            preferredSize = Dimension(120, 25)
            add(JLabel(label), BorderLayout.CENTER)
        }
        val fieldPanel = JPanel(BorderLayout()).apply {
            preferredSize = Dimension(0, 25)
            add(field, BorderLayout.CENTER)
            val infoButton = JButton(InterfaceUtils.loadIcon("/icons/info.png")).apply {
                preferredSize = Dimension(25, 25)
                toolTipText = description
                // Wrapping the description in HTML with a 300px body width makes long text wrap
                // inside the message dialog.
                addActionListener { JOptionPane.showMessageDialog(dialog, "<html><body style='width:300px;'>$description</body></html>", "$label Info", JOptionPane.INFORMATION_MESSAGE) }
            }
            add(infoButton, BorderLayout.EAST)
        }
        val rowPanel = JPanel(GridBagLayout())
        val rowGbc = GridBagConstraints().apply { fill = GridBagConstraints.HORIZONTAL; gridx = 0; weightx = 0.0 }
        rowPanel.add(labelPanel, rowGbc)
        rowGbc.apply { gridx = 1; weightx = 1.0; insets = Insets(1, 3, 0, 0) }
        rowPanel.add(fieldPanel, rowGbc)
        // gbc is shared across calls, so setting gridy here is what stacks each row below the
        // previous one.
        gbc.gridy = row
        panel.add(rowPanel, gbc)
    }
}
