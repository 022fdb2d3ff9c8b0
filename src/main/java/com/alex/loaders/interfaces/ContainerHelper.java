/*
 * Classifies a component by the first entry of its on-load script, which is parsed as an integer
 * from its string form.
 */
package com.alex.loaders.interfaces;

public class ContainerHelper {

    public static boolean isScrollBar(ComponentDefinition component) {
        // A first entry whose text is not an integer throws NumberFormatException, and an empty
        // script array throws ArrayIndexOutOfBoundsException.
        return component.getOnLoadScript() != null
                && Integer.parseInt(component.getOnLoadScript()[0].toString()) == 30
                && component.getBaseWidth() < 32;
    }

    public static boolean isButton(ComponentDefinition component) {
        return component.getOnLoadScript() != null
                && Integer.parseInt(component.getOnLoadScript()[0].toString()) == 92;
    }
}
