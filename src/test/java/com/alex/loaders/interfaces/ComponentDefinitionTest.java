/*
 * Checks that ComponentDefinition's encoder and decodeIf3 agree field by field, how component ids
 * and parents are rebuilt from where a component is decoded, and how getInterface loads and caches
 * an interface from a new store. The round trip builds one component per type on top of common(),
 * encodes it, decodes it at the same ids (component 4 of interface 12) and compares every instance
 * field by reflection. The store test first replaces the static componentDefinition table with a
 * one-slot array, so that it can see the table grow.
 */
package com.alex.loaders.interfaces;

import com.alex.Cache;
import com.alex.io.InputStream;
import com.alex.store.Store;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

class ComponentDefinitionTest {

    @TempDir
    Path dir;

    /**
     * The ids passed here decide componentHash and the interface half of parentId, as the second
     * test shows.
     */
    private static ComponentDefinition decode(byte[] data, int componentId, int interfaceId) {
        ComponentDefinition c = new ComponentDefinition();
        c.decodeIf3(new InputStream(data), componentId, interfaceId);
        return c;
    }

    /** The fields every type carries, with values away from the defaults. */
    private static ComponentDefinition common(int type) {
        ComponentDefinition c = new ComponentDefinition();
        c.interfaceId = 12;
        c.componentId = 4;
        // The interface id sits in the high 16 bits and the component id in the low 16: 12 << 16 |
        // 4 = 786436.
        c.componentHash = 12 << 16 | 4;
        // The parent is in the same interface, because decoding rebuilds the interface half from
        // the interfaceId argument, so only such a parent can compare equal after the round trip.
        c.parentId = 12 << 16 | 2;
        c.version = 2;
        c.type = type;
        c.name = "Close";
        c.contentType = 7;
        c.baseX = -20;
        c.baseY = 300;
        c.baseWidth = 16384;
        c.baseHeight = 45;
        c.widthMode = 2;
        c.heightMode = 1;
        c.xMode = 5;
        c.yMode = -1;
        c.hidden = true;
        c.hasScripts = true;
        // The set bits run from 0 up to the sign bit 31, so a settings value that is stored in
        // fewer bits, or read back unsigned, fails the comparison.
        c.settings.settings = 1 | 1 << 11 | 1 << 16 | 5 << 18 | 1 << 21 | 1 << 22 | 1 << 23 | 5 << 28 | 1 << 31;
        c.optionMask = 0x201;
        c.optionBase = "Fire rune";
        c.optionCircumfix = "Cast";
        c.rightClickOptions = new String[]{"Use", "", "Drop"};
        // Values such as -1, 4094, 65535 and the negative bytes must come back unchanged, so any
        // narrowing or sign change in the encoding fails the test.
        c.opId = new int[]{-1, 5, 4094};
        c.repeatCount = new byte[]{0, 3, -2};
        c.modifier = new byte[]{1, 0, 4};
        c.opCursors = new int[]{3, -1, 65535};
        c.dragDeadzone = 5;
        c.dragDeadtime = 10;
        c.dragRenderBehavior = true;
        c.mask = 40;
        c.targetOverCursor = 12;
        c.targetLeaveCursor = -1;
        // Script items mix Integers, including a negative int near the int minimum, with Strings.
        // Most hooks share this one array, which is enough because fields are compared by content.
        Object[] script = {1357, -2147483645, "OP_NAME", ""};
        c.onLoadScript = script;
        c.onMouseHoverScript = new Object[]{94};
        c.onMouseLeaveScript = script;
        c.onUseWith = script;
        c.onUse = script;
        c.onVarpTransmit = script;
        c.onInvTransmit = script;
        c.onStatTransmit = script;
        c.onTimer = script;
        c.onOptionClick = script;
        c.onMouseRepeat = script;
        c.onClickRepeat = script;
        c.onDrag = script;
        c.onRelease = script;
        c.onHold = script;
        c.onDragStart = script;
        c.onDragRelease = script;
        c.onScroll = script;
        c.onVarcTransmit = script;
        c.onVarcStrTransmit = new Object[]{"last"};
        // Integer.MIN_VALUE and 70000, which is more than 16 bits, check that trigger ids keep
        // their full int width.
        c.varpTriggers = new int[]{1, Integer.MIN_VALUE};
        c.inventoryTriggers = new int[]{93};
        c.statTriggers = new int[]{0};
        c.varcTriggers = new int[]{70000};
        c.varcstrTriggers = new int[]{-1};
        return c;
    }

    /**
     * Compares every non-static field declared on ComponentDefinition with Objects.deepEquals, so
     * arrays compare by content. A ComponentSettings is compared by its packed settings int rather
     * than as an object.
     */
    private static void assertSameFields(ComponentDefinition expected, ComponentDefinition actual) throws Exception {
        for (Field f : ComponentDefinition.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()))
                continue;
            Object e = f.get(expected);
            Object a = f.get(actual);
            if (e instanceof ComponentSettings) {
                e = ((ComponentSettings) e).settings;
                a = ((ComponentSettings) a).settings;
            }
            assertTrue(Objects.deepEquals(e, a), "type " + expected.type + ", " + f.getName());
        }
    }

    @Test
    void everyFieldGroupSurvivesEncodeThenDecode() throws Exception {
        ComponentDefinition layer = common(ComponentType.LAYER);
        layer.scrollWidth = 600;
        layer.scrollHeight = 500;
        layer.noClickThrough = true;
        ComponentDefinition sprite = common(ComponentType.SPRITE);
        sprite.spriteId = 100000;
        sprite.angle2d = 1024;
        sprite.spriteTiling = true;
        sprite.hasAlpha = true;
        sprite.transparency = 200;
        sprite.borderThickness = 2;
        sprite.shadowColor = 0x333333;
        sprite.vFlip = true;
        sprite.hFlip = true;
        ComponentDefinition model = common(ComponentType.MODEL);
        model.modelType = 1;
        model.modelId = 70000;
        model.modelOriginX = -4;
        model.modelOriginY = 9;
        model.modelXAngle = 128;
        model.modelYAngle = 2047;
        model.modelZAngle = 1;
        model.modelZoom = 900;
        model.modelAnimId = -1;
        model.modelOrtho = true;
        model.modelObjWidth = 32;
        model.modelObjHeight = 33;
        model.unknownModelProp3 = -3;
        model.unknownModelProp4 = 4;
        model.unknownModelProp5 = true;
        ComponentDefinition text = common(ComponentType.TEXT);
        text.fontId = 495;
        text.text = "<col=ff0000>Hello<br>world";
        text.textLineHeight = 12;
        text.textHorizontalAli = 1;
        text.textVerticalAli = 2;
        text.shadow = true;
        text.color = 0xCC00;
        ComponentDefinition figure = common(ComponentType.FIGURE);
        figure.color = 0xff00ff;
        figure.filled = true;
        figure.transparency = 128;
        ComponentDefinition line = common(ComponentType.LINE);
        line.baseHeight = -30;
        line.lineWidth = 3;
        line.color = 0xffffff;
        line.unknownProp_8 = true;

        // Each component is decoded at the same ids common() gave it, so componentHash and
        // parentId can match exactly.
        for (ComponentDefinition c : new ComponentDefinition[]{layer, sprite, model, text, figure, line})
            assertSameFields(c, decode(c.encode(true), 4, 12));
    }

    @Test
    void newComponentStartsWith0xFFAndItsParentIsReadInItsInterface() {
        // A default component encodes with 0xFF as its first byte, and its parent decodes as -1.
        ComponentDefinition root = new ComponentDefinition();
        byte[] data = root.encodeIf3();
        assertEquals(0xFF, data[0] & 0xFF);
        assertEquals(-1, decode(data, 0, 12).parentId);

        ComponentDefinition child = new ComponentDefinition();
        // The interface half (3) is not kept: decoding at component 8 of interface 12 gives the
        // parent 12 << 16 | 7 and the hash 12 << 16 | 8.
        child.parentId = 3 << 16 | 7;
        ComponentDefinition read = decode(child.encodeIf3(), 8, 12);
        assertEquals(12 << 16 | 7, read.parentId);
        assertEquals(12 << 16 | 8, read.componentHash);
    }

    @Test
    void getInterfaceReadsEveryFileAndGrowsItsTable() throws Exception {
        // An empty store is created in the temporary directory and Cache reads from it. Index 3
        // holds interface files, one archive per interface and one file per component, as
        // Copy.save also writes them.
        Store.create(dir.toString(), 3).close();
        Cache.init(dir.toString());
        // With one slot, interface 5 is out of range, so getInterface has to grow the table.
        ComponentDefinition.componentDefinition = new ComponentDefinition[1][];
        ComponentDefinition sprite = new ComponentDefinition();
        sprite.type = ComponentType.SPRITE;
        // Only files 0 and 2 are written, which leaves a gap at component 1.
        Cache.getStore().getIndexes()[3].putFile(5, 0, sprite.encodeIf3());
        Cache.getStore().getIndexes()[3].putFile(5, 2, sprite.encodeIf3());

        ComponentDefinition[] components = ComponentDefinition.getInterface(5);
        // The array runs to the highest file id plus one, which is 3, and the gap stays null.
        assertEquals(3, components.length);
        assertNull(components[1]);
        assertEquals(5 << 16 | 2, components[2].componentHash);
        // The table grows to 6 slots, just enough for index 5.
        assertEquals(6, ComponentDefinition.componentDefinition.length);
        // A second call returns the same cached array instance instead of reading the interface
        // again.
        assertSame(components, ComponentDefinition.getInterface(5));
    }
}
