/*
 * Checks the Copy builder end to end on a real cache. Components are encoded into index 3 by put,
 * Cache.init loads them, and Copy.to(target).from(source).startAt(id) places the copied and new
 * components at consecutive ids. Clearing ComponentDefinition.componentDefinition first drops any
 * interfaces that an earlier test left loaded.
 */
package com.alex.tools;

import com.alex.Cache;
import com.alex.loaders.interfaces.ComponentDefinition;
import com.alex.store.Index;
import com.alex.store.Store;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CopyTest {

    @TempDir
    Path dir;

    private static void put(Index index, int interfaceId, int componentId, int parent) {
        ComponentDefinition c = new ComponentDefinition();
        c.parentId = parent;
        // baseX carries the source component id, so each copy can be traced after the save.
        c.baseX = componentId;
        index.putFile(interfaceId, componentId, c.encodeIf3());
    }

    @Test
    void copiesAndNewComponentsGoToConsecutiveIdsWithCopiedParentsRepointed() throws Exception {
        Store.create(dir.toString(), 3).close();
        Cache.init(dir.toString());
        ComponentDefinition.componentDefinition = null;
        Index index = Cache.getStore().getIndexes()[3];
        put(index, 1, 0, -1);
        put(index, 1, 1, 0);
        put(index, 1, 2, 9);
        put(index, 2, 0, -1);

        List<ComponentDefinition> written = Copy.to(2).from(1).startAt(3)
                .copy(1).copy(0).copy(2)
                .addComponents(c -> c.type = 5)
                .save();

        assertEquals(List.of(3, 4, 5, 6), written.stream().map(c -> c.componentId).toList());
        ComponentDefinition[] target = ComponentDefinition.getInterface(2);
        assertEquals(7, target.length);
        assertEquals(1, target[3].baseX);
        // The copy order 1, 0, 2 gives ids 3, 4, 5. Component 1's parent 0 was copied to id 4, so
        // its copy points at 2<<16|4. Component 2's parent 9 was not copied, so only the interface
        // part changes, giving 2<<16|9.
        assertEquals(2 << 16 | 4, target[3].parentId);
        assertEquals(-1, target[4].parentId);
        assertEquals(2 << 16 | 9, target[5].parentId);
        assertEquals(5, target[6].type);
        assertEquals(2 << 16 | 6, target[6].componentHash);
    }
}
