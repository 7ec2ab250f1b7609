/*
 * JUnit 4 tests that open a fresh main window before each test and dispose of it and its Add
 * Photos dialog afterwards, building and closing both on the event dispatch thread with
 * invokeAndWait. Most tests run wholly on that thread. They drive the controls with doClick or
 * with synthetic mouse events sent straight to a component through dispatchEvent. They then check
 * the results in the canvas image or in the window's fields, which are package-private and
 * reachable because the tests share the window's package.
 */
package ca.vincentcheung.shapecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import unnamed.CanvasPanel;

/**
 * Drives the main window through its controls, so the listeners in package unnamed are on every
 * path. Needs an X display.
 */
public class ShapeCollageGUITest {

    private ShapeCollageGUI gui;

    @Before
    public void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            this.gui = new ShapeCollageGUI();
            this.gui.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            this.gui.addPhotosDialog.dispose();
            this.gui.dispose();
        });
    }

    /**
     * Builds a mouse event for one button: a move carries no modifiers, and a drag keeps the
     * button's down mask but reports NOBUTTON as its button, as real drag events do. Every event
     * has click count 1 and no popup trigger, and dispatchEvent delivers it synchronously to the
     * component's listeners.
     */
    private void mouse(Component target, int id, int x, int y, int button) {
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED
                ? 0 : mask, x, y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button));
    }

    private int grey(int x, int y) {
        // Reads band 0 of the canvas image; in these tests a drawn pixel reads 0 and untouched
        // paper reads 255.
        return this.gui.canvas.image.getRaster().getSample(x, y, 0);
    }

    /**
     * The texts of the labels and text fields that the container shows, one a line.
     */
    private static String shown(Container container) {
        String texts = "";
        for (Component c : container.getComponents()) {
            // JLabel and JTextField are themselves Containers, so they are tested first; otherwise
            // their text would be skipped and only their children searched.
            texts += c instanceof JLabel ? ((JLabel) c).getText() + "\n"
                    : c instanceof JTextField ? ((JTextField) c).getText() + "\n"
                    : c instanceof Container ? shown((Container) c) : "";
        }
        return texts;
    }

    @Test
    public void drawsInInkAndErasesWhenToggledOff() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CanvasPanel canvas = this.gui.canvas;
            // With the default width of 10, a press at (20,20) and a drag to (120,20) draw a
            // horizontal line: (70,20) lies on it and reads 0, and (70,40), 20 pixels away, stays
            // 255.
            mouse(canvas, MouseEvent.MOUSE_PRESSED, 20, 20, MouseEvent.BUTTON1);
            mouse(canvas, MouseEvent.MOUSE_DRAGGED, 120, 20, MouseEvent.BUTTON1);
            assertEquals(0, grey(20, 20));
            assertEquals(0, grey(70, 20));
            assertEquals(255, grey(70, 40));
            // With the ink toggle off, a press at (70,20) paints 255 there, while the line's start
            // at (20,20) keeps 0.
            this.gui.inkButton.doClick();
            mouse(canvas, MouseEvent.MOUSE_PRESSED, 70, 20, MouseEvent.BUTTON1);
            assertEquals(255, grey(70, 20));
            assertEquals(0, grey(20, 20));
        });
    }

    @Test
    public void brushWidthSetsTheStrokeAndTheOutline() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CanvasPanel canvas = this.gui.canvas;
            // Takes the canvas's first child as the brush outline.
            Component outline = canvas.getComponent(0);
            // Width 30 gives a radius of 15: after a press at (100,100), the pixel 12 to the right
            // is inside the dot and the pixel 18 to the right is outside it.
            this.gui.widthSlider.setValue(30);
            mouse(canvas, MouseEvent.MOUSE_ENTERED, 100, 100, MouseEvent.NOBUTTON);
            assertTrue(outline.isVisible());
            mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1);
            assertEquals(0, grey(112, 100));
            assertEquals(255, grey(118, 100));
            // The outline is placed at x - width/2 and y - width/2 with sides of width + 1: 200 -
            // 15 = 185, 150 - 15 = 135 and 30 + 1 = 31.
            mouse(canvas, MouseEvent.MOUSE_MOVED, 200, 150, MouseEvent.NOBUTTON);
            assertEquals(new Rectangle(185, 135, 31, 31), outline.getBounds());
            mouse(canvas, MouseEvent.MOUSE_EXITED, 200, 150, MouseEvent.NOBUTTON);
            assertFalse(outline.isVisible());
        });
    }

    @Test
    public void closingAddPhotosAppendsTheSelectedFiles() throws Exception {
        // Absolute paths, so the list entries compare equal to what the chooser returns; the files
        // need not exist.
        File[] files = {new File("a.jpg").getAbsoluteFile(), new File("b.png").getAbsoluteFile()};
        SwingUtilities.invokeAndWait(() -> {
            this.gui.addButton.doClick();
            assertTrue(this.gui.addPhotosDialog.isVisible());
            this.gui.chooser.setSelectedFiles(files);
            // The chooser shows the selected names in its file name field, which shown reads.
            assertTrue(shown(this.gui.chooser).contains("a.jpg"));
            // A WINDOW_CLOSING event reaches the dialog's window listener the same way a click on
            // its close box would.
            this.gui.addPhotosDialog.dispatchEvent(new WindowEvent(this.gui.addPhotosDialog, WindowEvent.WINDOW_CLOSING));
            assertEquals(Arrays.asList(files), Arrays.asList(this.gui.photos.toArray()));
            assertEquals(0, this.gui.chooser.getSelectedFiles().length);
            // After closing, the selection is empty and the file name field no longer shows the
            // name.
            assertFalse(shown(this.gui.chooser), shown(this.gui.chooser).contains("a.jpg"));
        });
    }

    @Test
    public void rightClickSelectsAndRemoveDropsTheSelection() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < 3; ++i) {
                this.gui.photos.addElement(new File("photo" + i + ".jpg"));
            }
            assertFalse(this.gui.removeButton.isEnabled());
            // Row 1's bounds are read after the rows are added, so the presses land relative to
            // the real layout.
            Rectangle row = this.gui.photoList.getCellBounds(1, 1);
            // Provided rows are under 30 pixels tall, this point lies below the last row:
            // locationToIndex would give row 2, but that row's bounds do not contain the point, so
            // nothing is selected.
            mouse(this.gui.photoList, MouseEvent.MOUSE_PRESSED, row.x + 5, row.y + row.height + 30, MouseEvent.BUTTON3);
            assertTrue(this.gui.photoList.isSelectionEmpty());
            // Two pixels inside row 1, which selects it and enables Remove.
            mouse(this.gui.photoList, MouseEvent.MOUSE_PRESSED, row.x + 5, row.y + 2, MouseEvent.BUTTON3);
            assertEquals(1, this.gui.photoList.getSelectedIndex());
            assertTrue(this.gui.removeButton.isEnabled());
            // Removing row 1 leaves photos 0 and 2 in order and no selection, so Remove is
            // disabled again.
            this.gui.removeButton.doClick();
            assertEquals(Arrays.asList(new File("photo0.jpg"), new File("photo2.jpg")),
                    Arrays.asList(this.gui.photos.toArray()));
            assertFalse(this.gui.removeButton.isEnabled());
        });
    }

    @Test
    public void pastesIntoNotesAtTheCaretAndIntoTheLicenceField() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Sets the system clipboard so the pastes below see "XY"; a null owner means no notice
            // when the contents are replaced.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("XY"), null);
            this.gui.notes.setText("ab");
            // The caret sits between a and b, so the paste inserts there and "ab" becomes "aXYb".
            this.gui.notes.setCaretPosition(1);
            this.gui.pasteButton.doClick();
            assertEquals("aXYb", this.gui.notes.getText());
            // The licence field's old text is replaced whole rather than added to.
            this.gui.licenseKey.setText("old");
            this.gui.pasteLicenseItem.doClick();
            assertEquals("XY", this.gui.licenseKey.getText());
        });
    }


    @Test
    public void languageMenuSetsGermanAndCzechTexts() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // This first check relies on the default locale resolving to the English texts.
            assertEquals("Add Photos…", this.gui.addButton.getText());
            this.gui.germanItem.doClick();
            assertEquals("Fotos hinzufügen…", this.gui.addButton.getText());
            assertEquals("Lizenzschlüssel einfügen", this.gui.pasteLicenseItem.getText());
            assertTrue(this.gui.addPhotosDialog.getTitle().startsWith("Fotos auswählen"));
            // The file name label comes from a FileChooser. key of the German bundle, which
            // setTexts put into UIManager before rebuilding the chooser.
            assertTrue(shown(this.gui.chooser).contains("Dateiname:\n"));
            // Switching straight from German to Czech needs no return to the base texts first.
            this.gui.czechItem.doClick();
            assertEquals("Přidat fotografie…", this.gui.addButton.getText());
            assertEquals("Jazyk", this.gui.languageMenu.getText());
            assertTrue(shown(this.gui.chooser).contains("Název souboru:\n"));
        });
    }

    @Test
    public void windowGrowsWhenTheCanvasIsSqueezed() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Shrinks the window by 200x100 and lays it out at once, so the canvas really gets
            // smaller than its 400x300.
            this.gui.setSize(this.gui.getWidth() - 200, this.gui.getHeight() - 100);
            this.gui.validate();
            assertTrue(this.gui.canvas.getWidth() < 400);
        });
        // The window grows back only after the events queued by the resize are handled, so the
        // test polls from its own thread up to 50 times at 100 ms, about 5 seconds.
        for (int i = 0; i < 50 && this.gui.canvas.getWidth() < 400; ++i) {
            Thread.sleep(100);
        }
        assertEquals(400, this.gui.canvas.getWidth());
        assertEquals(300, this.gui.canvas.getHeight());
    }

    @Test
    public void setImageFitsLargeImagesAndSnapshotCopiesEveryPixel() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CanvasPanel canvas = this.gui.canvas;
            // A black 1600x400 image is expected back halved to 800x200, keeping its 4:1 ratio,
            // with its pixels still 0.
            canvas.setImage(new BufferedImage(1600, 400, BufferedImage.TYPE_INT_RGB));
            assertEquals(800, canvas.image.getWidth());
            assertEquals(200, canvas.image.getHeight());
            assertEquals(0, grey(0, 0));
            BufferedImage grey = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_GRAY);
            // A 400x300 grey image is expected to be used as it is, as the same object.
            canvas.setImage(grey);
            assertSame(grey, canvas.image);
            canvas.setSize(400, 300);
            // Marks the bottom-right pixel, the last one, so the snapshot must cover every row and
            // column to return 77.
            canvas.image.getRaster().setSample(399, 299, 0, 77);
            assertEquals(77, canvas.getSnapshot().getRaster().getSample(399, 299, 0));
            // A zero-size canvas is expected to give no snapshot.
            canvas.setSize(0, 0);
            assertNull(canvas.getSnapshot());
        });
    }

    @Test
    public void donateOpensThePageFromTheSetting() throws Exception {
        // Port 0 lets the system pick a free port; the handler counts down the latch and answers
        // 204 with no body, signalled by length -1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch requested = new CountDownLatch(1);
        server.createContext("/donate", exchange -> {
            requested.countDown();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // Set before the click, since openDonatePage reads the property on each call.
            System.setProperty("donate.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/donate");
            SwingUtilities.invokeAndWait(() -> this.gui.donateItem.doClick());
            // The browser starts outside this process and may take time, so the test waits up to
            // 20 seconds for the request; this needs a desktop with a browser.
            assertTrue("the donate page was not requested", requested.await(20, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
