package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window calls ShapeCollageGUI.addSelectedPhotos for the stored window; the event is
 * unused.
 */
public final class WindowCloseListener extends WindowAdapter {

    private ShapeCollageGUI gui;

    public WindowCloseListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        ShapeCollageGUI.addSelectedPhotos(this.gui);
    }
}
