package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Any change of the brush width slider or the ink toggle calls ShapeCollageGUI.updateBrush for the
 * stored window; the event is ignored.
 */
public final class BrushChangeListener implements ChangeListener {

    private ShapeCollageGUI gui;

    public BrushChangeListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        ShapeCollageGUI.updateBrush(this.gui);
    }
}
