/*
 * Reads and writes sprite archives, each stored as file 0 of its archive in store index 8, and
 * keeps decoded SpriteArchive objects in a map keyed by archive id. getSprite decodes an archive
 * on first use and then serves frame 0 from the map. put and removeArchive write to the store and
 * drop the cached entry, so the next read decodes the stored bytes again. getRaw always reads the
 * store directly.
 */
package rs2.editor.sprites

import com.alex.Cache
import com.alex.loaders.sprites.SpriteArchive
import com.alex.store.Index

import java.awt.image.BufferedImage
import java.nio.ByteBuffer

object SpriteLoader {
    private val spriteCache = HashMap<Int, SpriteArchive>()

    /**
     * This is one more than the highest archive id, for example 1500 when the last id is 1499.
     */
    val numSprites: Int
        get() = spriteIndex.getLastArchiveId() + 1
    private fun getArchive(archiveId: Int): SpriteArchive? {
        spriteCache[archiveId]?.let { return it }

        val data = spriteIndex.getFile(archiveId, 0) ?: return null
        val buffer = ByteBuffer.wrap(data)
        // Missing files and failed decodes are not cached, so they are tried again on the next
        // call.
        val archive = SpriteArchive.decode(buffer) ?: return null
        spriteCache[archiveId] = archive
        return archive
    }

    @JvmStatic
    fun getSprite(archiveId: Int): BufferedImage? {
        return getSprite(archiveId, 0)
    }
    private fun getSprite(archiveId: Int, frame: Int): BufferedImage? {
        val archive = getArchive(archiveId) ?: return null
        return archive.getSprite(frame)
    }

    fun getRaw(archiveId: Int): ByteBuffer? {
        val data = spriteIndex.getFile(archiveId, 0) ?: return null
        return ByteBuffer.wrap(data)
    }
    fun put(archiveId: Int, data: ByteArray): Boolean {
        val success = spriteIndex.putFile(archiveId, 0, data)
        if (success) {
            // The entry is evicted only after a successful write, so a failed write keeps the old
            // decoded archive.
            spriteCache.remove(archiveId)
            println("[SpriteLoader] Sprite $archiveId written to cache (${data.size} bytes)")
        } else {
            println("[SpriteLoader] Failed to write sprite [$archiveId]")
        }
        return success
    }

    fun removeArchive(archiveId: Int): Boolean {
        // The cached entry is dropped before the write, whether or not the write then succeeds.
        spriteCache.remove(archiveId)
        val success = spriteIndex.putFile(archiveId, 0, ByteArray(0))
        if (success) {
            println("[SpriteLoader] Sprite $archiveId removed from cache")
        } else {
            println("[SpriteLoader] Failed to remove sprite [$archiveId]")
        }
        return success
    }

    // Index 8 of the store holds the sprites
    private val spriteIndex: Index
        get() = Cache.getStore()!!.indexes[8]
}
