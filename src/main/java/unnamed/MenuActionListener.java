/*
 * Forwards each action to ShapeCollageGUI.pasteLicenseKey for the window given to the constructor;
 * the event object itself is ignored.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MenuActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public MenuActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ShapeCollageGUI.pasteLicenseKey(this.gui);
    }
}
