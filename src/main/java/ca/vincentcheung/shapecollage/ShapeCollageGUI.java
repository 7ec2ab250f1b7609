/*
 * Builds the main window and keeps the logic behind its controls in static methods that take the
 * window as an argument. The constructor lays out three columns: the photo list, the canvas with
 * its brush controls, and the notes with the licence field. It attaches a listener to each control
 * and fills in the texts from the default-locale bundle before packing. Photos are kept as File
 * objects in the list model; the Add Photos dialog wraps a file chooser whose selection
 * addSelectedPhotos copies into that model. setLanguageGerman and setLanguageCzech call setTexts
 * again with another bundle, which also rewrites the file chooser's labels through UIManager.
 */
package ca.vincentcheung.shapecollage;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.AddPhotosActionListener;
import unnamed.BrushChangeListener;
import unnamed.CanvasMousePressListener;
import unnamed.CanvasPanel;
import unnamed.ComponentResizeListener;
import unnamed.GuiRunActionListener;
import unnamed.MenuActionListener;
import unnamed.NoArgActionListener;
import unnamed.SecondaryActionListener;
import unnamed.SelectionChangeListener;
import unnamed.TertiaryActionListener;
import unnamed.ToolbarActionListener;
import unnamed.WindowCloseListener;

/**
 * The main window: a photo list with Add Photos and Remove, a drawing canvas with its brush width
 * and ink controls, notes with a paste toolbar, a licence key field, and the Help and Language
 * menus. Every control is served by a listener in package unnamed that calls a static member here.
 */
public class ShapeCollageGUI extends JFrame {

    /**
     * The texts of the window in each language, beside this class.
     */
    private static final String TEXTS = "ca.vincentcheung.shapecollage.Texts";

    /**
     * Holds the File objects of the photos in the order they were added; the list displays this
     * model and removeSelectedPhotos edits it by index.
     */
    DefaultListModel photos = new DefaultListModel();
    JList photoList = new JList(this.photos);
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JLabel widthLabel = new JLabel();
    /**
     * Brush width from 1 to 50, starting at 10; updateBrush passes its value straight to the
     * canvas as the stroke width.
     */
    JSlider widthSlider = new JSlider(1, 50, 10);
    /**
     * Starts selected, with an empty label until setTexts runs.
     */
    JToggleButton inkButton = new JToggleButton("", true);
    CanvasPanel canvas;
    JButton pasteButton = new JButton();
    /**
     * Notes area of 10 rows by 24 columns; pasteIntoNotes inserts at its caret.
     */
    JTextArea notes = new JTextArea(10, 24);
    JLabel licenseLabel = new JLabel();
    JTextField licenseKey = new JTextField(24);
    JMenu helpMenu = new JMenu();
    JMenuItem pasteLicenseItem = new JMenuItem();
    JMenuItem donateItem = new JMenuItem();
    JMenu languageMenu = new JMenu();
    JMenuItem germanItem = new JMenuItem();
    JMenuItem czechItem = new JMenuItem();
    /**
     * Shown inside addPhotosDialog rather than through its own dialog methods, so no approve call
     * returns the files; addSelectedPhotos reads its selection directly.
     */
    JFileChooser chooser = new JFileChooser();
    /**
     * Owned by this frame and created non-modal, so showAddPhotos returns as soon as the dialog is
     * shown.
     */
    JDialog addPhotosDialog = new JDialog(this);

    public ShapeCollageGUI() {
        super();
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);

        this.photoList.addListSelectionListener(new SelectionChangeListener(this));
        this.photoList.addMouseListener(new CanvasMousePressListener(this));
        this.addButton.addActionListener(new AddPhotosActionListener(this));
        // The list starts empty with nothing selected, so Remove starts disabled, as
        // updateRemoveButton would set it.
        this.removeButton.setEnabled(false);
        this.removeButton.addActionListener(new GuiRunActionListener(this));
        JPanel buttons = new JPanel();
        buttons.add(this.addButton);
        buttons.add(this.removeButton);
        JPanel photoPanel = new JPanel(new BorderLayout());
        photoPanel.add(new JScrollPane(this.photoList));
        photoPanel.add(buttons, BorderLayout.SOUTH);

        // The canvas reads the slider and the toggle in its constructor, so they exist first.
        this.canvas = new CanvasPanel(this, 400, 300);
        this.canvas.addComponentListener(new ComponentResizeListener(this));
        // One listener serves both the slider and the toggle, since updateBrush reads the slider
        // and calls updateColor whichever of them changed.
        BrushChangeListener brush = new BrushChangeListener(this);
        this.widthSlider.addChangeListener(brush);
        this.inkButton.addChangeListener(brush);
        JPanel brushPanel = new JPanel();
        brushPanel.add(this.widthLabel);
        brushPanel.add(this.widthSlider);
        brushPanel.add(this.inkButton);
        JPanel drawPanel = new JPanel(new BorderLayout());
        drawPanel.add(brushPanel, BorderLayout.NORTH);
        drawPanel.add(this.canvas);

        this.pasteButton.addActionListener(new ToolbarActionListener(this));
        JToolBar toolBar = new JToolBar();
        toolBar.add(this.pasteButton);
        JPanel licensePanel = new JPanel();
        licensePanel.add(this.licenseLabel);
        licensePanel.add(this.licenseKey);
        JPanel notesPanel = new JPanel(new BorderLayout());
        notesPanel.add(toolBar, BorderLayout.NORTH);
        notesPanel.add(new JScrollPane(this.notes));
        notesPanel.add(licensePanel, BorderLayout.SOUTH);

        this.pasteLicenseItem.addActionListener(new MenuActionListener(this));
        this.donateItem.addActionListener(new NoArgActionListener(this));
        this.helpMenu.add(this.pasteLicenseItem);
        this.helpMenu.add(this.donateItem);
        this.germanItem.addActionListener(new SecondaryActionListener(this));
        this.czechItem.addActionListener(new TertiaryActionListener(this));
        this.languageMenu.add(this.germanItem);
        this.languageMenu.add(this.czechItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(this.helpMenu);
        menuBar.add(this.languageMenu);
        this.setJMenuBar(menuBar);

        // The Add Photos window: the user selects files and closes it to add them.
        this.chooser.setMultiSelectionEnabled(true);
        // With its approve and cancel buttons hidden, the chooser offers no way to finish except
        // closing the dialog around it.
        this.chooser.setControlButtonsAreShown(false);
        this.addPhotosDialog.add(this.chooser);
        this.addPhotosDialog.addWindowListener(new WindowCloseListener(this));

        // The frame's content pane uses BorderLayout, so drawPanel, added with no constraint,
        // takes the centre and all extra space when the window grows.
        this.add(photoPanel, BorderLayout.WEST);
        this.add(drawPanel);
        this.add(notesPanel, BorderLayout.EAST);
        // Texts are set before pack so preferred sizes are measured with the real labels;
        // getBundle without a locale uses the default locale.
        setTexts(this, ResourceBundle.getBundle(TEXTS));
        this.pack();
    }

    public static void main(String[] args) {
        // Builds and shows the window on the event dispatch thread, where Swing components must be
        // made and touched.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new ShapeCollageGUI().setVisible(true);
            }
        });
    }

    public static JSlider getWidthSlider(ShapeCollageGUI gui) {
        return gui.widthSlider;
    }

    public static JToggleButton getInkButton(ShapeCollageGUI gui) {
        return gui.inkButton;
    }

    public static void updateBrush(ShapeCollageGUI gui) {
        // Reads the slider itself rather than the event, so a change of the ink toggle also
        // reapplies the current width.
        gui.canvas.setStrokeWidth(gui.widthSlider.getValue());
        gui.canvas.updateColor();
    }

    public static void updateRemoveButton(ShapeCollageGUI gui) {
        // Enabled exactly when at least one row is selected.
        gui.removeButton.setEnabled(!gui.photoList.isSelectionEmpty());
    }

    /**
     * A right-button press selects the row under the pointer; other buttons are left to the list.
     */
    public static void selectOnRightClick(ShapeCollageGUI gui, MouseEvent e) {
        // locationToIndex returns the nearest row even for a point below the last one, and -1 only
        // when the list is empty, so the cell-bounds check is what keeps a click in blank space
        // from selecting the last row. The assignment sits inside the condition so the row is
        // looked up only for right-button presses.
        int row;
        if (SwingUtilities.isRightMouseButton(e)
                && (row = gui.photoList.locationToIndex(e.getPoint())) >= 0
                && gui.photoList.getCellBounds(row, row).contains(e.getPoint())) {
            gui.photoList.setSelectedIndex(row);
        }
    }

    public static void showAddPhotos(ShapeCollageGUI gui) {
        // Packs on every call so the dialog takes the chooser's current preferred size, then
        // centres it over the main window.
        gui.addPhotosDialog.pack();
        gui.addPhotosDialog.setLocationRelativeTo(gui);
        gui.addPhotosDialog.setVisible(true);
    }

    /**
     * Appends the files selected in the Add Photos window, then clears its selection; the chooser's
     * UI is made again, as it keeps showing the old selection otherwise.
     */
    public static void addSelectedPhotos(ShapeCollageGUI gui) {
        // The array is empty when nothing is selected, so the loop adds nothing; a file already in
        // the list is added again as a new row.
        File[] files = gui.chooser.getSelectedFiles();
        for (int i = 0; i < files.length; ++i) {
            gui.photos.addElement(files[i]);
        }
        // Clearing the selection keeps the next close of the dialog from adding the same files
        // again.
        gui.chooser.setSelectedFiles(null);
        gui.chooser.updateUI();
    }

    /**
     * Drops the selected photos from the list.
     */
    public static void removeSelectedPhotos(ShapeCollageGUI gui) {
        int[] rows = gui.photoList.getSelectedIndices();
        // getSelectedIndices is ascending, so removal runs from the end: for rows {0, 2}, removing
        // 2 and then 0 leaves both targets valid, while removing 0 first would shift the second
        // target to index 1.
        for (int i = rows.length - 1; i >= 0; --i) {
            gui.photos.remove(rows[i]);
        }
        // The selection is empty now, so this disables Remove.
        updateRemoveButton(gui);
    }

    /**
     * Never shrinks the window; grows it by what the canvas lacks of its preferred size.
     */
    public static void growWindowToFit(ShapeCollageGUI gui) {
        Dimension preferred = gui.canvas.getPreferredSize();
        // Worked: a preferred 400x300 with the canvas at 200x200 gives 200 and 100, so the window
        // grows by 200x100; a canvas larger than preferred gives 0 on that axis rather than a
        // negative value.
        int width = Math.max(preferred.width - gui.canvas.getWidth(), 0);
        int height = Math.max(preferred.height - gui.canvas.getHeight(), 0);
        // When both are 0 the window keeps the size it has.
        if (width > 0 || height > 0) {
            gui.setSize(gui.getWidth() + width, gui.getHeight() + height);
        }
    }

    public static void pasteIntoNotes(ShapeCollageGUI gui) {
        gui.notes.paste();
    }

    public static void pasteLicenseKey(ShapeCollageGUI gui) {
        // Selecting all first makes the paste replace the whole field, where a plain paste would
        // insert at the caret.
        gui.licenseKey.selectAll();
        gui.licenseKey.paste();
    }

    /**
     * The address is the system property donate.url, read at each call.
     */
    public static void openDonatePage() {
        try {
            // The property is read on every call, so it can be changed while the program runs;
            // with it unset, the built-in default address is used.
            Desktop.getDesktop().browse(new URI(System.getProperty("donate.url", "http://localhost:8080/donate")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setLanguageGerman(ShapeCollageGUI gui) {
        // getBundle falls back to the default locale and then to the base bundle when no German
        // bundle exists.
        setTexts(gui, ResourceBundle.getBundle(TEXTS, Locale.GERMAN));
    }

    public static void setLanguageCzech(ShapeCollageGUI gui) {
        // Same as for German, with a locale built from the language code cs.
        setTexts(gui, ResourceBundle.getBundle(TEXTS, new Locale("cs")));
    }

    /**
     * Sets every text of the window and the Add Photos window; keys starting with FileChooser. are
     * the file chooser's own labels, taken in when its UI is made again.
     */
    private static void setTexts(ShapeCollageGUI gui, ResourceBundle texts) {
        // getString throws MissingResourceException for a key absent from the bundle and its
        // parents, which leaves every text after it unchanged.
        gui.setTitle(texts.getString("title"));
        gui.addButton.setText(texts.getString("addPhotos"));
        gui.removeButton.setText(texts.getString("remove"));
        gui.widthLabel.setText(texts.getString("brushWidth"));
        gui.inkButton.setText(texts.getString("ink"));
        gui.pasteButton.setText(texts.getString("paste"));
        gui.licenseLabel.setText(texts.getString("licenseKey"));
        gui.helpMenu.setText(texts.getString("help"));
        gui.pasteLicenseItem.setText(texts.getString("pasteLicenseKey"));
        gui.donateItem.setText(texts.getString("donate"));
        gui.languageMenu.setText(texts.getString("language"));
        gui.germanItem.setText(texts.getString("german"));
        gui.czechItem.setText(texts.getString("czech"));
        gui.addPhotosDialog.setTitle(texts.getString("addPhotosTitle"));
        // getKeys also lists the keys of parent bundles, so a chooser label missing from a
        // translated bundle still comes from the base texts. UIManager.put changes a default
        // shared by the whole look and feel, not just this chooser.
        for (Enumeration keys = texts.getKeys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if (key.startsWith("FileChooser.")) {
                UIManager.put(key, texts.getString(key));
            }
        }
        // Rebuilding the chooser's UI makes it read the labels just put into UIManager.
        gui.chooser.updateUI();
    }
}
