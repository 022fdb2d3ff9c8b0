/*
 * Looks up one component or a whole interface and turns each component into a header line followed
 * by one indented "name = value" line per instance field, found by reflection. The text goes to a
 * file named after the ids, replacing any earlier file of that name. Nested objects print inline
 * as {field=value, ...}, going through the same field listing again.
 */
package rs2.editor.ui.util

import com.alex.loaders.interfaces.ComponentDefinition
import java.io.File
import java.lang.reflect.Modifier

/**
 * Writes the fields of components, one "name = value" line each, to text files in data/prints/.
 */
object GenericPrinter {
    private val dir = File("data/prints")

    fun printComponent(interfaceId: Int, componentId: Int): File {
        val comp = ComponentDefinition.getInterfaceComponent(interfaceId, componentId)
            ?: throw IllegalArgumentException("Component $componentId of interface $interfaceId not found.")
        return write("interface_${interfaceId}_component_$componentId.txt", describe(comp))
    }

    fun printInterface(interfaceId: Int): File {
        val comps = ComponentDefinition.getInterface(interfaceId)
            ?: throw IllegalArgumentException("Interface $interfaceId not found.")
        // Null slots in the interface array are skipped, and since each description already ends
        // in a newline, the "\n" separator leaves a blank line between components.
        return write("interface_$interfaceId.txt", comps.filterNotNull().joinToString("\n") { describe(it) })
    }

    private fun write(name: String, text: String): File {
        dir.mkdirs()
        return File(dir, name).apply { writeText(text) }
    }

    private fun describe(comp: ComponentDefinition): String = buildString {
        append("Component ${comp.componentId} of interface ${comp.interfaceId}\n")
        for (f in fields(comp.javaClass)) append("  ${f.name} = ${show(f.get(comp))}\n")
    }

    /**
     * Only fields declared on the class itself are listed, not inherited ones, and making them
     * accessible lets private fields be read.
     */
    private fun fields(type: Class<*>) = type.declaredFields
        .filter { !Modifier.isStatic(it.modifiers) }
        .onEach { it.isAccessible = true }

    private fun show(value: Any?): String = when (value) {
        null, is String, is Number, is Boolean -> value.toString()
        is Array<*> -> value.contentDeepToString()
        is IntArray -> value.contentToString()
        is ByteArray -> value.contentToString()
        // A nested object, such as the settings, is shown by its own fields.
        else -> fields(value.javaClass).joinToString(", ", "{", "}") { "${it.name}=${show(it.get(value))}" }
    }
}
