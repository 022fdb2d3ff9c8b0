package com.alex.tools;

import com.alex.Cache;
import com.alex.loaders.interfaces.ComponentDefinition;
import com.alex.store.Index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Writes components into an interface at consecutive ids: copies of components of a source
 * interface and new components set up by consumers, in the order they were queued.
 * <pre>
 * Copy.to(target).from(source).startAt(5).copy(0).copy(1).addComponents(c -&gt; c.type = 5).save();
 * </pre>
 */
public final class Copy {

    private final int target;
    private int source = -1;
    private int startAt;
    /** Queued source component ids (Integer) and consumers, in order. */
    private final List<Object> queue = new ArrayList<>();

    private Copy(int target) {
        this.target = target;
    }

    /** A copy into the given interface, starting at component 0. */
    public static Copy to(int target) {
        return new Copy(target);
    }

    /** The interface that {@link #copy} takes components from. */
    public Copy from(int source) {
        this.source = source;
        return this;
    }

    /** The id of the first component written. */
    public Copy startAt(int componentId) {
        this.startAt = componentId;
        return this;
    }

    /** Queues a copy of a component of the source interface. */
    public Copy copy(int componentId) {
        queue.add(componentId);
        return this;
    }

    /** Queues one new component per consumer, set up by it. */
    @SafeVarargs
    public final Copy addComponents(Consumer<ComponentDefinition>... consumers) {
        queue.addAll(List.of(consumers));
        return this;
    }

    /**
     * Writes the queued components at startAt, startAt + 1, … in queue order; a source component
     * that does not exist is left out. A copy whose parent is copied with it gets the parent's new
     * hash; other parents are kept. The target interface is then read again.
     *
     * @return the written components, in order.
     */
    @SuppressWarnings("unchecked")
    public List<ComponentDefinition> save() {
        List<ComponentDefinition> written = new ArrayList<>();
        List<ComponentDefinition> copies = new ArrayList<>();
        Map<Integer, Integer> newHashes = new HashMap<>();
        int id = startAt;
        for (Object entry : queue) {
            ComponentDefinition component;
            if (entry instanceof Integer) {
                ComponentDefinition original = ComponentDefinition.getInterfaceComponent(source, (Integer) entry);
                if (original == null)
                    continue;
                component = ComponentDefinition.copy(original);
                newHashes.put(original.componentHash, target << 16 | id);
                copies.add(component);
            } else {
                component = new ComponentDefinition();
                ((Consumer<ComponentDefinition>) entry).accept(component);
            }
            component.interfaceId = target;
            component.componentId = id;
            component.componentHash = target << 16 | id;
            written.add(component);
            id++;
        }
        for (ComponentDefinition component : copies) {
            Integer parent = newHashes.get(component.parentId);
            if (parent != null)
                component.parentId = parent;
        }
        Index index = Cache.getStore().getIndexes()[3];
        for (ComponentDefinition component : written)
            index.putFile(target, component.componentId, component.encode(true));
        ComponentDefinition.getInterface(target, true);
        return written;
    }
}
