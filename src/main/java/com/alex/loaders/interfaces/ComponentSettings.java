package com.alex.loaders.interfaces;

/**
 * A component's settings word and readers for its bits. The bits are the ones the property
 * panel writes: 0 right click, 11 to 16 the targets a component can be used on, 18 to 20 the
 * interface event depth, 21, 22 can be used on, 23 unlocked slots, 28 to 30 and 31.
 */
public class ComponentSettings {

    public int settings;

    public ComponentSettings(int settings) {
        this.settings = settings;
    }

    private boolean bit(int bit) {
        return (settings >> bit & 1) != 0;
    }

    public boolean rightClickAllowed() {
        return bit(0);
    }

    public boolean canUseOnGroundItems() {
        return bit(11);
    }

    public boolean canUseOnNpcs() {
        return bit(12);
    }

    public boolean canUseOnObjects() {
        return bit(13);
    }

    public boolean canUseOnOtherPlayers() {
        return bit(14);
    }

    public boolean canUseOnSelf() {
        return bit(15);
    }

    public boolean canUseOnInterfaceComponent() {
        return bit(16);
    }

    /** Bits 18 to 20, 0 to 7. */
    public int interfaceEventDepth() {
        return settings >> 18 & 7;
    }

    public boolean unknownBit21() {
        return bit(21);
    }

    public boolean canBeUsedOn() {
        return bit(22);
    }

    public boolean hasUnlockedSlots() {
        return bit(23);
    }

    /** Bits 28 to 30, 0 to 7. */
    public int unknownBits28to30() {
        return settings >> 28 & 7;
    }

    public boolean unknownBit31() {
        return bit(31);
    }
}
