/*
 * Mouse adapter that passes each press event, with the stored window, to
 * ShapeCollageGUI.selectOnRightClick; releases, clicks and movement keep the adapter's empty
 * defaults.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class CanvasMousePressListener extends MouseAdapter {

    private ShapeCollageGUI gui;

    public CanvasMousePressListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        ShapeCollageGUI.selectOnRightClick(this.gui, e);
    }
}
