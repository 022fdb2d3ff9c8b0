package com.alex.utils;

import com.alex.loaders.interfaces.ComponentDefinition;
import com.alex.loaders.interfaces.ComponentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between a component's fields and the text the property panel shows.
 */
public final class Utils {

    private Utils() {
    }

    /** Names by {@link ComponentType} code. */
    private static final String[] TYPE_NAMES = {"layer", "model list", "inventory", "figure", "text",
            "sprite", "model", "inventory text", "tooltip", "line"};

    /** The name of a component type code, or null for a code that is not a type. */
    public static String getComponentFromInt(int type) {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
    }

    /** The type code of a name, in any letter case; -1 for an unknown name. */
    public static int getComponentFromString(String name) {
        for (int type = 0; type < TYPE_NAMES.length; type++)
            if (TYPE_NAMES[type].equalsIgnoreCase(name.trim()))
                return type;
        return -1;
    }

    /**
     * A script row back to its items: the ";"-separated parts, each an Integer when it is a
     * number and a String otherwise. Null for a blank row.
     */
    public static Object[] getScriptArray(String text) {
        if (text == null || text.isBlank())
            return null;
        String[] parts = text.split(";", -1);
        Object[] items = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                items[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                items[i] = parts[i];
            }
        }
        return items;
    }

    /** A trigger row back to its ints, leaving out parts that are not numbers. Null for a blank row. */
    public static int[] getConfigArray(String text) {
        if (text == null || text.isBlank())
            return null;
        List<Integer> values = new ArrayList<>();
        for (String part : text.split(";")) {
            try {
                values.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                // not a trigger
            }
        }
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    public static boolean isHidden(ComponentDefinition comp) {
        return comp.hidden;
    }
}
