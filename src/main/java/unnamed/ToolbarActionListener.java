/*
 * Forwards each action to ShapeCollageGUI.pasteIntoNotes for the window given to the constructor;
 * the event object itself is ignored.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ToolbarActionListener implements ActionListener {

    private ShapeCollageGUI gui;

    public ToolbarActionListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ShapeCollageGUI.pasteIntoNotes(this.gui);
    }
}
