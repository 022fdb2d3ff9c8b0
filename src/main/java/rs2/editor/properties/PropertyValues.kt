/*
 * Holds the editor's cache, dump, model-dump and sprite folder paths as process-wide mutable
 * state, starting from relative defaults. loadValues reads config.properties from the folder
 * holding the running jar or class directory. When that file is absent, it writes the current
 * values there as defaults, then takes any path the file supplies. setCachePath instead derives
 * every other path from a chosen cache folder, so whichever of the two runs last decides the
 * values. backupCache zips the cache folder into the dump folder and reports the outcome in Swing
 * dialogs.
 */
package rs2.editor.properties

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.swing.JOptionPane

object PropertyValues {
    var cache_path: String? = "data/cache/"
    private var dump_path: String = "dump/"
    private var model_dump_path: String = "dump/models/"
    private var sprite_path: String? = "dump/sprites/"
    /**
     * Kept as a field so the finally block can close whatever stream loadValues opened; it stays
     * null when no config file exists.
     */
    private var input: InputStream? = null

    /**
     * When running from a jar, the code source location is the jar file itself, so its parent
     * folder is returned; a class directory is returned as is.
     */
    private fun getJarDir(): File {
        val jarPath = PropertyValues::class.java.protectionDomain.codeSource.location.toURI()
        val jarFile = File(jarPath)
        return if (jarFile.isFile) jarFile.parentFile else jarFile
    }

    @JvmStatic
    fun loadValues() {
        val prop = Properties()
        val propFileName = "config.properties"
        val jarDir = getJarDir()
        val propFile = File(jarDir, propFileName)

        try {
            if (propFile.exists()) {
                input = FileInputStream(propFile)
                prop.load(input)
                println("Loaded config from ${propFile.absolutePath}")
            } else {
                println("Config not found. Creating at ${propFile.absolutePath}")
                // The defaults written are the current field values, so a cache path set before
                // this call is what gets saved; a null sprite path is stored as an empty string
                // because Properties rejects null values.
                val defaultCache = cache_path ?: "data/cache/"
                prop.setProperty("cache_path", defaultCache)
                prop.setProperty("dump_path", dump_path)
                prop.setProperty("model_dump_path", model_dump_path)
                prop.setProperty("sprite_path", sprite_path ?: "")
                propFile.parentFile?.mkdirs()
                FileOutputStream(propFile).use { output ->
                    prop.store(output, "Default configuration")
                }
            }

            // A key missing from the file keeps the field's current value, since only a null
            // lookup falls back.
            cache_path = prop.getProperty("cache_path") ?: cache_path
            dump_path = prop.getProperty("dump_path") ?: dump_path
            model_dump_path = prop.getProperty("model_dump_path") ?: model_dump_path
            sprite_path = prop.getProperty("sprite_path") ?: sprite_path

        } catch (e: Exception) {
            // Any failure, such as a malformed file or a failed write of the defaults, is only
            // printed, and the fields keep the values they had before that step.
            println("Exception while loading config: $e")
        } finally {
            input?.close()
        }
    }

    @JvmStatic
    fun setCachePath(path: String) {
        // With "/" as separator, "data/cache" becomes "data/cache/", giving dump path
        // "data/cache/IFToolDumps/" and model path "data/cache/IFToolDumps/models/"; sprites are
        // then read from the cache folder itself.
        var path = path
        if (!path.endsWith(File.separator)) {
            path += File.separator
        }
        cache_path = path
        dump_path = "${cache_path}IFToolDumps${File.separator}"
        model_dump_path = "${dump_path}models${File.separator}"
        sprite_path = cache_path
    }

    @JvmStatic
    fun getDumpPath(): String {
        return dump_path
    }

    @JvmStatic
    fun getModelDumpPath(): String {
        return model_dump_path
    }

    @JvmStatic
    fun getSpritePath(): String? {
        return sprite_path
    }

    @JvmStatic
    fun backupCache() {
        // Only a null path is caught here; a path naming no existing folder is caught by the next
        // check.
        val cacheDir = cache_path?.let { File(it) }
        if (cacheDir == null) {
            JOptionPane.showMessageDialog(
                null,
                "Cache path is invalid: $cache_path",
                "Error",
                JOptionPane.ERROR_MESSAGE
            )
            return
        }

        if (!cacheDir.exists() || !cacheDir.isDirectory) {
            JOptionPane.showMessageDialog(
                null,
                "Cache path does not exist or is not a directory: $cache_path",
                "Error",
                JOptionPane.ERROR_MESSAGE
            )
            return
        }

        try {
            // The millisecond timestamp in the name keeps backups made at different moments from
            // overwriting each other.
            val zipFile = File(dump_path, "cache_backup_${System.currentTimeMillis()}.zip")
            zipFile.parentFile?.mkdirs()

            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zos ->
                // The dump folder, inside the cache folder when the cache is given as an argument,
                // is left out: it holds this zip being written and the earlier backups.
                cacheDir.walkTopDown().onEnter { it.absoluteFile != zipFile.parentFile.absoluteFile }.forEach { file ->
                    if (file.isFile) {
                        // Zip entries always use forward slashes
                        val relativePath = file.relativeTo(cacheDir).path.replace("\\", "/")
                        // Entry names are relative to the cache folder, so the archive holds the
                        // folder's contents without the folder itself as a top-level entry.
                        zos.putNextEntry(ZipEntry(relativePath))
                        file.inputStream().use { it.copyTo(zos) }
                        zos.closeEntry()
                    }
                }
            }

            JOptionPane.showMessageDialog(
                null,
                "Cache backup created at:\n${zipFile.absolutePath}",
                "Backup completed",
                JOptionPane.INFORMATION_MESSAGE
            )

        } catch (ex: Exception) {
            // The first failing file stops the walk, and the error is both printed and shown to
            // the user.
            ex.printStackTrace()
            JOptionPane.showMessageDialog(
                null,
                "Failed to create cache backup:\n${ex.message}",
                "Error",
                JOptionPane.ERROR_MESSAGE
            )
        }
    }

}
