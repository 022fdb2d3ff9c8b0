/*
 * Defines integer codes 0 to 9 for component kinds as constants; the private constructor keeps the
 * class from being instantiated.
 */
package com.alex.loaders.interfaces;

public final class ComponentType {

    private ComponentType() {

    }

    public final static int LAYER = 0;
    public final static int MODEL_LIST = 1;
    public final static int INVENTORY = 2;
    public final static int FIGURE = 3;
    public final static int TEXT = 4;
    public final static int SPRITE = 5;
    public final static int MODEL = 6;
    public final static int INVENTORY_TEXT = 7;
    public final static int TOOLTIP = 8;
    public final static int LINE = 9;
}
