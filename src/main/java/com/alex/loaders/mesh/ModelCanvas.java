/*
 * Acts as a single-consumer AWT ImageProducer behind a fixed-size image built on an int pixel
 * buffer. The constructor points the static fields of Rasterizer and ModelData at this canvas's
 * size and buffer, so drawing code writes straight into pixels. updatePreview then pushes the
 * buffer to the registered consumer and draws the image. updateModel sets a model's view point
 * from a component's angles and zoom and centres Rasterizer's screen position. These statics are
 * shared, so the most recently constructed canvas is the drawing target.
 */
package com.alex.loaders.mesh;

import com.alex.loaders.interfaces.ComponentDefinition;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

public final class ModelCanvas implements ImageObserver, ImageProducer {

    /**
     * prepareImage asks the new image to start production, and that is how the consumer that
     * flushPixels writes to gets registered.
     */
    public ModelCanvas(int width, int height, Component component) {
        this.width = width;
        this.height = height;
        Rasterizer.setLighting(0.8);
        Rasterizer.setDimensions(width, height);
        // The screen reference is saved here so that updateModel can reassign it after resetState.
        screen = Rasterizer.screen;
        pixels = new int[width * height];
        image = component.createImage(this);
        component.prepareImage(image, this);
        initPanel();
    }

    public void updateModel(MeshModel model, ComponentDefinition comp) {
        if (model == null || comp == null)
            return;
        Rasterizer.resetState();
        Rasterizer.screen = screen;

        int centerX = width / 2;
        int centerY = height / 2;

        // Ortho components put their three angles in the second to fourth arguments and return
        // early, with the same centring.
        if (comp.isModelOrtho()) {
            model.setViewPoint(0, comp.getModelXAngle(), comp.getModelYAngle(), comp.getModelZAngle(),
                    0, 0, comp.getModelZoom());
            Rasterizer.screenPosX = centerX;
            Rasterizer.screenPosY = centerY;
            return;
        }

        // Only a type-1 component with a non-negative model id uses its own X, Y and Z angles. For
        // example, type 1 with id 5 uses the angles, while type 1 with id -1 gets the fixed view
        // point (0, 1, 0) and only the zoom.
        boolean hasType1Id = comp.getModelType() == 1 && comp.getModelId() >= 0;
        if (!hasType1Id) {
            model.setViewPoint(0, 1, 0, 0, 0, 0, comp.getModelZoom());
        } else {
            model.setViewPoint(comp.getModelXAngle(), comp.getModelYAngle(), comp.getModelZAngle(),
                    0, 0, 0, comp.getModelZoom());
        }
        Rasterizer.screenPosX = centerX;
        Rasterizer.screenPosY = centerY;
    }

    public void updatePreview(int x, int y, Graphics g) {
        flushPixels();
        g.drawImage(image, x, y, this);
    }

    public void clear() {
        for (int i = 0; i < pixels.length; ++i)
            pixels[i] = 0;
    }

    /**
     * Any pixel with nonzero RGB bits gets full alpha, in place, so 0x00102030 becomes 0xFF102030.
     * A cleared pixel (0) stays transparent under the colour model's alpha mask.
     */
    private synchronized void flushPixels() {
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 0x00FFFFFF) != 0)
                pixels[i] |= 0xFF000000;
        }
        consumer.setPixels(0, 0, width, height, colorModel, pixels, 0, width);
        // This frame is finished, but more may follow.
        consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
    }

    /**
     * Only one consumer is kept, and a new one replaces the old. It learns the size, the ARGB
     * colour model and the top-down, left-right order before any pixels arrive.
     */
    @Override
    public synchronized void addConsumer(ImageConsumer ic) {
        consumer = ic;
        ic.setDimensions(width, height);
        ic.setProperties(null);
        ic.setColorModel(colorModel);
        ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT);
    }

    @Override
    public synchronized boolean isConsumer(ImageConsumer ic) {
        return consumer == ic;
    }

    @Override
    public synchronized void removeConsumer(ImageConsumer ic) {
        if (consumer == ic)
            consumer = null;
    }

    @Override
    public void startProduction(ImageConsumer ic) {
        addConsumer(ic);
    }

    /**
     * Ignored; pixels are only sent from flushPixels.
     */
    @Override
    public void requestTopDownLeftRightResend(ImageConsumer ic) {

    }

    @Override
    public boolean imageUpdate(Image image, int infoFlags, int x, int y, int width, int height) {
        return true;
    }

    private void initPanel() {
        ModelData.pixels = pixels;
        ModelData.width = width;
        ModelData.height = height;
        ModelData.clipWidth = width;
        ModelData.clipHeight = height;
        ModelData.maxX = width - 1;
    }

    private final int width;

    private final int height;

    private final int[] pixels;

    private final int[] screen;

    private final Image image;

    /**
     * 32-bit ARGB with alpha in the top byte, which matches the bit that flushPixels sets.
     */
    private final ColorModel colorModel = new DirectColorModel(32, 0xFF0000,
            0xFF00, 0xFF, 0xFF000000);

    private ImageConsumer consumer;
}
