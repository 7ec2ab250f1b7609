/*
 * Each action calls the static ShapeCollageGUI.openDonatePage; the window passed to the
 * constructor is discarded and the event is unused.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NoArgActionListener implements ActionListener {

    public NoArgActionListener(ShapeCollageGUI gui) {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ShapeCollageGUI.openDonatePage();
    }
}
