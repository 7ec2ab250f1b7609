/*
 * Forwards each action to ShapeCollageGUI.setLanguageCzech for the window given to the
 * constructor; the event object itself is ignored.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TertiaryActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public TertiaryActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ShapeCollageGUI.setLanguageCzech(this.gui);
    }
}
