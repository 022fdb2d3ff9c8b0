/*
 * Checks the Utils string conversions. Component type names map back to their ints whether or not
 * the first letter is upper case, and semicolon-separated rows parse into script items or int
 * arrays, with blank input giving null.
 */
package com.alex.utils;

import com.alex.loaders.interfaces.ComponentType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    @Test
    void typeNamesRoundTripInAnyCase() {
        for (int type = ComponentType.LAYER; type <= ComponentType.LINE; type++) {
            String name = Utils.getComponentFromInt(type);
            assertEquals(type, Utils.getComponentFromString(name));
            assertEquals(type, Utils.getComponentFromString(name.substring(0, 1).toUpperCase() + name.substring(1)));
        }
        // An int that has no type name gives null.
        assertNull(Utils.getComponentFromInt(10));
    }

    @Test
    void scriptRowsReadBackAsItemsAndBlankAsNull() {
        // The empty field after the trailing semicolon is kept as an empty string rather than
        // dropped.
        assertArrayEquals(new Object[]{30, -2147483645, "OP_NAME", ""}, Utils.getScriptArray("30;-2147483645;OP_NAME;"));
        assertNull(Utils.getScriptArray("  "));
        assertArrayEquals(new int[]{1, -2}, Utils.getConfigArray("1;-2"));
        assertNull(Utils.getConfigArray(""));
    }
}
