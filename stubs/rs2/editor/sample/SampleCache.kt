/*
 * STAND-IN for a real game cache: writes a small cache through the editor's own Store,
 * ComponentDefinition, SpriteArchive and the MeshModel stand-in's encoder:
 *   index 3: demo interface 1 (every kind of component) and the template interfaces that the Add
 *            buttons copy from: 778:0 layer, 625:0 figure, 801:4 sprite, 205:90 model,
 *            752:5 text, 658:39 line;
 *   index 7: models 0 to 2 in MeshModel's layout (the model template shows model 2);
 *   index 8: sprites 0 to 5 (sprite 2 has three frames) and the ids that the templates and New
 *            interface use: 18, 572, 831, 832, 1058, 1431.
 * Run with a folder holding no cache yet (default data/cache/): SampleCache [folder]
 */
package rs2.editor.sample

import com.alex.loaders.interfaces.ComponentDefinition
import com.alex.loaders.interfaces.ComponentType
import com.alex.loaders.mesh.MeshModel
import com.alex.loaders.sprites.SpriteArchive
import com.alex.store.Index
import com.alex.store.Store
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.File

object SampleCache {
    const val DEMO_INTERFACE = 1

    @JvmStatic
    fun main(args: Array<String>) {
        val folder = File(args.getOrElse(0) { "data/cache/" })
        write(folder)
        println("Sample cache written to ${folder.absolutePath}")
    }

    /** Writes the sample cache into [folder], which must not hold a cache yet. */
    @JvmStatic
    fun write(folder: File) {
        Store.create(folder.path, 3, 7, 8).use { store ->
            writeSprites(store.indexes[8])
            writeModels(store.indexes[7])
            writeInterfaces(store.indexes[3])
        }
    }

    private fun writeInterfaces(index: Index) {
        fun put(interfaceId: Int, vararg components: Pair<Int, ComponentDefinition>) {
            for ((id, c) in components) check(index.putFile(interfaceId, id, c.encodeIf3()))
        }
        val demo = DEMO_INTERFACE shl 16
        put(
            DEMO_INTERFACE,
            0 to comp(ComponentType.LAYER, 0, 0, 512, 334) { name = "Demo" },
            1 to comp(ComponentType.SPRITE, 20, 20, 48, 48, demo) {
                spriteId = 1; hFlip = true; borderThickness = 1; shadowColor = 0x202020
            },
            2 to comp(ComponentType.FIGURE, 90, 20, 80, 50, demo) { color = 0x3366CC; filled = true },
            3 to comp(ComponentType.FIGURE, 190, 20, 80, 50, demo) { color = 0xFFCC00 },
            4 to comp(ComponentType.TEXT, 20, 90, 250, 40, demo) {
                fontId = 495; color = 0xFFFFFF; shadow = true
                text = "<col=ff0000>Red text</col> and <u=00ff00>underlined</u><br>Second line"
            },
            5 to comp(ComponentType.LINE, 20, 140, 250, 30, demo) { lineWidth = 2; color = 0x00FFFF },
            6 to comp(ComponentType.MODEL, 290, 20, 100, 100, demo) {
                modelType = 1; modelId = 0; modelXAngle = 200; modelYAngle = 300; modelZoom = 900
            },
            7 to comp(ComponentType.FIGURE, 290, 130, 60, 30, demo) {
                color = 0xFF00FF; filled = true; hidden = true
            },
            8 to comp(ComponentType.LAYER, 20, 190, 220, 120, demo) { name = "Nested layer" },
            9 to comp(ComponentType.SPRITE, 10, 10, 24, 24, demo or 8) { spriteId = 2 },
            10 to comp(ComponentType.TEXT, 40, 10, 170, 20, demo or 8) {
                fontId = 495; color = 0xFFFF00; text = "Child of the nested layer"
            },
            11 to comp(ComponentType.FIGURE, 10, 50, 200, 60, demo or 8) { color = 0x883322; filled = true },
            12 to comp(ComponentType.LAYER, 480, 20, 16, 200, demo) {
                name = "Scroll bar"; onLoadScript = arrayOf(30, -2147483645, demo or 8); hasScripts = true
            },
            13 to comp(ComponentType.LAYER, 300, 260, 120, 36, demo) {
                name = "Button"; onLoadScript = arrayOf(92, -2147483645); hasScripts = true
                rightClickOptions = arrayOf("Select"); optionMask = 1
            },
            14 to comp(ComponentType.TEXT, 0, 0, 120, 36, demo or 13) {
                fontId = 495; color = 0xFF981F; text = "Button"; textHorizontalAli = 1; textVerticalAli = 1
            },
        )
        // The templates that InterfaceUIButton's Add buttons copy from.
        put(778, 0 to comp(ComponentType.LAYER, 0, 0, 50, 50))
        put(625, 0 to comp(ComponentType.FIGURE, 0, 0, 60, 40) { color = 0xCC3333; filled = true })
        put(801, 0 to root(), 4 to comp(ComponentType.SPRITE, 0, 0, 32, 32, 801 shl 16) { spriteId = 4 })
        put(205, 0 to root(), 90 to comp(ComponentType.MODEL, 0, 0, 100, 100, 205 shl 16) {
            modelType = 1; modelId = 2; modelXAngle = 150; modelYAngle = 250; modelZoom = 900
        })
        put(752, 0 to root(), 5 to comp(ComponentType.TEXT, 0, 0, 120, 20, 752 shl 16) {
            fontId = 495; color = 0xFF981F; text = "Text"
        })
        put(658, 0 to root(), 39 to comp(ComponentType.LINE, 0, 0, 100, 50, 658 shl 16) {
            lineWidth = 1; color = 0xFFFFFF
        })
    }

    private fun root() = comp(ComponentType.LAYER, 0, 0, 512, 334)

    private fun comp(
        type: Int, x: Int, y: Int, w: Int, h: Int, parent: Int = -1,
        setup: ComponentDefinition.() -> Unit = {},
    ) = ComponentDefinition().apply {
        this.type = type
        baseX = x; baseY = y; baseWidth = w; baseHeight = h
        parentId = parent
        setup()
    }

    private fun writeSprites(index: Index) {
        fun put(id: Int, w: Int, h: Int, vararg frames: (Graphics2D) -> Unit) {
            val archive = SpriteArchive(w, h, frames.size)
            frames.forEachIndexed { i, draw ->
                val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
                val g = image.createGraphics()
                draw(g)
                g.dispose()
                archive.setFrame(i, image)
            }
            check(index.putFile(id, 0, archive.encode().array()))
        }
        put(0, 32, 32, { it.color = Color(0xCC2222); it.fillOval(0, 0, 32, 32) })
        // An arrow pointing right over a gradient, so that a flip shows.
        put(1, 48, 48, { g ->
            for (i in 0 until 16) { g.color = Color(0, 40 + i * 12, 120 + i * 8); g.fillRect(0, i * 3, 48, 3) }
            g.color = Color.WHITE
            g.fillPolygon(intArrayOf(6, 30, 30, 44, 30, 30, 6), intArrayOf(20, 20, 8, 24, 40, 28, 28), 7)
        })
        put(2, 24, 24,
            { it.color = Color(0xDD3333); it.fillRect(2, 2, 20, 20) },
            { it.color = Color(0x33DD33); it.fillOval(2, 2, 20, 20) },
            { it.color = Color(0x3333DD); it.fillPolygon(intArrayOf(12, 22, 2), intArrayOf(2, 22, 22), 3) },
        )
        put(3, 64, 16, { g -> for (i in 0 until 16) { g.color = Color(i * 16, i * 16, 0); g.fillRect(i * 4, 0, 4, 16) } })
        put(4, 32, 32, { g ->
            g.color = Color(0xFFCC00)
            g.fillPolygon(intArrayOf(16, 31, 16, 0), intArrayOf(0, 16, 31, 16), 4)
        })
        put(5, 40, 40, { g ->
            for (x in 0 until 5) for (y in 0 until 5) {
                g.color = if ((x + y) % 2 == 0) Color(0x999999) else Color(0x444444)
                g.fillRect(x * 8, y * 8, 8, 8)
            }
        })
        put(18, 18, 18, { it.color = Color(0x22AA22); it.fillRect(7, 1, 4, 16); it.fillRect(1, 7, 16, 4) })
        put(572, 24, 24, { it.color = Color(0x8833CC); it.fillOval(1, 1, 22, 22) })
        put(831, 16, 16, { cross(it, Color(0xAA2222)) })
        put(832, 16, 16, { cross(it, Color(0xFF5555)) })
        put(1058, 42, 42, { g -> g.color = Color(0xFFFF66); g.stroke = BasicStroke(3f); g.drawRect(2, 2, 37, 37) })
        put(1431, 35, 35, { g -> g.color = Color(0x5A5045); g.fillRect(0, 0, 35, 35); g.color = Color(0xFF981F); g.drawRect(0, 0, 34, 34) })
    }

    private fun cross(g: Graphics2D, color: Color) {
        g.color = color
        g.stroke = BasicStroke(3f)
        g.drawLine(2, 2, 13, 13)
        g.drawLine(13, 2, 2, 13)
    }

    private fun writeModels(index: Index) {
        val s = 60
        // 0: a cube.
        val cube = intArrayOf(-s, -s, -s, s, -s, -s, s, s, -s, -s, s, -s, -s, -s, s, s, -s, s, s, s, s, -s, s, s)
        val cubeFaces = intArrayOf(0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7, 0, 1, 5, 0, 5, 4, 3, 2, 6, 3, 6, 7)
        check(index.putFile(0, 0, MeshModel.encode(cube, cubeFaces, IntArray(8) { 0x33CCFF })))
        // 1: a pyramid.
        val pyramid = intArrayOf(-s, s, -s, s, s, -s, s, s, s, -s, s, s, 0, -s, 0)
        val pyramidFaces = intArrayOf(0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0, 4, 0, 1, 2, 0, 2, 3)
        check(index.putFile(1, 0, MeshModel.encode(pyramid, pyramidFaces, IntArray(6) { 0xFFCC33 })))
        // 2: an octahedron.
        val octa = intArrayOf(s, 0, 0, -s, 0, 0, 0, s, 0, 0, -s, 0, 0, 0, s, 0, 0, -s)
        val octaFaces = intArrayOf(0, 2, 4, 2, 1, 4, 1, 3, 4, 3, 0, 4, 0, 2, 5, 2, 1, 5, 1, 3, 5, 3, 0, 5)
        check(index.putFile(2, 0, MeshModel.encode(octa, octaFaces, IntArray(8) { 0x66FF66 })))
    }
}
