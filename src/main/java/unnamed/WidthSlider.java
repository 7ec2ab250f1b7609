package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The brush outline that stands in for the hidden system cursor over a CanvasPanel: a circle of
 * the stroke width, inverting what lies under it so it shows on black and white. Its bounds are
 * set by DrawingMouseHandler, since the canvas has no layout manager.
 */
public final class WidthSlider extends JComponent {

    /**
     * Written by CanvasPanel.setStrokeWidth; the diameter of the outline.
     */
    int strokeWidth;

    public WidthSlider(CanvasPanel canvas) {
        super();
        // Shown while the pointer is over the canvas.
        this.setVisible(false);
    }

    @Override
    public final void paintComponent(Graphics g) {
        g.setXORMode(Color.WHITE);
        g.setColor(Color.BLACK);
        g.drawOval(0, 0, this.strokeWidth, this.strokeWidth);
    }
}
