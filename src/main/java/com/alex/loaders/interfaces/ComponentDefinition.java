package com.alex.loaders.interfaces;

import com.alex.Cache;
import com.alex.io.InputStream;
import com.alex.io.OutputStream;
import com.alex.store.Index;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * One component of an interface: file {@code componentId} of archive {@code interfaceId} in index 3.
 * <p>
 * The bytes follow the IF3 layout. Its first byte is the version, 0xFF for -1, the version of a
 * new component; the rest is one layout whatever the version says:
 * <pre>
 * version, type (0x80 set: a name string follows), contentType, x, y, width, height (signed for
 * lines), the width, height, horizontal and vertical position modes (the last two are the fields
 * yMode and xMode, as the drawing code reads them), the parent's component id (0xFFFF: none),
 * hidden,
 * then by type: layer: scroll width, scroll height, no click through;
 * sprite: sprite id (int), angle, flags (1 tiling, 2 alpha), transparency, border, shadow colour,
 * vertical flip, horizontal flip;
 * model: model id, origin x and y, x, y and z angle, zoom, animation, orthographic, two shorts and
 * a flag, object width when widthMode is not 0, object height when heightMode is not 0;
 * text: font id, text, line height, horizontal and vertical alignment, shadow, colour;
 * figure: colour, filled, transparency; line: width, colour, flag;
 * then the settings word (4 bytes: bits 1 to 10 are the ten option slots), the option keys ended
 * by a 0 byte, the option base, a byte of cursor and option counts, the options, the cursors, the
 * drag dead zone and dead time, the drag render flag, the option circumfix, then, when the word
 * allows use on a target, the mask and the target over and leave cursors; then 20 scripts (count,
 * then per item 0 and an int or 1 and a string) and 5 trigger lists (count, ints).
 * </pre>
 */
public class ComponentDefinition {

    /** Components by interface, then by component id; filled as interfaces are read. */
    public static ComponentDefinition[][] componentDefinition;

    private static final int SCRIPT_COUNT = 20;

    // Identity
    public int interfaceId = -1;
    public int componentId = -1;
    public int componentHash = -1;
    public int parentId = -1;
    public int version = -1;
    public int type;
    public String name;
    public int contentType;
    public boolean hidden;
    /** Whether a script or trigger list was read; encode(false) writes none. */
    public boolean hasScripts;

    // Layout; position and size are worked out by the drawing code and not stored
    public int baseX;
    public int baseY;
    public int baseWidth;
    public int baseHeight;
    public byte widthMode;
    public byte heightMode;
    public byte xMode;
    public byte yMode;
    public int positionX;
    public int positionY;
    public int width;
    public int height;

    // Layer
    public int scrollWidth;
    public int scrollHeight;
    public boolean noClickThrough;

    // Sprite
    public int spriteId = -1;
    public int angle2d;
    public boolean spriteTiling;
    public boolean hasAlpha;
    public int transparency;
    public int borderThickness;
    public int shadowColor;
    public boolean vFlip;
    public boolean hFlip;

    // Model
    public int modelType;
    public int modelId = -1;
    public int modelOriginX;
    public int modelOriginY;
    public int modelXAngle;
    public int modelYAngle;
    public int modelZAngle;
    public int modelZoom = 100;
    public int modelAnimId = -1;
    public boolean modelOrtho;
    public int modelObjWidth;
    public int modelObjHeight;
    public int unknownModelProp3;
    public int unknownModelProp4;
    public boolean unknownModelProp5;

    // Text, figure and line
    public int fontId = -1;
    public String text = "";
    public int textLineHeight;
    public int textHorizontalAli;
    public int textVerticalAli;
    public boolean shadow;
    public int color;
    public boolean filled;
    public int lineWidth;
    public boolean unknownProp_8;

    // Options
    public ComponentSettings settings = new ComponentSettings(0);
    /** Bit i is option slot i + 1. */
    public int optionMask;
    public String optionBase = "";
    public String optionCircumfix = "";
    public String[] rightClickOptions;
    /** Per option: its key (-1 for none), repeat count and modifier. */
    public int[] opId;
    public byte[] repeatCount;
    public byte[] modifier;
    /** Per option its cursor, -1 for none. */
    public int[] opCursors;
    public int dragDeadzone;
    public int dragDeadtime;
    public boolean dragRenderBehavior;
    public int mask = -1;
    public int targetOverCursor = -1;
    public int targetLeaveCursor = -1;

    // Scripts: a script id followed by its arguments, Integer and String items
    public Object[] onLoadScript;
    public Object[] onMouseHoverScript;
    public Object[] onMouseLeaveScript;
    public Object[] onUseWith;
    public Object[] onUse;
    public Object[] onVarpTransmit;
    public Object[] onInvTransmit;
    public Object[] onStatTransmit;
    public Object[] onTimer;
    public Object[] onOptionClick;
    public Object[] onMouseRepeat;
    public Object[] onClickRepeat;
    public Object[] onDrag;
    public Object[] onRelease;
    public Object[] onHold;
    public Object[] onDragStart;
    public Object[] onDragRelease;
    public Object[] onScroll;
    public Object[] onVarcTransmit;
    public Object[] onVarcStrTransmit;

    // Triggers
    public int[] varpTriggers;
    public int[] inventoryTriggers;
    public int[] statTriggers;
    public int[] varcTriggers;
    public int[] varcstrTriggers;

    /** A root component with no interface or id yet. */
    public ComponentDefinition() {
    }

    private static Index index() {
        return Cache.getStore().getIndexes()[3];
    }

    /** The number of interfaces: index 3's last archive id + 1. */
    public static int getInterfaceDefinitionsSize() {
        return index().getLastArchiveId() + 1;
    }

    /** The number of component slots of an interface: its last file id + 1, 0 when absent. */
    public static int getInterfaceDefinitionsComponentsSize(int interfaceId) {
        return index().getLastFileId(interfaceId) + 1;
    }

    public static ComponentDefinition[] getInterface(int id) {
        return getInterface(id, false);
    }

    /**
     * The components of an interface, by component id with null for a missing file; read from the
     * store on first use or when {@code reload} is set, then kept in {@link #componentDefinition}.
     * Null when the interface does not exist.
     */
    public static ComponentDefinition[] getInterface(int id, boolean reload) {
        if (componentDefinition == null)
            componentDefinition = new ComponentDefinition[getInterfaceDefinitionsSize()][];
        if (id >= componentDefinition.length)
            componentDefinition = Arrays.copyOf(componentDefinition, id + 1);
        if (!reload && componentDefinition[id] != null)
            return componentDefinition[id];
        int size = getInterfaceDefinitionsComponentsSize(id);
        if (size == 0)
            return componentDefinition[id] = null;
        ComponentDefinition[] components = new ComponentDefinition[size];
        for (int i = 0; i < size; i++) {
            byte[] data = index().getFile(id, i);
            if (data == null)
                continue;
            components[i] = new ComponentDefinition();
            components[i].decodeIf3(new InputStream(data), i, id);
        }
        return componentDefinition[id] = components;
    }

    /** A component of an interface, or null when it does not exist. */
    public static ComponentDefinition getInterfaceComponent(int interfaceId, int componentId) {
        ComponentDefinition[] components = getInterface(interfaceId);
        if (components == null || componentId < 0 || componentId >= components.length)
            return null;
        return components[componentId];
    }

    /** A copy of every field, sharing no array or settings object with the original. */
    public static ComponentDefinition copy(ComponentDefinition c) {
        ComponentDefinition copy = new ComponentDefinition();
        try {
            for (Field field : ComponentDefinition.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                Object value = field.get(c);
                if (value instanceof Object[])
                    value = ((Object[]) value).clone();
                else if (value instanceof int[])
                    value = ((int[]) value).clone();
                else if (value instanceof byte[])
                    value = ((byte[]) value).clone();
                else if (value instanceof ComponentSettings)
                    value = new ComponentSettings(((ComponentSettings) value).settings);
                field.set(copy, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    public Object[] getOnLoadScript() {
        return onLoadScript;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public boolean isModelOrtho() {
        return modelOrtho;
    }

    public int getModelXAngle() {
        return modelXAngle;
    }

    public int getModelYAngle() {
        return modelYAngle;
    }

    public int getModelZAngle() {
        return modelZAngle;
    }

    public int getModelZoom() {
        return modelZoom;
    }

    public int getModelType() {
        return modelType;
    }

    public int getModelId() {
        return modelId;
    }

    private Object[][] scripts() {
        return new Object[][]{onLoadScript, onMouseHoverScript, onMouseLeaveScript, onUseWith, onUse,
                onVarpTransmit, onInvTransmit, onStatTransmit, onTimer, onOptionClick, onMouseRepeat,
                onClickRepeat, onDrag, onRelease, onHold, onDragStart, onDragRelease, onScroll,
                onVarcTransmit, onVarcStrTransmit};
    }

    private int[][] triggers() {
        return new int[][]{varpTriggers, inventoryTriggers, statTriggers, varcTriggers, varcstrTriggers};
    }

    /** Whether the settings word lets the component be used on a target (bits 11 to 17). */
    private static boolean usesTarget(int settingsWord) {
        return (settingsWord >> 11 & 0x7f) != 0;
    }

    /**
     * Reads one component from the stream, which is left after its last byte.
     */
    public void decodeIf3(InputStream stream, int componentId, int interfaceId) {
        this.interfaceId = interfaceId;
        this.componentId = componentId;
        componentHash = interfaceId << 16 | componentId;
        version = stream.readUnsignedByte();
        if (version == 255)
            version = -1;
        type = stream.readUnsignedByte();
        if ((type & 0x80) != 0) {
            type &= 0x7f;
            name = stream.readString();
        }
        contentType = stream.readUnsignedShort();
        baseX = stream.readShort();
        baseY = stream.readShort();
        baseWidth = stream.readUnsignedShort();
        baseHeight = type == ComponentType.LINE ? stream.readShort() : stream.readUnsignedShort();
        widthMode = (byte) stream.readByte();
        heightMode = (byte) stream.readByte();
        yMode = (byte) stream.readByte();
        xMode = (byte) stream.readByte();
        int parent = stream.readUnsignedShort();
        parentId = parent == 0xffff ? -1 : interfaceId << 16 | parent;
        hidden = (stream.readUnsignedByte() & 1) != 0;
        if (type == ComponentType.LAYER) {
            scrollWidth = stream.readUnsignedShort();
            scrollHeight = stream.readUnsignedShort();
            noClickThrough = stream.readUnsignedByte() == 1;
        }
        if (type == ComponentType.SPRITE) {
            spriteId = stream.readInt();
            angle2d = stream.readUnsignedShort();
            int flags = stream.readUnsignedByte();
            spriteTiling = (flags & 1) != 0;
            hasAlpha = (flags & 2) != 0;
            transparency = stream.readUnsignedByte();
            borderThickness = stream.readUnsignedByte();
            shadowColor = stream.readInt();
            vFlip = stream.readUnsignedByte() == 1;
            hFlip = stream.readUnsignedByte() == 1;
        }
        if (type == ComponentType.MODEL) {
            modelType = 1;
            modelId = stream.readBigSmartOrNone();
            modelOriginX = stream.readShort();
            modelOriginY = stream.readShort();
            modelXAngle = stream.readUnsignedShort();
            modelYAngle = stream.readUnsignedShort();
            modelZAngle = stream.readUnsignedShort();
            modelZoom = stream.readUnsignedShort();
            modelAnimId = stream.readBigSmartOrNone();
            modelOrtho = stream.readUnsignedByte() == 1;
            unknownModelProp3 = stream.readShort();
            unknownModelProp4 = stream.readShort();
            unknownModelProp5 = stream.readUnsignedByte() == 1;
            if (widthMode != 0)
                modelObjWidth = stream.readUnsignedShort();
            if (heightMode != 0)
                modelObjHeight = stream.readUnsignedShort();
        }
        if (type == ComponentType.TEXT) {
            fontId = stream.readBigSmartOrNone();
            text = stream.readString();
            textLineHeight = stream.readUnsignedByte();
            textHorizontalAli = stream.readUnsignedByte();
            textVerticalAli = stream.readUnsignedByte();
            shadow = stream.readUnsignedByte() == 1;
            color = stream.readInt();
        }
        if (type == ComponentType.FIGURE) {
            color = stream.readInt();
            filled = stream.readUnsignedByte() == 1;
            transparency = stream.readUnsignedByte();
        }
        if (type == ComponentType.LINE) {
            lineWidth = stream.readUnsignedByte();
            color = stream.readInt();
            unknownProp_8 = stream.readUnsignedByte() == 1;
        }

        int settingsWord = stream.readInt();
        optionMask = settingsWord >> 1 & 0x3ff;
        settings = new ComponentSettings(settingsWord & ~0x7fe);
        decodeKeys(stream);
        optionBase = stream.readString();
        int counts = stream.readUnsignedByte();
        int optionCount = counts & 0xf;
        if (optionCount > 0) {
            rightClickOptions = new String[optionCount];
            for (int i = 0; i < optionCount; i++)
                rightClickOptions[i] = stream.readString();
        }
        int cursorCount = counts >> 4;
        if (cursorCount > 0) {
            int option = stream.readUnsignedByte();
            opCursors = new int[option + 1];
            Arrays.fill(opCursors, -1);
            opCursors[option] = stream.readUnsignedShort();
        }
        if (cursorCount > 1) {
            int option = stream.readUnsignedByte();
            opCursors[option] = stream.readUnsignedShort();
        }
        dragDeadzone = stream.readUnsignedByte();
        dragDeadtime = stream.readUnsignedByte();
        dragRenderBehavior = stream.readUnsignedByte() == 1;
        optionCircumfix = stream.readString();
        if (usesTarget(settingsWord)) {
            mask = readShortOrNone(stream);
            targetOverCursor = readShortOrNone(stream);
            targetLeaveCursor = readShortOrNone(stream);
        }

        Object[][] scripts = new Object[SCRIPT_COUNT][];
        for (int i = 0; i < SCRIPT_COUNT; i++)
            scripts[i] = decodeScript(stream);
        onLoadScript = scripts[0];
        onMouseHoverScript = scripts[1];
        onMouseLeaveScript = scripts[2];
        onUseWith = scripts[3];
        onUse = scripts[4];
        onVarpTransmit = scripts[5];
        onInvTransmit = scripts[6];
        onStatTransmit = scripts[7];
        onTimer = scripts[8];
        onOptionClick = scripts[9];
        onMouseRepeat = scripts[10];
        onClickRepeat = scripts[11];
        onDrag = scripts[12];
        onRelease = scripts[13];
        onHold = scripts[14];
        onDragStart = scripts[15];
        onDragRelease = scripts[16];
        onScroll = scripts[17];
        onVarcTransmit = scripts[18];
        onVarcStrTransmit = scripts[19];
        varpTriggers = decodeTriggers(stream);
        inventoryTriggers = decodeTriggers(stream);
        statTriggers = decodeTriggers(stream);
        varcTriggers = decodeTriggers(stream);
        varcstrTriggers = decodeTriggers(stream);
    }

    /**
     * Option keys: per option a byte holding (option + 1) in its top 4 bits and the key's top 4
     * bits, a byte of the key's low bits (key 0xFFF is none), the repeat count and the modifier;
     * a 0 byte ends them.
     */
    private void decodeKeys(InputStream stream) {
        int[] keys = new int[15];
        byte[] repeats = new byte[15];
        byte[] modifiers = new byte[15];
        int count = 0;
        for (int head = stream.readUnsignedByte(); head != 0; head = stream.readUnsignedByte()) {
            int option = (head >> 4) - 1;
            int key = (head << 8 | stream.readUnsignedByte()) & 0xfff;
            keys[option] = key == 0xfff ? -1 : key;
            repeats[option] = (byte) stream.readByte();
            modifiers[option] = (byte) stream.readByte();
            count = Math.max(count, option + 1);
        }
        if (count > 0) {
            opId = Arrays.copyOf(keys, count);
            repeatCount = Arrays.copyOf(repeats, count);
            modifier = Arrays.copyOf(modifiers, count);
        }
    }

    private static int readShortOrNone(InputStream stream) {
        int value = stream.readUnsignedShort();
        return value == 0xffff ? -1 : value;
    }

    private Object[] decodeScript(InputStream stream) {
        int length = stream.readUnsignedByte();
        if (length == 0)
            return null;
        Object[] script = new Object[length];
        for (int i = 0; i < length; i++)
            script[i] = stream.readUnsignedByte() == 0 ? (Object) stream.readInt() : stream.readString();
        hasScripts = true;
        return script;
    }

    private int[] decodeTriggers(InputStream stream) {
        int length = stream.readUnsignedByte();
        if (length == 0)
            return null;
        int[] triggers = new int[length];
        for (int i = 0; i < length; i++)
            triggers[i] = stream.readInt();
        hasScripts = true;
        return triggers;
    }

    /** The component in the layout {@link #decodeIf3} reads, with its scripts when it has them. */
    public byte[] encodeIf3() {
        return encode(hasScripts);
    }

    /**
     * The component in the layout {@link #decodeIf3} reads.
     *
     * @param hasScripts false writes every script and trigger list as empty.
     */
    public byte[] encode(boolean hasScripts) {
        OutputStream out = new OutputStream();
        out.writeByte(version);
        boolean named = name != null && !name.isEmpty();
        out.writeByte(named ? type | 0x80 : type);
        if (named)
            out.writeString(name);
        out.writeShort(contentType);
        out.writeShort(baseX);
        out.writeShort(baseY);
        out.writeShort(baseWidth);
        out.writeShort(baseHeight);
        out.writeByte(widthMode);
        out.writeByte(heightMode);
        out.writeByte(yMode);
        out.writeByte(xMode);
        out.writeShort(parentId == -1 ? 0xffff : parentId & 0xffff);
        out.writeByte(hidden ? 1 : 0);
        if (type == ComponentType.LAYER) {
            out.writeShort(scrollWidth);
            out.writeShort(scrollHeight);
            out.writeByte(noClickThrough ? 1 : 0);
        }
        if (type == ComponentType.SPRITE) {
            out.writeInt(spriteId);
            out.writeShort(angle2d);
            out.writeByte((spriteTiling ? 1 : 0) | (hasAlpha ? 2 : 0));
            out.writeByte(transparency);
            out.writeByte(borderThickness);
            out.writeInt(shadowColor);
            out.writeByte(vFlip ? 1 : 0);
            out.writeByte(hFlip ? 1 : 0);
        }
        if (type == ComponentType.MODEL) {
            out.writeBigSmartOrNone(modelId);
            out.writeShort(modelOriginX);
            out.writeShort(modelOriginY);
            out.writeShort(modelXAngle);
            out.writeShort(modelYAngle);
            out.writeShort(modelZAngle);
            out.writeShort(modelZoom);
            out.writeBigSmartOrNone(modelAnimId);
            out.writeByte(modelOrtho ? 1 : 0);
            out.writeShort(unknownModelProp3);
            out.writeShort(unknownModelProp4);
            out.writeByte(unknownModelProp5 ? 1 : 0);
            if (widthMode != 0)
                out.writeShort(modelObjWidth);
            if (heightMode != 0)
                out.writeShort(modelObjHeight);
        }
        if (type == ComponentType.TEXT) {
            out.writeBigSmartOrNone(fontId);
            out.writeString(text == null ? "" : text);
            out.writeByte(textLineHeight);
            out.writeByte(textHorizontalAli);
            out.writeByte(textVerticalAli);
            out.writeByte(shadow ? 1 : 0);
            out.writeInt(color);
        }
        if (type == ComponentType.FIGURE) {
            out.writeInt(color);
            out.writeByte(filled ? 1 : 0);
            out.writeByte(transparency);
        }
        if (type == ComponentType.LINE) {
            out.writeByte(lineWidth);
            out.writeInt(color);
            out.writeByte(unknownProp_8 ? 1 : 0);
        }

        int settingsWord = settings.settings & ~0x7fe | (optionMask & 0x3ff) << 1;
        out.writeInt(settingsWord);
        encodeKeys(out);
        out.writeString(optionBase == null ? "" : optionBase);
        int optionCount = rightClickOptions == null ? 0 : Math.min(rightClickOptions.length, 15);
        int[] cursorOptions = cursorOptions();
        out.writeByte(cursorOptions.length << 4 | optionCount);
        for (int i = 0; i < optionCount; i++)
            out.writeString(rightClickOptions[i] == null ? "" : rightClickOptions[i]);
        for (int option : cursorOptions) {
            out.writeByte(option);
            out.writeShort(opCursors[option]);
        }
        out.writeByte(dragDeadzone);
        out.writeByte(dragDeadtime);
        out.writeByte(dragRenderBehavior ? 1 : 0);
        out.writeString(optionCircumfix == null ? "" : optionCircumfix);
        if (usesTarget(settingsWord)) {
            out.writeShort(mask);
            out.writeShort(targetOverCursor);
            out.writeShort(targetLeaveCursor);
        }

        for (Object[] script : scripts())
            encodeScript(out, hasScripts ? script : null);
        for (int[] list : triggers()) {
            int length = hasScripts && list != null ? list.length : 0;
            out.writeByte(length);
            for (int i = 0; i < length; i++)
                out.writeInt(list[i]);
        }
        return out.toByteArray();
    }

    private void encodeKeys(OutputStream out) {
        int count = opId == null ? 0 : Math.min(opId.length, 15);
        for (int i = 0; i < count; i++) {
            int key = opId[i] & 0xfff;
            out.writeByte((i + 1) << 4 | key >> 8);
            out.writeByte(key);
            out.writeByte(repeatCount != null && i < repeatCount.length ? repeatCount[i] : 0);
            out.writeByte(modifier != null && i < modifier.length ? modifier[i] : 0);
        }
        out.writeByte(0);
    }

    /**
     * The options whose cursor is stored, at most two: the last option with a cursor first (its
     * index sizes the array when read back), then the first other one.
     */
    private int[] cursorOptions() {
        if (opCursors == null)
            return new int[0];
        int last = -1;
        for (int i = Math.min(opCursors.length, 256) - 1; i >= 0 && last == -1; i--)
            if (opCursors[i] != -1)
                last = i;
        if (last == -1)
            return new int[0];
        for (int i = 0; i < last; i++)
            if (opCursors[i] != -1)
                return new int[]{last, i};
        return new int[]{last};
    }

    private static void encodeScript(OutputStream out, Object[] script) {
        int length = script == null ? 0 : Math.min(script.length, 255);
        out.writeByte(length);
        for (int i = 0; i < length; i++) {
            Object item = script[i];
            if (item instanceof Number) {
                out.writeByte(0);
                out.writeInt(((Number) item).intValue());
            } else {
                out.writeByte(1);
                out.writeString(item == null ? "" : item.toString());
            }
        }
    }
}
