package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action to ShapeCollageGUI.removeSelectedPhotos for the stored window; the event
 * is ignored.
 */
public final class GuiRunActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public GuiRunActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ShapeCollageGUI.removeSelectedPhotos(this.gui);
    }
}
