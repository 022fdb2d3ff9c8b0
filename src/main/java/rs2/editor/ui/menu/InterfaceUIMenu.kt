/*
 * Builds the editor's menu bar from twelve menus, each filled with items built by
 * InterfaceUIMenuItems and then added to the bar. The order of add calls sets both the order of
 * items within each menu and the left-to-right order of menus on the bar. The View, Animate and
 * Window menus are added and then disabled, so they show on the bar but cannot be opened.
 */
package rs2.editor.ui.menu

import javax.swing.JMenu
import javax.swing.JMenuBar

class InterfaceUIMenu : JMenuBar() {
    /**
     * Each menu is held as a field so init can fill it; the string is the label shown on the bar.
     */
    private val fileMenu = JMenu("File")
    private val editMenu = JMenu("Edit")
    private val viewMenu = JMenu("View")
    private val addMenu = JMenu("Add")
    private val templateMenu = JMenu("Templates")
    private val controlsMenu = JMenu("Controls")
    private val animateMenu = JMenu("Animate")
    private val mediaMenu = JMenu("Media")
    private val versionControlMenu = JMenu("Version Control")
    private val toolsMenu = JMenu("Tools")
    private val windowMenu = JMenu("Window")
    private val helpMenu = JMenu("Help")
    
    /**
     * Every menu is filled before it is added, so it appears on the bar with all its items.
     */
    init {
        // File Menu
        fileMenu.add(InterfaceUIMenuItems.newArchiveItem())
        fileMenu.add(InterfaceUIMenuItems.openArchiveItem())
        fileMenu.add(InterfaceUIMenuItems.exportArchiveItem())
        fileMenu.add(InterfaceUIMenuItems.saveArchiveItem())
        add(fileMenu)
        
        // Edit Menu
        editMenu.add(InterfaceUIMenuItems.undoItem())
        editMenu.add(InterfaceUIMenuItems.redoItem())
        editMenu.add(InterfaceUIMenuItems.copyItem())
        add(editMenu)
        
        // View Menu
        viewMenu.add(InterfaceUIMenuItems.zoomInItem())
        viewMenu.add(InterfaceUIMenuItems.zoomOutItem())
        viewMenu.add(InterfaceUIMenuItems.resetViewItem())
        add(viewMenu)
        // Disabling after adding keeps View visible but greyed out, so its zoom and reset items
        // cannot be reached.
        viewMenu.isEnabled = false
        
        // Add Menu (for adding interface components)
        addMenu.add(InterfaceUIMenuItems.addLayerItem())
        addMenu.add(InterfaceUIMenuItems.addFigureItem())
        addMenu.add(InterfaceUIMenuItems.addModelItem())
        addMenu.add(InterfaceUIMenuItems.addSpriteItem())
        addMenu.add(InterfaceUIMenuItems.addTextItem())
        addMenu.add(InterfaceUIMenuItems.addLineItem())
        add(addMenu)
        
        // Template Menu
        templateMenu.add(InterfaceUIMenuItems.template1Item())
        templateMenu.add(InterfaceUIMenuItems.template2Item())
        add(templateMenu)
        
        // Controls Menu
        controlsMenu.add(InterfaceUIMenuItems.toggleMouseMenuItem())
        // Controls holds only the mouse toggle item.
        add(controlsMenu)
        
        // Animate Menu
        animateMenu.add(InterfaceUIMenuItems.playAnimationItem())
        animateMenu.add(InterfaceUIMenuItems.stopAnimationItem())
        add(animateMenu)
        // Animate stays greyed out, so play and stop cannot be chosen.
        animateMenu.isEnabled = false
        
        // Media Menu
        mediaMenu.add(InterfaceUIMenuItems.viewMediaItem())
        mediaMenu.add(InterfaceUIMenuItems.viewSpriteItem())
        add(mediaMenu)
        
        // Version Control Menu
        versionControlMenu.add(InterfaceUIMenuItems.checkVersion())
        // Version Control holds a single item from checkVersion.
        add(versionControlMenu)
        
        // Tools Menu
        toolsMenu.add(InterfaceUIMenuItems.tool1Item())
        toolsMenu.add(InterfaceUIMenuItems.tool2Item())
        add(toolsMenu)
        
        // Window Menu
        windowMenu.add(InterfaceUIMenuItems.minimizeItem())
        windowMenu.add(InterfaceUIMenuItems.maximizeItem())
        add(windowMenu)
        // Window is disabled too, so minimize and maximize cannot be reached from the bar.
        windowMenu.isEnabled = false
        
        // Help Menu
        helpMenu.add(InterfaceUIMenuItems.documentationItem())
        helpMenu.add(InterfaceUIMenuItems.aboutItem())
        // Help is added last, so it sits at the right end of the bar.
        add(helpMenu)
    }
}
