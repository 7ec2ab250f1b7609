package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Draws on a CanvasPanel with its current stroke and paint: a dot on press, a line from the last
 * point on drag. Keeps the brush outline centred on the pointer while it is over the canvas.
 */
public final class DrawingMouseHandler extends MouseAdapter {

    private CanvasPanel canvas;

    public DrawingMouseHandler(CanvasPanel canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        this.canvas.lastX = e.getX();
        this.canvas.lastY = e.getY();
        this.drawTo(e);
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        this.drawTo(e);
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        this.moveOutline(e);
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        this.moveOutline(e);
        this.canvas.outline.setVisible(true);
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        this.canvas.outline.setVisible(false);
    }

    /**
     * Graphics is read at each event, as setImage replaces it.
     */
    private void drawTo(MouseEvent e) {
        this.canvas.graphics.drawLine(this.canvas.lastX, this.canvas.lastY, e.getX(), e.getY());
        this.canvas.lastX = e.getX();
        this.canvas.lastY = e.getY();
        this.moveOutline(e);
        this.canvas.repaint();
    }

    private void moveOutline(MouseEvent e) {
        int width = this.canvas.outline.strokeWidth;
        this.canvas.outline.setBounds(e.getX() - width / 2, e.getY() - width / 2, width + 1, width + 1);
    }
}
