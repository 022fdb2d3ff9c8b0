/*
 * Draws the prepared interface into an off-screen image and lets the user select, move and resize
 * its components with the mouse, with undo and redo on keyboard shortcuts. A mouse press hit-tests
 * the prepared roots and sends the choice to SelectionModel, whose listener writes it back into
 * selectedComponent. A press on a handle of the selected component starts a resize; a press
 * elsewhere on it starts a move. Both save a ComponentState snapshot before anything changes.
 * Drags then write base values, rerun layout over every prepared root, rebuild the property panel
 * and repaint. Undo and redo move snapshots between two stacks and tell changeListeners.
 */
package rs2.editor.ui.render

import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.loaders.interfaces.ComponentType
import com.alex.utils.Utils
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Toolkit
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import java.awt.image.BufferedImage
import java.util.Stack
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import kotlin.jvm.JvmField
import kotlin.math.max
import rs2.editor.ui.Consts
import rs2.editor.ui.InterfaceUI
import rs2.editor.ui.selection.SelectionModel
import rs2.editor.ui.selection.SelectionSource

class RenderPanel : JPanel() {

    /**
     * -1 means no interface is loaded: paintComponent returns right after super.paintComponent and
     * draws nothing else.
     */
    var interfaceId: Int = -1
    /**
     * These three flags are passed to drawPreparedInterface on every paint. showHidden also
     * decides whether hit testing skips hidden components during mouse selection.
     */
    var showContainers: Boolean = true
    var showHidden: Boolean = true
    var showModels: Boolean = true
    /**
     * Set by the SelectionModel listener in init. mousePressed reads it right after calling
     * setSelection, so a press acts on the new component only if that listener has already run.
     */
    var selectedComponent: ComponentDefinition? = null

    /**
     * Called with no arguments after every push onto either stack and after each undo or redo, so
     * callers can read hasUndo and hasRedo again.
     */
    val changeListeners: MutableList<() -> Unit> = mutableListOf()

    /**
     * Reallocated only when the panel size changes, so repaints at a steady size reuse one image.
     */
    private var backBuffer: BufferedImage? = null

    /**
     * A press sets at most one of dragging and resizing, and a release clears both.
     */
    private var dragging = false
    private var activeHandle: ResizeType? = null
    private var resizing = false
    /**
     * Mouse position at the press. Every drag event measures its delta from here, not from the
     * previous event.
     */
    private var dragStartX = 0
    private var dragStartY = 0

    /**
     * Base values captured at the press. Drags write start plus delta, so the result does not
     * build up across events. For example, baseX 10 at the press and a mouse now 15 px to the
     * right gives baseX 25, however many events came between.
     */
    private var startBaseW = 0
    private var startBaseH = 0

    private var startBaseX = 0
    private var startBaseY = 0

    /**
     * Both stacks hold snapshots of whole components, newest on top.
     */
    private val undoStack = Stack<ComponentState>()
    private val redoStack = Stack<ComponentState>()

    @JvmField
    var interactionEnabled: Boolean = true

    /**
     * The same string links each key stroke in the input map to its action in the action map.
     */
    val undoKey: String = "undo"
    val redoKey: String = "redo"

    init {
        // Setting the preferred, minimum and maximum sizes to the same value keeps layout managers
        // from stretching the canvas.
        preferredSize = Dimension(Consts.CENTER_PANEL_WIDTH, Consts.CENTER_PANEL_HEIGHT)
        minimumSize = Dimension(Consts.CENTER_PANEL_WIDTH, Consts.CENTER_PANEL_HEIGHT)
        maximumSize = Dimension(Consts.CENTER_PANEL_WIDTH, Consts.CENTER_PANEL_HEIGHT)

        // Keeps selectedComponent in step with selections made anywhere, not only on this canvas,
        // and repaints so the new selection is drawn.
        SelectionModel.addListener {
            selectedComponent = it
            repaint()
        }

        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                if (!interactionEnabled) return
                // A press that arrives while a resize is still active is ignored.
                if (resizing) return

                val clicked = hitTestComponent(e.x, e.y)

                // A click on empty canvas clears the selection and saves no undo entry.
                if (clicked == null) {
                    SelectionModel.setSelection(null, SelectionSource.MOUSE)
                    return
                }

                // Selection is only sent when it changes, so clicking the selected component again
                // does not notify the listeners again.
                if (clicked != selectedComponent) {
                    SelectionModel.setSelection(clicked, SelectionSource.MOUSE)
                }

                val comp = selectedComponent ?: return

                // Handles are tested against the laid-out position on the canvas and size, while
                // edits write the base values.
                val (x, y) = canvasPosition(comp)
                // getCursor returns which resize handle, if any, lies under the mouse. A null
                // result means the press moves the component instead.
                val handle = InterfaceDraw.getCursor(e.x, e.y, x, y, comp.width, comp.height)

                if (handle != null) {
                    resizing = true
                    activeHandle = handle
                    dragStartX = e.x
                    dragStartY = e.y
                    startBaseW = comp.baseWidth
                    startBaseH = comp.baseHeight
                    startBaseX = comp.baseX
                    startBaseY = comp.baseY
                    // The snapshot is taken before any change, so a press with no movement still
                    // leaves one undo entry.
                    pushUndo(comp)
                    // A new edit makes the redo history obsolete.
                    redoStack.clear()
                } else {
                    dragging = true
                    dragStartX = e.x
                    dragStartY = e.y
                    startBaseX = comp.baseX
                    startBaseY = comp.baseY
                    pushUndo(comp)
                    redoStack.clear()
                }
            }

            // Nothing is saved on release, because the state from before the edit was already
            // saved at the press.
            override fun mouseReleased(e: MouseEvent) {
                resizing = false
                dragging = false
                activeHandle = null
            }
        })

        addMouseMotionListener(object : MouseMotionAdapter() {
            override fun mouseDragged(e: MouseEvent) {
                if (!interactionEnabled) return

                val comp = selectedComponent ?: return

                val dx = e.x - dragStartX
                val dy = e.y - dragStartY

                // Moving changes only baseX and baseY. The laid-out position is derived from them
                // by the layout pass below.
                if (dragging) {
                    comp.baseX = startBaseX + dx
                    comp.baseY = startBaseY + dy

                    // Layout must run before painting and before the next hit test, because both
                    // read positionX and width rather than the base values.
                    for (c in InterfaceDraw.preparedRoots)
                        InterfaceDraw.layoutComponent(c, width, height)

                    // The property panel is rebuilt on every drag event, so its fields follow the
                    // component live.
                    selectedComponent?.let { InterfaceUI.instance?.buildPropertyPanel(it) }

                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                    repaint()
                    return
                }

                if (!resizing) return

                val handle = activeHandle ?: return

                // Handles on the left or top move the origin by the delta and shrink the size by
                // the same amount, so the opposite edge stays put. For example, LEFT with
                // startBaseX 10, startBaseW 50 and dx 5 gives baseX 15 and width 45, so the right
                // edge stays at 60.
                when (handle) {
                    ResizeType.RIGHT -> comp.baseWidth = startBaseW + dx
                    ResizeType.BOTTOM -> comp.baseHeight = startBaseH + dy
                    ResizeType.LEFT -> {
                        comp.baseX = startBaseX + dx
                        comp.baseWidth = startBaseW - dx
                    }
                    ResizeType.TOP -> {
                        comp.baseY = startBaseY + dy
                        comp.baseHeight = startBaseH - dy
                    }
                    ResizeType.BOTTOM_RIGHT -> {
                        comp.baseWidth = startBaseW + dx
                        comp.baseHeight = startBaseH + dy
                    }
                    ResizeType.TOP_LEFT -> {
                        comp.baseX = startBaseX + dx
                        comp.baseY = startBaseY + dy
                        comp.baseWidth = startBaseW - dx
                        comp.baseHeight = startBaseH - dy
                    }
                    ResizeType.TOP_RIGHT -> {
                        comp.baseY = startBaseY + dy
                        comp.baseWidth = startBaseW + dx
                        comp.baseHeight = startBaseH - dy
                    }
                    ResizeType.BOTTOM_LEFT -> {
                        comp.baseX = startBaseX + dx
                        comp.baseWidth = startBaseW - dx
                        comp.baseHeight = startBaseH + dy
                    }
                }

                // Sizes are clamped to at least 1 after the edit, but the origin is not. LEFT with
                // dx 60 from the example above gives baseX 70 and width 1.
                comp.baseWidth = max(1, comp.baseWidth)
                comp.baseHeight = max(1, comp.baseHeight)

                for (c in InterfaceDraw.preparedRoots)
                    InterfaceDraw.layoutComponent(c, width, height)

                selectedComponent?.let { InterfaceUI.instance?.buildPropertyPanel(it) }
                repaint()
            }

            override fun mouseMoved(e: MouseEvent) {
                hitTestComponent(e.x, e.y)

                // Handle cursors appear only when the current selection came from the mouse. A
                // selection made from another source shows the default cursor.
                val handle = if (SelectionModel.source == SelectionSource.MOUSE) {
                    selectedComponent?.let {
                        val (x, y) = canvasPosition(it)
                        InterfaceDraw.getCursor(e.x, e.y, x, y, it.width, it.height)
                    }
                } else {
                    null
                }

                // Opposite sides share a cursor, since the cursor only shows the axis, not the
                // direction.
                cursor = when (handle) {
                    ResizeType.RIGHT, ResizeType.LEFT -> Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)
                    ResizeType.TOP, ResizeType.BOTTOM -> Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)
                    ResizeType.TOP_LEFT, ResizeType.BOTTOM_RIGHT -> Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR)
                    ResizeType.TOP_RIGHT, ResizeType.BOTTOM_LEFT -> Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)
                    else -> Cursor.getDefaultCursor()
                }
            }
        })

        // WHEN_IN_FOCUSED_WINDOW makes the shortcuts work whenever any component in this window
        // has focus, not only this panel.
        val im = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        val am = actionMap
        // This is the platform's menu shortcut modifier, Command on macOS and Ctrl elsewhere.
        val menuMask = Toolkit.getDefaultToolkit().menuShortcutKeyMaskEx

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuMask), undoKey)
        // Shift plus the menu key plus Z maps to redo. The action map is read when a key is
        // pressed, so registering the redo action further down is fine.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuMask or InputEvent.SHIFT_DOWN_MASK), redoKey)
        am.put(undoKey, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent?) = undo()
        })

        // The menu key plus Y is a second shortcut for the same redo action.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuMask), redoKey)
        am.put(redoKey, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent?) = redo()
        })
    }

    private fun notifyChangeListeners() {
        for (listener in changeListeners)
            listener.invoke()
    }

    fun setInteractionEnabled(enabled: Boolean) {
        interactionEnabled = enabled
    }

    /**
     * Returns the deepest, topmost component under the point. offsetX and offsetY are the parent's
     * corner on the canvas, built up as the recursion goes down.
     */
    private fun hitTestComponentRecursive(
        comp: ComponentDefinition,
        mouseX: Int,
        mouseY: Int,
        offsetX: Int = 0,
        offsetY: Int = 0
    ): ComponentDefinition? {
        val hidden = Utils.isHidden(comp)
        // Hidden components, and everything under them, are skipped only when the current
        // selection source is MOUSE and showHidden is off.
        if (SelectionModel.source == SelectionSource.MOUSE && hidden && !showHidden) return null

        val x = offsetX + comp.positionX
        val y = offsetY + comp.positionY
        val w = comp.width
        val h = comp.height

        // The ranges are half-open, so x 10 with width 20 covers 10 to 29. A width or height of
        // zero or less never matches.
        if (mouseX !in x until (x + w) || mouseY !in y until (y + h)) return null

        // Topmost children are drawn last, so test them first
        InterfaceDraw.childrenCache[comp.componentHash]?.let { children ->
            for (child in children.asReversed()) {
                val result = hitTestComponentRecursive(child, mouseX, mouseY, x, y)
                if (result != null) return result
            }
        }
        // A layer matches only through its children, so a click on its empty area falls through to
        // later siblings or to its parent.
        if (comp.type == ComponentType.LAYER) return null
        val handleSize = InterfaceDraw.HANDLE_SIZE
        val margin = 4
        val halfHandle = handleSize / 2
        val handles = listOf(
            Pair(x, y), Pair(x + w / 2, y), Pair(x + w, y),
            Pair(x + w, y + h / 2), Pair(x + w, y + h), Pair(x + w / 2, y + h),
            Pair(x, y + h), Pair(x, y + h / 2)
        )

        if (handles.any { (hx, hy) ->
                mouseX in (hx - halfHandle - margin)..(hx + halfHandle + margin) &&
                        mouseY in (hy - halfHandle - margin)..(hy + halfHandle + margin)
            }) {
            return comp
        }

        // A component that is not a layer and contains the point, with no child hit, is the
        // result.
        return comp
    }

    /**
     * The component's corner on the canvas: positionX and positionY are relative to the parent, so
     * the parents' corners are added, as drawing does.
     */
    private fun canvasPosition(comp: ComponentDefinition): Pair<Int, Int> {
        // -1 marks a root. Otherwise only the low 16 bits of parentId are used, looked up within
        // the component's own interface.
        val parent = if (comp.parentId == -1) null
            else ComponentDefinition.getInterfaceComponent(comp.interfaceId, comp.parentId and 0xFFFF)
        // A parent lookup that returns null is treated as a root at (0, 0). Example: a parent at
        // (10, 20) with a child at positionX 5 and positionY 6 gives (15, 26).
        val (px, py) = parent?.let { canvasPosition(it) } ?: (0 to 0)
        return px + comp.positionX to py + comp.positionY
    }

    private fun hitTestComponent(mouseX: Int, mouseY: Int): ComponentDefinition? {
        // Roots are tried in reverse so that the root drawn last, on top, wins where roots
        // overlap.
        for (root in InterfaceDraw.preparedRoots.asReversed()) {
            val result = hitTestComponentRecursive(root, mouseX, mouseY)
            if (result != null) return result
        }
        return null
    }

    fun undo() {
        if (undoStack.isEmpty()) return
        // The size is checked only here, so the stack can grow past 100 between undos, and each
        // undo drops at most its one oldest entry.
        if (undoStack.size > 100) undoStack.removeAt(0)
        val state = undoStack.pop()
        // The current state is saved to redo before the snapshot is restored, so redo can come
        // back to it.
        pushRedo(state.c)
        state.restore()
        // restore writes only base values, so layout must run again before painting.
        refresh()
        selectedComponent?.let { InterfaceUI.instance?.buildPropertyPanel(it) }
        notifyChangeListeners()
        repaint()
    }

    fun redo() {
        if (redoStack.isEmpty()) return
        val state = redoStack.pop()
        // Redo mirrors undo and puts the current state back on the undo stack without clearing
        // redo.
        pushUndo(state.c)
        state.restore()
        refresh()
        selectedComponent?.let { InterfaceUI.instance?.buildPropertyPanel(it) }
        notifyChangeListeners()
        repaint()
    }

    /**
     * Each push notifies listeners, so undo and redo each notify twice: once for the push and once
     * at the end.
     */
    private fun pushUndo(comp: ComponentDefinition) {
        undoStack.push(ComponentState(comp))
        notifyChangeListeners()
    }

    private fun pushRedo(comp: ComponentDefinition) {
        redoStack.push(ComponentState(comp))
        notifyChangeListeners()
    }

    fun hasUndo(): Boolean {
        return !undoStack.isEmpty()
    }

    fun hasRedo(): Boolean {
        return !redoStack.isEmpty()
    }

    // Snapshot of a component's properties, used for undo and redo
    private class ComponentState(val c: ComponentDefinition) {
        private val baseX = c.baseX
        private val baseY = c.baseY
        private val baseW = c.baseWidth
        private val baseH = c.baseHeight
        private val widthMode = c.widthMode
        private val heightMode = c.heightMode
        private val xMode = c.xMode
        private val yMode = c.yMode
        private val name = c.name
        private val hidden = c.hidden
        private val type = c.type
        private val contentType = c.contentType
        private val parentId = c.parentId
        private val spriteId = c.spriteId
        private val angle2d = c.angle2d
        private val spriteTiling = c.spriteTiling
        private val hasAlpha = c.hasAlpha
        private val transparency = c.transparency
        private val borderThickness = c.borderThickness
        private val shadowColor = c.shadowColor
        private val vFlip = c.vFlip
        private val hFlip = c.hFlip
        private val modelType = c.modelType
        private val modelId = c.modelId
        private val modelOriginX = c.modelOriginX
        private val modelOriginY = c.modelOriginY
        private val modelXAngle = c.modelXAngle
        private val modelYAngle = c.modelYAngle
        private val modelZAngle = c.modelZAngle
        private val modelZoom = c.modelZoom
        private val modelAnimId = c.modelAnimId
        private val modelOrtho = c.modelOrtho
        private val modelObjWidth = c.modelObjWidth
        private val modelObjHeight = c.modelObjHeight
        private val unknownModelProp3 = c.unknownModelProp3
        private val unknownModelProp4 = c.unknownModelProp4
        private val unknownModelProp5 = c.unknownModelProp5
        private val fontId = c.fontId
        private val text = c.text
        private val textLineHeight = c.textLineHeight
        private val textHorizontalAli = c.textHorizontalAli
        private val textVerticalAli = c.textVerticalAli
        private val shadow = c.shadow
        private val color = c.color
        private val filled = c.filled
        private val lineWidth = c.lineWidth
        private val unknownProp8 = c.unknownProp_8
        private val optionMask = c.optionMask
        private val optionBase = c.optionBase
        private val rightClickOptions = c.rightClickOptions?.clone()
        private val opId = c.opId?.clone()
        private val repeatCount = c.repeatCount?.clone()
        private val modifier = c.modifier?.clone()
        private val opCursors = c.opCursors?.clone()
        private val dragDeadzone = c.dragDeadzone
        private val dragDeadtime = c.dragDeadtime
        private val dragRenderBehavior = c.dragRenderBehavior
        private val optionCircumfix = c.optionCircumfix
        private val mask = c.mask
        private val targetOverCursor = c.targetOverCursor
        private val targetLeaveCursor = c.targetLeaveCursor
        private val onLoadScript = c.onLoadScript?.clone()
        private val onMouseHoverScript = c.onMouseHoverScript?.clone()
        private val onMouseLeaveScript = c.onMouseLeaveScript?.clone()
        private val onUseWith = c.onUseWith?.clone()
        private val onUse = c.onUse?.clone()
        private val onVarpTransmit = c.onVarpTransmit?.clone()
        private val onInvTransmit = c.onInvTransmit?.clone()
        private val onStatTransmit = c.onStatTransmit?.clone()
        private val onTimer = c.onTimer?.clone()
        private val onOptionClick = c.onOptionClick?.clone()
        private val onMouseRepeat = c.onMouseRepeat?.clone()
        private val onClickRepeat = c.onClickRepeat?.clone()
        private val onDrag = c.onDrag?.clone()
        private val onRelease = c.onRelease?.clone()
        private val onHold = c.onHold?.clone()
        private val onDragStart = c.onDragStart?.clone()
        private val onDragRelease = c.onDragRelease?.clone()
        private val onScroll = c.onScroll?.clone()
        private val onVarcTransmit = c.onVarcTransmit?.clone()
        private val onVarcStrTransmit = c.onVarcStrTransmit?.clone()
        private val varpTriggers = c.varpTriggers?.clone()
        private val inventoryTriggers = c.inventoryTriggers?.clone()
        private val statTriggers = c.statTriggers?.clone()
        private val varcTriggers = c.varcTriggers?.clone()
        private val varcstrTriggers = c.varcstrTriggers?.clone()

        /**
         * Writes every captured field back onto the same object c. Laid-out position and size are
         * not stored, so callers run layout afterwards, as undo and redo do through refresh.
         */
        fun restore() {
            c.baseX = baseX
            c.baseY = baseY
            c.baseWidth = baseW
            c.baseHeight = baseH
            c.widthMode = widthMode
            c.heightMode = heightMode
            c.xMode = xMode
            c.yMode = yMode
            c.name = name
            c.hidden = hidden
            c.type = type
            c.contentType = contentType
            c.parentId = parentId
            c.spriteId = spriteId
            c.angle2d = angle2d
            c.spriteTiling = spriteTiling
            c.hasAlpha = hasAlpha
            c.transparency = transparency
            c.borderThickness = borderThickness
            c.shadowColor = shadowColor
            c.vFlip = vFlip
            c.hFlip = hFlip
            c.modelType = modelType
            c.modelId = modelId
            c.modelOriginX = modelOriginX
            c.modelOriginY = modelOriginY
            c.modelXAngle = modelXAngle
            c.modelYAngle = modelYAngle
            c.modelZAngle = modelZAngle
            c.modelZoom = modelZoom
            c.modelAnimId = modelAnimId
            c.modelOrtho = modelOrtho
            c.modelObjWidth = modelObjWidth
            c.modelObjHeight = modelObjHeight
            c.unknownModelProp3 = unknownModelProp3
            c.unknownModelProp4 = unknownModelProp4
            c.unknownModelProp5 = unknownModelProp5
            c.fontId = fontId
            c.text = text
            c.textLineHeight = textLineHeight
            c.textHorizontalAli = textHorizontalAli
            c.textVerticalAli = textVerticalAli
            c.shadow = shadow
            c.color = color
            c.filled = filled
            c.lineWidth = lineWidth
            c.unknownProp_8 = unknownProp8
            c.optionMask = optionMask
            c.optionBase = optionBase
            c.rightClickOptions = rightClickOptions?.clone()
            c.opId = opId?.clone()
            c.repeatCount = repeatCount?.clone()
            c.modifier = modifier?.clone()
            c.opCursors = opCursors?.clone()
            c.dragDeadzone = dragDeadzone
            c.dragDeadtime = dragDeadtime
            c.dragRenderBehavior = dragRenderBehavior
            c.optionCircumfix = optionCircumfix
            c.mask = mask
            c.targetOverCursor = targetOverCursor
            c.targetLeaveCursor = targetLeaveCursor
            c.onLoadScript = onLoadScript?.clone()
            c.onMouseHoverScript = onMouseHoverScript?.clone()
            c.onMouseLeaveScript = onMouseLeaveScript?.clone()
            c.onUseWith = onUseWith?.clone()
            c.onUse = onUse?.clone()
            c.onVarpTransmit = onVarpTransmit?.clone()
            c.onInvTransmit = onInvTransmit?.clone()
            c.onStatTransmit = onStatTransmit?.clone()
            c.onTimer = onTimer?.clone()
            c.onOptionClick = onOptionClick?.clone()
            c.onMouseRepeat = onMouseRepeat?.clone()
            c.onClickRepeat = onClickRepeat?.clone()
            c.onDrag = onDrag?.clone()
            c.onRelease = onRelease?.clone()
            c.onHold = onHold?.clone()
            c.onDragStart = onDragStart?.clone()
            c.onDragRelease = onDragRelease?.clone()
            c.onScroll = onScroll?.clone()
            c.onVarcTransmit = onVarcTransmit?.clone()
            c.onVarcStrTransmit = onVarcStrTransmit?.clone()
            c.varpTriggers = varpTriggers?.clone()
            c.inventoryTriggers = inventoryTriggers?.clone()
            c.statTriggers = statTriggers?.clone()
            c.varcTriggers = varcTriggers?.clone()
            c.varcstrTriggers = varcstrTriggers?.clone()
        }
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        if (interfaceId == -1) return

        // A new image is needed whenever the panel size changes, since the old one would be
        // clipped or leave an uncovered strip.
        if (backBuffer == null || backBuffer!!.width != width || backBuffer!!.height != height) {
            backBuffer = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        }

        val g2 = backBuffer!!.createGraphics()
        // Clears the previous frame, because the image is reused across paints.
        g2.clearRect(0, 0, width, height)

        // The current view mode and type come from InterfaceDraw, and selectedComponent is passed
        // so the selection can be drawn.
        InterfaceDraw.drawPreparedInterface(
            g2,
            showContainers,
            showHidden,
            showModels,
            InterfaceDraw.viewMode,
            InterfaceDraw.selectedType,
            selectedComponent
        )

        g2.dispose()
        // The frame is shown by a single image copy, after all drawing into the buffer is
        // finished.
        g.drawImage(backBuffer, 0, 0, width, height, null)
    }

    /**
     * Lays out every prepared root against the current panel size and then repaints. Undo and redo
     * rely on this after restoring base values.
     */
    private fun refresh() {
        for (c in InterfaceDraw.preparedRoots)
            InterfaceDraw.layoutComponent(c, width, height)
        repaint()
    }
}
