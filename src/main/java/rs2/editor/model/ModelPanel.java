package rs2.editor.model;

import com.alex.loaders.interfaces.ComponentDefinition;
import com.alex.loaders.mesh.MeshModel;
import com.alex.loaders.mesh.ModelCanvas;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The Model Library's preview: draws the last loaded model through ModelCanvas, as a model
 * component of the panel's size, while run() turns it.
 */
public class ModelPanel extends JPanel implements Runnable {

    private static final int ZOOM = 600;

    private volatile boolean loaded;
    private volatile MeshModel model;
    private final ComponentDefinition view = new ComponentDefinition();

    public ModelPanel() {
        view.modelType = 1;
        view.modelId = 0;
        view.modelXAngle = 128;
        view.modelZoom = ZOOM;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Parsed by ModelCache's rule: only data ending in two 0xFF bytes has a shape. */
    public void loadModelFromBytes(byte[] data) {
        boolean parsed = data.length >= 2 && data[data.length - 1] == -1 && data[data.length - 2] == -1;
        model = parsed ? MeshModel.loadModel(data) : MeshModel.createEmptyModel();
        repaint();
    }

    /** Turns the model until the panel leaves the screen (its frame is closed). */
    @Override
    public void run() {
        while (loaded && isDisplayable()) {
            view.modelYAngle = (view.modelYAngle + 16) & 2047;
            repaint();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        MeshModel m = model;
        if (m == null || getWidth() <= 0 || getHeight() <= 0)
            return;
        ModelCanvas canvas = new ModelCanvas(getWidth(), getHeight(), this);
        canvas.updateModel(m, view);
        canvas.updatePreview(0, 0, g);
    }
}
