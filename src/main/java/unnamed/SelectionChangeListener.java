/*
 * On every list selection change, including intermediate adjusting events, calls
 * ShapeCollageGUI.updateRemoveButton for the stored window; the event is not inspected.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SelectionChangeListener implements ListSelectionListener {

    private ShapeCollageGUI gui;

    public SelectionChangeListener(ShapeCollageGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        ShapeCollageGUI.updateRemoveButton(this.gui);
    }
}
