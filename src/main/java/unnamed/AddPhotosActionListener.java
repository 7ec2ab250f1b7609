package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action calls ShapeCollageGUI.showAddPhotos for the stored window; the event is ignored.
 */
public final class AddPhotosActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public AddPhotosActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ShapeCollageGUI.showAddPhotos(this.gui);
    }
}
