/*
 * Lays out one interface's component tree and paints it into a Graphics2D, along with selection
 * outlines and resize handles. prepareInterface loads the components, clears every cache and
 * groups the components by parentId in childrenCache. It then resolves each component's size and
 * position from the panel size down through its parents and writes them back onto the definitions.
 * drawPreparedInterface relies on those stored values, so it must run after prepareInterface. It
 * paints the background and then recurses from preparedRoots, offsetting each child by its
 * parent's absolute position. getCursor hit-tests the same eight handle points that drawResize
 * paints.
 */
package rs2.editor.ui.render

import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.loaders.interfaces.ComponentSprites
import com.alex.loaders.interfaces.ComponentType
import com.alex.loaders.mesh.ModelCanvas
import com.alex.loaders.mesh.ModelCache
import com.alex.utils.Utils
import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.Image
import java.awt.image.BufferedImage
import kotlin.jvm.JvmStatic
import rs2.editor.sprites.SpriteLoader
import rs2.editor.ui.Consts
import rs2.editor.ui.InterfaceUI
import rs2.editor.ui.selection.SelectionModel
import rs2.editor.ui.selection.SelectionSource
import rs2.editor.ui.utils.ImageUtils
import rs2.editor.ui.utils.InterfaceUtils

object InterfaceDraw {

    /**
     * Proportional modes multiply a base value by the parent size and shift right by this, which
     * divides by 16384, so a base of 16384 means the full parent size; for example 8192 * 512 shr
     * 14 = 256.
     */
    private const val FIXED_SHIFT = 14
    private val DEFAULT_FONT = Font("Helvetica", Font.PLAIN, 11)

    /**
     * Selects the black background with a grid in drawBackground instead of a plain light gray
     * fill.
     */
    var editMode: Boolean = false

    /**
     * Read only by getFilteredComponents; drawPreparedInterface receives its own viewMode argument
     * instead.
     */
    var viewMode: ViewMode = ViewMode.NONE

    enum class ViewMode {
        NONE,
        BY_TYPE
    }

    /**
     * Keys are parentId values when grouped but are looked up with componentHash when recursing,
     * so a child is reached only if its parentId equals its parent's componentHash; roots sit
     * under -1.
     */
    val childrenCache = mutableMapOf<Int, List<ComponentDefinition>>()
    /**
     * Components whose parentId is -1, set by prepareInterface and empty before it runs.
     */
    var preparedRoots: List<ComponentDefinition> = emptyList()
        private set

    /**
     * Holds processed non-tiled sprites, keyed by every input that shapes the image, so a change
     * to any of them yields a new entry.
     */
    private val spriteCache = mutableMapOf<String, BufferedImage>()
    /**
     * Wrapped lines keyed by the raw text, the wrap width and the line height.
     */
    private val textCache = mutableMapOf<String, List<String>>()
    private val fontMetricsCache = mutableMapOf<Font, FontMetrics>()

    /**
     * A run of one text line with a single colour and underline state, produced by
     * parseNestedTags.
     */
    private data class TextFragment(
        val text: String,
        val color: Color,
        val underline: Boolean,
        val underlineColor: Color?
    )

    fun prepareInterface(interfaceId: Int) {
        // If no interface is returned, the caches and roots from the previous interface stay as
        // they were.
        val interfaceComponents = ComponentDefinition.getInterface(interfaceId, false)
            ?: return

        val all = interfaceComponents
            .asSequence()
            .filterNotNull()
            .toList()

        // Everything is cleared before regrouping so that sprites, text and children from the
        // previous interface are not reused.
        childrenCache.clear()
        spriteCache.clear()
        textCache.clear()
        fontMetricsCache.clear()

        childrenCache.putAll(all.groupBy { it.parentId })
        preparedRoots = childrenCache[-1] ?: emptyList()

        preparedRoots.forEach { root ->
            layoutComponent(root, Consts.CENTER_PANEL_WIDTH, Consts.CENTER_PANEL_HEIGHT)
        }
    }

    /**
     * Size is resolved before position because realPosition reads c.width and c.height for centred
     * and right-aligned modes; children are laid out afterwards so they see this component's
     * resolved size.
     */
    fun layoutComponent(
        comp: ComponentDefinition,
        parentW: Int,
        parentH: Int
    ) {
        realSize(comp, parentW, parentH)
        realPosition(comp, parentW, parentH)

        childrenCache[comp.componentHash]?.forEach { child ->
            layoutComponent(child, comp.width, comp.height)
        }
    }

    fun drawPreparedInterface(
        g: Graphics2D,
        showContainers: Boolean,
        showHidden: Boolean,
        showModels: Boolean,
        viewMode: ViewMode,
        selectedType: Int?,
        selectedComponent: ComponentDefinition?
    ) {
        drawBackground(g)

        // The clip is set after the background is painted, so only components are limited to the
        // panel bounds.
        g.clip = java.awt.Rectangle(0, 0, Consts.CENTER_PANEL_WIDTH, Consts.CENTER_PANEL_HEIGHT)

        preparedRoots.forEach { root ->
            drawComponent(
                g,
                root,
                0,
                0,
                showContainers,
                showHidden,
                showModels,
                viewMode,
                selectedType,
                selectedComponent
            )
        }
    }

    private fun matchesViewMode(
        type: Int,
        viewMode: ViewMode,
        selectedType: Int?
    ): Boolean =
        when (viewMode) {
            ViewMode.NONE -> true
            // In BY_TYPE mode with no selected type, every component matches.
            ViewMode.BY_TYPE -> selectedType == null || type == selectedType
        }

    /**
     * Touching edges do not count as overlap; for example a box at x=512 against a panel of width
     * 512 fails 512 < 512.
     */
    private fun intersects(
        x1: Int, y1: Int, w1: Int, h1: Int,
        x2: Int, y2: Int, w2: Int, h2: Int
    ): Boolean =
        x1 < x2 + w2 &&
                x1 + w1 > x2 &&
                y1 < y2 + h2 &&
                y1 + h1 > y2

    /**
     * Draws one component at its position plus the parent origin (px, py), then its children
     * relative to that absolute x and y, then its outlines on top.
     */
    private fun drawComponent(
        g: Graphics2D,
        comp: ComponentDefinition,
        px: Int,
        py: Int,
        showContainers: Boolean,
        showHidden: Boolean,
        showModels: Boolean,
        viewMode: ViewMode,
        selectedType: Int?,
        selectedComponent: ComponentDefinition?
    ) {
        if (Utils.isHidden(comp) && !showHidden) {
            return
        }

        val x = px + comp.positionX
        val y = py + comp.positionY
        val w = comp.width
        val h = comp.height

        // A zero or negative size skips the component together with all its children.
        if (w <= 0 || h <= 0) return

        // A component that lies fully off the panel is skipped with its whole subtree, even if a
        // child is positioned back on screen.
        if (!intersects(x, y, w, h, 0, 0, Consts.CENTER_PANEL_WIDTH, Consts.CENTER_PANEL_HEIGHT)) return

        val oldClip = g.clip

        // Only layers narrow the clip, intersecting it with the current clip bounds so nested
        // layers clip further; the saved clip is restored at the end so the narrowing reaches only
        // this subtree.
        if (comp.type == ComponentType.LAYER) {
            val layerRect = java.awt.Rectangle(x, y, w, h)
            g.clip = oldClip?.bounds?.intersection(layerRect) ?: layerRect
        }

        // A component that fails the filter is not painted itself, but its children are still
        // visited.
        if (matchesViewMode(comp.type, viewMode, selectedType)) {
            when (comp.type) {
                ComponentType.LAYER -> drawLayer(g, comp, x, y, w, h, showContainers)
                ComponentType.FIGURE -> drawFigure(g, comp, x, y, w, h)
                ComponentType.TEXT -> drawText(g, comp, x, y, w, h)
                ComponentType.SPRITE -> drawSprite(g, comp, x, y, w, h)
                ComponentType.MODEL -> drawModel(g, comp, x, y, w, h, showModels)
                ComponentType.LINE -> drawLine(g, comp, x, y)
            }
        }

        val children = childrenCache[comp.componentHash]
        children?.forEach { child ->
            if (matchesViewMode(child.type, viewMode, selectedType)) {
                drawComponent(
                    g,
                    child,
                    x,
                    y,
                    showContainers,
                    showHidden,
                    showModels,
                    viewMode,
                    selectedType,
                    selectedComponent
                )
            }
        }

        InterfaceUtils.drawOutlines(
            g,
            comp,
            x,
            y,
            w,
            h, (selectedComponent == comp)
        )
        // Resize handles appear only when the selection came from the mouse.
        if (selectedComponent == comp) {
            if(SelectionModel.source == SelectionSource.MOUSE) {
                drawResize(g, x, y, w, h)
            }
        }
        g.clip = oldClip
    }



    /**
     * Filters only the root components, using the object-level viewMode and selectedType.
     */
    fun getFilteredComponents(): List<ComponentDefinition> =
        preparedRoots.filter { comp ->
            when {
                viewMode == ViewMode.NONE -> true
                selectedType != null -> comp.type == selectedType
                else -> true
            }
        }

    var selectedType: Int? = null

    const val HANDLE_SIZE = 6

    @JvmStatic
    fun outline(src: BufferedImage, thickness: Int): BufferedImage {
        val w = src.width
        val h = src.height

        val result = BufferedImage(
            w + thickness * 2,
            h + thickness * 2,
            BufferedImage.TYPE_INT_ARGB
        )
        val g = result.createGraphics()

        for (x in -thickness..thickness) {
            for (y in -thickness..thickness) {
                if (x == 0 && y == 0) continue
                g.drawImage(src, x + thickness, y + thickness, null)
            }
        }

        g.drawImage(src, thickness, thickness, null)
        g.dispose()

        return result
    }

    @JvmStatic
    fun shadow(src: BufferedImage, shadowColor: Int): BufferedImage {
        val w = src.width
        val h = src.height

        val result = BufferedImage(
            w + 1,
            h + 1,
            BufferedImage.TYPE_INT_ARGB
        )
        val g = result.createGraphics()

        val shadow = Color(
            shadowColor shr 16 and 0xFF,
            shadowColor shr 8 and 0xFF,
            shadowColor and 0xFF,
            (shadowColor ushr 24)
        )

        for (x in 0 until w) {
            for (y in 0 until h) {
                // Each visible source pixel becomes a shadow pixel that keeps the source alpha but
                // takes the shadow colour's RGB; the alpha byte of shadowColor does not reach
                // these pixels.
                val alpha = (src.getRGB(x, y) ushr 24) and 0xFF
                if (alpha > 0) {
                    val shadowPixel =
                        (alpha shl 24) or
                                (shadow.red shl 16) or
                                (shadow.green shl 8) or
                                (shadow.blue)

                    result.setRGB(x + 1, y + 1, shadowPixel)
                }
            }
        }

        g.drawImage(src, 0, 0, null)
        g.dispose()

        return result
    }

    private fun drawSprite(
        g: Graphics2D,
        comp: ComponentDefinition,
        x: Int,
        y: Int,
        w: Int,
        h: Int
    ) {
        val oldComposite = g.composite

        // Transparency applies only when hasAlpha is set; for example transparency 64 gives alpha
        // 191, a composite of about 0.75.
        val alpha = if (comp.hasAlpha) (255 - comp.transparency) else 255
        if (alpha < 255) {
            g.composite = AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER,
                alpha / 255f
            )
        }

        // The tiled path does no caching, so flips, outline and shadow are recomputed on every
        // draw.
        if (comp.spriteTiling) {
            val base = SpriteLoader.getSprite(comp.spriteId) ?: run {
                g.composite = oldComposite
                return
            }

            var sprite = base

            if (comp.hFlip) sprite = ImageUtils.horizontalFlip(sprite)
            if (comp.vFlip) sprite = ImageUtils.verticalFlip(sprite)

            if (comp.borderThickness > 0)
                sprite = outline(sprite, comp.borderThickness)

            if (comp.shadowColor != 0)
                sprite = shadow(sprite, comp.shadowColor)

            val sw = sprite.width
            val sh = sprite.height

            // Tiles step by the sprite size, and the last tile in each direction is cropped to its
            // top-left corner; with w=50 and sw=16, tiles start at 0, 16, 32 and 48, and the last
            // one is 2 wide.
            var tx = x
            while (tx < x + w) {
                var ty = y
                while (ty < y + h) {
                    val dw = minOf(sw, (x + w) - tx)
                    val dh = minOf(sh, (y + h) - ty)

                    g.drawImage(
                        sprite,
                        tx, ty,
                        tx + dw, ty + dh,
                        0, 0,
                        dw, dh,
                        null
                    )

                    ty += sh
                }
                tx += sw
            }

        } else {

            val key =
                "${comp.spriteId}-$w-$h-${comp.hFlip}-${comp.vFlip}-" +
                        "${comp.transparency}-${comp.borderThickness}-${comp.shadowColor}"

            // getOrPut is inline, so a missing sprite returns from drawSprite itself, storing
            // nothing and restoring the composite first.
            val sprite = spriteCache.getOrPut(key) {
                var img = SpriteLoader.getSprite(comp.spriteId) ?: run {
                    g.composite = oldComposite
                    return
                }

                if (comp.hFlip) img = ImageUtils.horizontalFlip(img)
                if (comp.vFlip) img = ImageUtils.verticalFlip(img)

                if (comp.borderThickness > 0)
                    img = outline(img, comp.borderThickness)

                if (comp.shadowColor != 0)
                    img = shadow(img, comp.shadowColor)

                // Scaling comes after the outline and shadow, so both are stretched to the
                // component size along with the sprite.
                ImageUtils.resize(img, w, h)
            }

            g.drawImage(sprite, x, y, null)
        }

        g.composite = oldComposite
    }

    private fun drawFigure(
        g: Graphics2D,
        comp: ComponentDefinition,
        x: Int,
        y: Int,
        w: Int,
        h: Int
    ) {
        val old = g.composite

        // Unlike sprites, figures apply transparency whether or not hasAlpha is set.
        val alpha = 255 - comp.transparency
        g.composite = AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER,
            alpha / 255f
        )

        g.color = Color(comp.color)

        // The outline uses w-1 and h-1 so the stroke covers the same pixels a fill would.
        if (comp.filled) g.fillRect(x, y, w, h)
        else g.drawRect(x, y, w - 1, h - 1)

        g.composite = old
    }

    private fun drawLayer(
        g: Graphics2D,
        comp: ComponentDefinition,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        showContainers: Boolean
    ) {
        // A sprite is rescaled to the layer size on every draw; without one, the placeholder is
        // red for a positive parentId and green otherwise.
        val sprite = ComponentSprites.getSpriteForComponent(comp)

        if (sprite != null) {
            g.drawImage(
                sprite.getScaledInstance(w, h, Image.SCALE_SMOOTH),
                x, y, null
            )
        } else if (showContainers) {
            g.color = if (comp.parentId > 0) Color.RED else Color.GREEN
            g.drawRect(x, y, w - 1, h - 1)
        }
    }

    private fun drawModel(
        g: Graphics2D,
        comp: ComponentDefinition,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        showModels: Boolean
    ) {
        // When a size mode is non-zero and a model object size is positive, that size replaces the
        // laid-out size for both the canvas and the frame.
        val drawWidth =
            if (comp.widthMode.toInt() != 0 && comp.modelObjWidth > 0) {
                comp.modelObjWidth
            } else w

        val drawHeight =
            if (comp.heightMode.toInt() != 0 && comp.modelObjHeight > 0) {
                comp.modelObjHeight
            } else h

        if (showModels) {
            val model = ModelCache.getModel(comp.modelId)

            if (model != null) {
                // A new canvas is built for each model component on every draw.
                val renderer = ModelCanvas(
                    drawWidth,
                    drawHeight,
                    InterfaceUI.instance?.renderPanel
                )

                renderer.clear()

                renderer.updateModel(model, comp)
                renderer.updatePreview(x + comp.modelOriginX, y + comp.modelOriginY, g)
            }
        }

        // The frame is drawn even when models are hidden or the model is not found.
        g.color = Consts.MODEL_COLOR
        g.drawRect(x, y, drawWidth - 1, drawHeight - 1)
    }

    private fun drawLine(
        g: Graphics2D,
        comp: ComponentDefinition,
        x: Int,
        y: Int
    ) {
        val old = g.stroke
        val oldColor = g.color

        g.color = Color(comp.color)
        g.stroke = BasicStroke(comp.lineWidth.toFloat())

        // When unknownProp_8 is set, the end point equals the start; otherwise the line runs to
        // the opposite corner of the component box.
        val endX = if (comp.unknownProp_8) x else x + comp.width
        val endY = if (comp.unknownProp_8) y else y + comp.height

        g.drawLine(x, y, endX, endY)

        g.stroke = old
        g.color = oldColor
    }

    /**
     * Matches any angle-bracket tag, so widths are measured on visible characters only.
     */
    private val TAG_REGEX = "<[^>]+>".toRegex()

    private fun drawText(
        g: Graphics2D,
        comp: ComponentDefinition,
        x: Int,
        y: Int,
        w: Int,
        h: Int
    ) {
        val rawText = comp.text ?: return
        if (rawText.isEmpty()) return

        // Only DEFAULT_FONT is used, so the metrics cache and the text cache key do not need to
        // vary by font.
        g.font = DEFAULT_FONT
        val font = g.font

        val fm = fontMetricsCache.getOrPut(font) {
            g.getFontMetrics(g.font)
        }

        val lines = textCache.getOrPut("$rawText-$w-${comp.textLineHeight}") {
            wrapText(rawText, w, fm)
        }

        if (lines.isEmpty()) return

        // A positive textLineHeight overrides the font height.
        val lineHeight = if (comp.textLineHeight > 0) {
            comp.textLineHeight
        } else fm.height

        val totalHeight = lines.size * lineHeight

        // Alignment 1 centres and 2 aligns to the bottom; with h=40 and two 13-pixel lines, the
        // centred offset is (40-26)/2 = 7.
        val verticalOffset = when (comp.textVerticalAli) {
            1 -> (h - totalHeight) / 2
            2 -> h - totalHeight
            else -> 0
        }

        val defaultColor = Color(comp.color)

        for (i in lines.indices) {
            val line = lines[i]

            val cleanLine = line.replace(TAG_REGEX, "")

            val lineWidth = fm.stringWidth(cleanLine)

            val drawX = when (comp.textHorizontalAli) {
                1 -> x + (w - lineWidth) / 2
                // Right alignment leaves one extra pixel of space at the right edge.
                2 -> x + w - lineWidth - 1
                else -> x
            }

            // drawString takes a baseline, so the ascent is added to the top of each line.
            val drawY = (y + verticalOffset) + i * lineHeight + fm.ascent

            val fragments = parseNestedTags(line, defaultColor)

            var cursorX = drawX

            for (frag in fragments) {
                drawTextFragment(
                    g,
                    frag.text,
                    cursorX,
                    drawY,
                    comp,
                    frag.color,
                    frag.underline,
                    frag.underlineColor
                )

                // The cursor advances by the tag-free width of each fragment, so fragments sit end
                // to end.
                cursorX += fm.stringWidth(frag.text.replace(TAG_REGEX, ""))
            }
        }
    }

    private fun drawTextFragment(
        g: Graphics2D,
        text: String,
        x: Int,
        y: Int,
        comp: ComponentDefinition,
        color: Color,
        underline: Boolean,
        underlineColor: Color?
    ) {
        if (text.isEmpty()) return

        // These metrics match the fm used by drawText, because drawText has already set
        // DEFAULT_FONT on g.
        val fm = g.fontMetrics
        val cleanText = TAG_REGEX.replace(text, "")

        // The shadow is drawn first, one pixel down and right, so the main text covers it.
        if (comp.shadow) {
            g.color = Color(comp.shadowColor)
            g.drawString(cleanText, x + 1, y + 1)
        }

        g.color = color
        g.drawString(cleanText, x, y)

        if (underline) {
            // The underline sits one pixel below the baseline, in the tag's colour or otherwise
            // the text colour.
            g.color = underlineColor ?: color
            g.drawLine(
                x,
                y + 1,
                x + fm.stringWidth(cleanText),
                y + 1
            )
        }
    }

    /**
     * Splits a line at col and u tags, which may carry a six-digit hex value, keeping a stack of
     * (text colour, underline colour) whose base entry holds the default colour; any other tag
     * stays in the fragment text and is stripped when drawn.
     */
    private fun parseNestedTags(
        line: String,
        defaultColor: Color
    ): List<TextFragment> {
        val fragments = mutableListOf<TextFragment>()

        val regex =
            Regex("</?(col|u)(?:=([0-9a-fA-F]{6}))?>")

        val stack = mutableListOf<Pair<Color, Color?>>()
        stack.add(defaultColor to null)

        var lastIndex = 0
        var underline = false

        for (match in regex.findAll(line)) {
            if (match.range.first > lastIndex) {
                val text =
                    line.substring(lastIndex, match.range.first)

                fragments.add(
                    TextFragment(
                        text,
                        stack.last().first,
                        underline,
                        stack.last().second
                    )
                )
            }

            val tag = match.groupValues[1]
            val value = match.groupValues[2]

            if (match.value.startsWith("</")) {

                // A closing tag pops the top entry whatever tag pushed it, and the base entry is
                // never removed.
                if (stack.size > 1) stack.removeAt(stack.size - 1)

                if (tag == "u") {
                    // After </u>, underline stays on if any remaining entry has an underline
                    // colour or the fixed colour that <u> pushes.
                    underline = stack.any {
                        it.second != null || it.first == Color(0x6266FA)
                    }
                }

            } else {
                // A tag without a value keeps the current colour, or underlines in the text colour.
                if (tag == "col") {
                    // For example, <col=ff0000> pushes red and keeps the current underline colour.
                    val color =
                        value.toIntOrNull(16)?.let { Color(it) } ?: stack.last().first
                    stack.add(color to stack.last().second)
                } else if (tag == "u") {
                    underline = true
                    // Inside <u>, the text colour becomes a fixed colour, and a value such as
                    // <u=ff0000> sets a red underline.
                    stack.add(Color(0x6266FA) to value.toIntOrNull(16)?.let { Color(it) })
                }
            }

            lastIndex = match.range.last + 1
        }

        if (lastIndex < line.length) {
            val text = line.substring(lastIndex)

            fragments.add(
                TextFragment(
                    text,
                    stack.last().first,
                    underline,
                    stack.last().second
                )
            )
        }

        return fragments
    }

    /**
     * Splits at <br>, keeps each part whole if it fits, and otherwise wraps greedily on spaces and
     * slashes, rejoining with spaces so slashes are dropped; tags count as zero width, and a word
     * wider than width stays alone and unbroken.
     */
    private fun wrapText(
        raw: String,
        width: Int,
        fm: FontMetrics
    ): List<String> {
        val lines = mutableListOf<String>()

        for (part in raw.split("<br>")) {
            val clean = part.replace(TAG_REGEX, "")

            // An empty part measures 0 and fits, so consecutive <br> tags produce empty lines that
            // still take up height.
            if (fm.stringWidth(clean) <= width) {
                lines.add(part)
                continue
            }

            var cur = ""

            for (word in part.split(" ", "/")) {
                val test =
                    if (cur.isEmpty()) word else "$cur $word"

                val testClean = test.replace(TAG_REGEX, "")

                if (fm.stringWidth(testClean) <= width) {
                    cur = test
                } else {
                    if (cur.isNotEmpty()) {
                        lines.add(cur)
                    }
                    cur = word
                }
            }

            if (cur.isNotEmpty()) {
                lines.add(cur)
            }
        }

        return lines
    }

    private fun realSize(
        c: ComponentDefinition,
        pw: Int,
        ph: Int
    ) {
        // Modes 2 and 4 scale with the parent, 1 is the parent size minus the base, 0 is the base
        // itself, and any other mode keeps the current width; with mode 1, pw 512 and baseWidth
        // 12, the width is 500.
        val w = when (c.widthMode.toInt()) {
            2, 4 ->
                (c.baseWidth * pw) shr FIXED_SHIFT

            1 ->
                pw - c.baseWidth

            0 ->
                c.baseWidth

            else ->
                c.width
        }

        c.width = w

        val h = when (c.heightMode.toInt()) {
            2, 4 ->
                (c.baseHeight * ph) shr FIXED_SHIFT

            1 ->
                ph - c.baseHeight

            0 ->
                c.baseHeight

            else ->
                c.height
        }

        c.height = h

        // The base sizes are overwritten only after this call's width and height are computed, so
        // they affect later layout calls only.
        if (c.modelObjWidth > 0) {
            c.baseWidth = c.modelObjWidth
        }

        if (c.modelObjHeight > 0) {
            c.baseHeight = c.modelObjHeight
        }
    }

    private fun realPosition(
        c: ComponentDefinition,
        pw: Int,
        ph: Int
    ) {
        // The horizontal position is chosen by yMode and the vertical one below by xMode: 0 is an
        // offset from the start, 1 is centred plus the offset, 2 is measured from the end, and 3
        // to 5 are the proportional forms of these. With pw 512, width 100, baseX 10 and mode 1, x
        // = 412/2 + 10 = 216.
        val x = when (c.yMode.toInt()) {
            1 ->
                (pw - c.width) / 2 + c.baseX

            0 ->
                c.baseX

            2 ->
                pw - c.width - c.baseX

            3 ->
                (c.baseX * pw) shr FIXED_SHIFT

            4 ->
                (pw - c.width) / 2 + ((c.baseX * pw) shr FIXED_SHIFT)

            5 ->
                pw - c.width - ((c.baseX * pw) shr FIXED_SHIFT)

            else ->
                c.baseX
        }

        c.positionX = x

        val y = when (c.xMode.toInt()) {
            1 ->
                (ph - c.height) / 2 + c.baseY

            0 ->
                c.baseY

            2 ->
                ph - c.height - c.baseY

            3 ->
                (c.baseY * ph) shr FIXED_SHIFT

            4 ->
                (ph - c.height) / 2 + ((c.baseY * ph) shr FIXED_SHIFT)

            5 ->
                ph - c.height - ((c.baseY * ph) shr FIXED_SHIFT)

            else ->
                c.baseY
        }

        c.positionY = y
    }

    private fun drawBackground(g: Graphics2D) {
        // drawPreparedInterface calls this before setting its clip, so the size comes from the
        // caller's clip or falls back to the panel size.
        val w = g.clipBounds?.width ?: Consts.CENTER_PANEL_WIDTH
        val h = g.clipBounds?.height ?: Consts.CENTER_PANEL_HEIGHT

        g.color = if (editMode) Color.BLACK else Color.LIGHT_GRAY
        g.fillRect(0, 0, w, h)

        if (!editMode) return

        val oldColor = g.color
        val oldStroke = g.stroke

        g.color = Color(80, 80, 80)
        g.stroke = BasicStroke(1f)

        // Grid lines every 16 pixels, drawn only in edit mode.
        var x = 0
        while (x <= w) {
            g.drawLine(x, 0, x, h)
            x += 16
        }

        var y = 0
        while (y <= h) {
            g.drawLine(0, y, w, y)
            y += 16
        }

        g.color = oldColor
        g.stroke = oldStroke
    }

    /**
     * Leaves fontMetricsCache and preparedRoots untouched, so the roots still draw but find no
     * children until prepareInterface runs again.
     */
    fun clearCache() {
        childrenCache.clear()
        spriteCache.clear()
        textCache.clear()
    }

    /**
     * Eight handles sit on the corners and edge midpoints, centred on x+w and y+h rather than on
     * the last pixel.
     */
    private fun drawResize(
        g: Graphics2D,
        x: Int,
        y: Int,
        w: Int,
        h: Int
    ) {
        g.color = Color.WHITE
        g.stroke = BasicStroke(1f)

        val size = HANDLE_SIZE
        val half = size / 2

        drawResizeHandle(g, half, size, x, y)
        drawResizeHandle(g, half, size, x + w / 2, y)
        drawResizeHandle(g, half, size, x + w, y)

        drawResizeHandle(g, half, size, x + w, y + h / 2)

        drawResizeHandle(g, half, size, x + w, y + h)
        drawResizeHandle(g, half, size, x + w / 2, y + h)
        drawResizeHandle(g, half, size, x, y + h)

        drawResizeHandle(g, half, size, x, y + h / 2)
    }

    /**
     * Checks the same eight points as drawResize in a fixed order, and the first hit wins, so
     * overlapping handles on a tiny component resolve to the earlier type. Each hit area reaches 3
     * + 4 = 7 pixels from the centre, and null means no handle was hit.
     */
    fun getCursor(
        mouseX: Int,
        mouseY: Int,
        x: Int,
        y: Int,
        w: Int,
        h: Int
    ): ResizeType? {
        val size = HANDLE_SIZE
        val margin = 4

        return when {
            clickHandle(size, margin, mouseX, mouseY, x, y) -> ResizeType.TOP_LEFT
            clickHandle(size, margin, mouseX, mouseY, x + w / 2, y) -> ResizeType.TOP
            clickHandle(size, margin, mouseX, mouseY, x + w, y) -> ResizeType.TOP_RIGHT
            clickHandle(size, margin, mouseX, mouseY, x + w, y + h / 2) -> ResizeType.RIGHT
            clickHandle(size, margin, mouseX, mouseY, x + w, y + h) -> ResizeType.BOTTOM_RIGHT
            clickHandle(size, margin, mouseX, mouseY, x + w / 2, y + h) -> ResizeType.BOTTOM
            clickHandle(size, margin, mouseX, mouseY, x, y + h) -> ResizeType.BOTTOM_LEFT
            clickHandle(size, margin, mouseX, mouseY, x, y + h / 2) -> ResizeType.LEFT
            else -> null
        }
    }

    private fun drawResizeHandle(
        g: Graphics2D,
        half: Int,
        size: Int,
        cx: Int,
        cy: Int
    ) {
        // drawRect with the same size makes the black border one pixel wider than the fill; the
        // colour is then reset to white for the next handle.
        g.fillRect(cx - half, cy - half, size, size)
        g.color = Color.BLACK
        g.drawRect(cx - half, cy - half, size, size)
        g.color = Color.WHITE
    }

    /**
     * The bounds are inclusive, forming a square that reaches size/2 plus margin from the centre
     * on each side.
     */
    private fun clickHandle(
        size: Int,
        margin: Int,
        mouseX: Int,
        mouseY: Int,
        cx: Int,
        cy: Int
    ): Boolean =
        mouseX <= cx + size / 2 + margin &&
                cx - size / 2 - margin <= mouseX &&
                mouseY <= cy + size / 2 + margin &&
                cy - size / 2 - margin <= mouseY
}
