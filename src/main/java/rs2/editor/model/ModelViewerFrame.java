/*
 * Swing window for browsing, previewing, importing and exporting the archives of store index 7.
 * The constructor stores the store in a static field and scans index 7 for existing archive ids
 * into an unfiltered list and the displayed list model. It then builds an id list, a search field,
 * Import and Export buttons and a ModelPanel. Selecting an id starts the panel's render thread and
 * MeshModel.load on first use, then passes that id's file bytes to the panel. Import appends each
 * chosen file as a new archive and rescans; Export writes file 0 of each selected id to the dump
 * folder as id.dat.
 */
package rs2.editor.model;

import com.alex.loaders.mesh.MeshModel;
import com.alex.loaders.mesh.ModelCache;
import com.alex.store.Index;
import com.alex.store.Store;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

import rs2.editor.properties.PropertyValues;
import rs2.editor.ui.utils.PlaceholderTextField;

public class ModelViewerFrame extends JFrame {

    /**
     * Static, so every frame shares the store passed to the latest constructor, and all listeners
     * read it when their events fire.
     */
    public static Store cache;

    private JTextField txtModel;

    private final DefaultListModel<Integer> listModel = new DefaultListModel<>();
    /**
     * Replaced in createCachePanel. Only the replacement is displayed and listened to, but both
     * share listModel.
     */
    private JList<Integer> modelList = new JList<>(listModel);


    private ModelPanel appPanel;
    private Thread modelViewThread;

    /**
     * Unfiltered ids. The search field rebuilds listModel from this list.
     */
    private final List<Integer> allModelIds = new ArrayList<>();

    public ModelViewerFrame(Store store) throws IOException {
        cache = store;

        setTitle("Media manager");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(800, 600);
        setLocationRelativeTo(null);
        setLayout(new BorderLayout(10, 10));

        loadCache(store);

        JPanel cachePanel = createCachePanel();
        add(cachePanel, BorderLayout.CENTER);
    }

    /**
     * Rebuilds both lists from scratch, so a rescan also drops any search filter, and a missing
     * index 7 leaves both lists empty. Ids 0 to getLastArchiveId inclusive are kept only when
     * archiveExists reports them, so gaps are skipped: with archives 0, 1 and 3 and a last id of
     * 3, the list is 0, 1, 3.
     */
    private void loadCache(Store store) {
        listModel.clear();
        allModelIds.clear();

        Index index7 = store.getIndexes()[7];
        if (index7 == null) {
            return;
        }

        int lastId = index7.getLastArchiveId();
        for (int id = 0; id <= lastId; id++) {
            if (index7.archiveExists(id)) {
                allModelIds.add(id);
                listModel.addElement(id);
            }
        }
    }

    private JPanel createCachePanel() {
        JPanel mainPanel = new JPanel(new BorderLayout(1, 1));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        controlPanel.setPreferredSize(new Dimension(200, 0));
        mainPanel.add(controlPanel, BorderLayout.WEST);


        modelList = new JList<>(listModel);
        JScrollPane scrollPaneModel = new JScrollPane(modelList);
        scrollPaneModel.setPreferredSize(new Dimension(200, 400));
        controlPanel.add(scrollPaneModel);

        txtModel = new PlaceholderTextField("Search by id...");
        txtModel.setPreferredSize(new Dimension(200, 25));
        txtModel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
        txtModel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Runs on every key release and matches the decimal id as a substring, so "12"
                // keeps 12, 112 and 1203, and an empty field restores every id.
                String filter = txtModel.getText().trim().toLowerCase();
                listModel.clear();
                for (Integer id : allModelIds) {
                    if (String.valueOf(id).toLowerCase().contains(filter)) {
                        listModel.addElement(id);
                    }
                }
            }
        });
        controlPanel.add(txtModel);

        JPanel buttonPanel = createButtonPanel();
        controlPanel.add(buttonPanel);

        appPanel = new ModelPanel();
        JScrollPane modelScrollPane = new JScrollPane(appPanel);
        modelScrollPane.setPreferredSize(new Dimension(350, 400));
        mainPanel.add(modelScrollPane, BorderLayout.CENTER);

        modelList.addListSelectionListener(e -> {
            // Skips intermediate events while the selection is still changing, so the code below
            // runs once per settled selection.
            if (!e.getValueIsAdjusting()) {
                Integer selectedId = modelList.getSelectedValue();

                // Null when the selection is cleared, for example when the search filter empties
                // listModel.
                if (selectedId == null)
                    return;

                // The loaded flag makes the thread start and MeshModel.load happen only once. It
                // is set before the thread starts, so later selections skip this block.
                if (!appPanel.getLoaded()) {
                    appPanel.setLoaded(true);

                    modelViewThread = new Thread(appPanel);
                    modelViewThread.start();

                    MeshModel.load();
                }

                // The returned model is only null-checked. The panel is fed the selected id's own
                // bytes: a model ModelCache already holds is not decoded again, so the decoder's
                // last read bytes may be another model's.
                MeshModel model = ModelCache.getModel(selectedId);
                byte[] data = cache.getIndexes()[7].getFile(selectedId, 0);
                if (model != null && data != null) {
                    appPanel.loadModelFromBytes(data);
                }
            }
        });

        return mainPanel;
    }

    @NotNull
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        JButton importButton = new JButton("Import");
        importButton.setPreferredSize(new Dimension(200, 25));
        importButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
        importButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setMultiSelectionEnabled(true);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Directories are read one level deep. Each entry that getBytesFromFile cannot
                // read is printed and skipped, so the rest still import, and each readable file
                // becomes its own new archive.
                for (File file : chooser.getSelectedFiles()) {
                    if (file.isDirectory()) {
                        File[] filesInDir = file.listFiles();
                        if (filesInDir != null) {
                            for (File f : filesInDir) {
                                try {
                                    byte[] data = getBytesFromFile(f);
                                    packCustomModel(cache, data);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else {
                        try {
                            byte[] data = getBytesFromFile(file);
                            packCustomModel(cache, data);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                JOptionPane.showMessageDialog(this, "Import completed!");
                // Rescan so that the newly appended ids show up in the list.
                loadCache(cache);
            }
        });

        JButton exportButton = new JButton("Export");
        exportButton.setPreferredSize(new Dimension(200, 25));
        exportButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
        exportButton.addActionListener(e -> {
            // These indices point into the currently filtered listModel, so each one is mapped
            // back to its id through the list's model.
            int[] selectedIndices = modelList.getSelectedIndices();
            if (selectedIndices.length == 0) {
                JOptionPane.showMessageDialog(this, "No IDs selected to export!", "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }

            String dumpPath = PropertyValues.getDumpPath();
            File folder = new File(dumpPath);
            // If the folder cannot be created, each FileOutputStream fails and its IOException is
            // printed per id.
            if (!folder.exists())
                folder.mkdirs();

            for (int idx : selectedIndices) {
                Integer id = modelList.getModel().getElementAt(idx);
                // An existing file with the same name is overwritten.
                File out = new File(folder, id + ".dat");
                try {
                    byte[] data = cache.getIndexes()[7].getFile(id, 0);
                    // Ids whose file 0 is absent are skipped without a message.
                    if (data != null) {
                        try (FileOutputStream fos = new FileOutputStream(out)) {
                            fos.write(data);
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            JOptionPane.showMessageDialog(this, "Exported to:\n" + folder.getAbsolutePath());
        });

        buttonPanel.add(importButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(exportButton);

        return buttonPanel;
    }

    /**
     * Appends at one past the current last archive id, so a last id of 4500 gives 4501. Returns
     * that id, or -1 when putFile reports failure; the import handler ignores the result.
     */
    private int packCustomModel(Store cache, byte[] data) {
        int archiveId = cache.getIndexes()[7].getLastArchiveId() + 1;
        if (cache.getIndexes()[7].putFile(archiveId, 0, data)) {
            return archiveId;
        } else {
            System.out.println("Failed packing model " + archiveId);
            return -1;
        }
    }

    /**
     * Packs at a caller-chosen id instead of appending, and returns that id or -1 on failure.
     */
    private int packCustomModel(Store cache, byte[] data, int modelId) {
        if (cache.getIndexes()[7].putFile(modelId, 0, data)) {
            return modelId;
        } else {
            System.out.println("Failed packing model " + modelId);
            return -1;
        }
    }

    /**
     * Reads a whole file into an array sized from File.length and rejects files over
     * Integer.MAX_VALUE bytes. The stream is closed in finally on every path.
     */
    private byte[] getBytesFromFile(File file) throws IOException {
        long length = file.length();
        if (length > Integer.MAX_VALUE)
            throw new IOException("File too large: " + file.getName());
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) length];
            int offset = 0, numRead;
            // read may return fewer bytes than asked for, so this loops until the array is full or
            // read returns -1 at end of stream. Stopping early throws below rather than returning
            // a partly filled array.
            while (offset < bytes.length && (numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0)
                offset += numRead;
            if (offset < bytes.length)
                throw new IOException("Could not completely read file " + file.getName());
            return bytes;
        } finally {
            fis.close();
        }
    }

}
