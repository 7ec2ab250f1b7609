/*
 * Calls ShapeCollageGUI.growWindowToFit for the stored window on each resize event; the event is
 * not used, and moves, shows and hides do nothing.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class ComponentResizeListener extends ComponentAdapter {

    private ShapeCollageGUI gui;

    public ComponentResizeListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void componentResized(ComponentEvent e) {
        ShapeCollageGUI.growWindowToFit(this.gui);
    }
}
