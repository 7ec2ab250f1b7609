/*
 * Grey drawing canvas that keeps an off-screen TYPE_BYTE_GRAY image and its own Graphics2D, and
 * paints that image in paintComponent. One DrawingMouseHandler instance receives both press and
 * motion events, and a WidthSlider child shows the pen width. The stroke, antialiasing and paint
 * are held by the Graphics2D. Whenever setImage replaces the image and graphics, it sets them
 * again through applyStroke and updateColor. getSnapshot copies the area the panel covers into a
 * new grey image.
 */
package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public final class CanvasPanel extends JPanel {

    public BufferedImage image;
    public Graphics2D graphics;
    private Stroke stroke;
    /**
     * -1 marks "not set yet", so the constructor's first setStrokeWidth call applies with any
     * other value.
     */
    private int strokeWidth = -1;
    WidthSlider outline;
    int lastX, lastY;
    public final ShapeCollageGUI owner;

    public CanvasPanel(ShapeCollageGUI theOwner, int width, int height) {
        super();
        this.owner = theOwner;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        this.graphics = this.image.createGraphics();
        this.graphics.setPaint(Color.WHITE);
        // A new grey image starts black, so it is filled white to give a blank page.
        this.graphics.fillRect(0, 0, width, height);
        this.setPreferredSize(new Dimension(width, height));
        DrawingMouseHandler listener;
        this.addMouseListener(listener = new DrawingMouseHandler(this));
        this.addMouseMotionListener(listener);
        // With no layout manager, the WidthSlider is not positioned by a layout and keeps the
        // bounds it is given.
        this.setLayout(null);
        // The outline must exist before setStrokeWidth below, which writes to it.
        this.add(this.outline = new WidthSlider(this));
        // Hide the system cursor over the canvas.
        Toolkit tk;
        this.setCursor((tk = Toolkit.getDefaultToolkit()).createCustomCursor(
                tk.createImage(""), new Point(0, 0), ""));
        this.setStrokeWidth(ShapeCollageGUI.getWidthSlider(theOwner).getValue());
        this.updateColor();
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(this.image, 0, 0, null);
    }

    public final void setStrokeWidth(int width) {
        if (width != this.strokeWidth) {
            this.strokeWidth = width;
            // A width of 0 or less is shown and drawn as 1 pixel, but the raw value is stored, so
            // a later call with the same value is still skipped.
            this.outline.strokeWidth = Math.max(this.strokeWidth, 1);
            this.outline.repaint();
            this.applyStroke();
        }
    }

    public final void applyStroke() {
        this.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Round caps and joins let short successive line segments meet without gaps or sharp
        // corners.
        this.stroke = new BasicStroke(Math.max(this.strokeWidth, 1),
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        this.graphics.setStroke(this.stroke);
    }

    public final void updateColor() {
        // When the ink button is selected the pen paints black; otherwise it paints white over
        // earlier strokes, like an eraser.
        if (ShapeCollageGUI.getInkButton(this.owner).isSelected()) {
            this.graphics.setPaint(Color.BLACK);
        } else {
            this.graphics.setPaint(Color.WHITE);
        }
    }

    public final void setImage(BufferedImage buffered) {
        // Example: 1600x1000 is fitted to 800x500. 800x600 also enters this branch, but its scale
        // works out to 1.0, so it comes back unchanged.
        if (buffered.getWidth() >= 800 || buffered.getHeight() >= 800) {
            buffered = ImageUtils.fitImage(buffered, new int[]{800, 800});
        }
        // A grey input is adopted as the canvas itself when the current image is opaque, so later
        // drawing changes that same image object. Otherwise the input is drawn onto a white grey
        // image of the same size, which turns transparent areas white and colours grey.
        if (buffered.getType() == BufferedImage.TYPE_BYTE_GRAY
                && this.image.getTransparency() == Transparency.OPAQUE) {
            this.image = buffered;
            this.graphics = this.image.createGraphics();
        } else {
            this.image = new BufferedImage(buffered.getWidth(),
                    buffered.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            this.graphics = this.image.createGraphics();
            this.graphics.setPaint(Color.WHITE);
            this.graphics.fillRect(0, 0, this.image.getWidth(),
                    this.image.getHeight());
            this.graphics.drawImage(buffered, 0, 0, this.image.getWidth(),
                    this.image.getHeight(), null);
        }
        // The new Graphics2D starts with the default stroke, paint and hints, so they are applied
        // again here.
        this.applyStroke();
        this.updateColor();
        // The new preferred size plus invalidate lets the enclosing layout resize to fit the new
        // image.
        this.setPreferredSize(new Dimension(this.image.getWidth(),
                this.image.getHeight()));
        this.invalidate();
        this.repaint();
    }

    public final BufferedImage getSnapshot() {
        // A panel that has not been laid out yet has zero size and yields null.
        if (this.getWidth() == 0 || this.getHeight() == 0) {
            return null;
        }

        // The copy is the size of the panel, not of the image. Areas beyond the image stay white,
        // and image pixels past the panel edge are cut off.
        BufferedImage buffered;
        Graphics2D graphics;
        (graphics = (buffered = new BufferedImage(this.getWidth(), this.getHeight(),
                BufferedImage.TYPE_BYTE_GRAY)).createGraphics()).setColor(Color.WHITE);
        graphics.fillRect(0, 0, buffered.getWidth(),
                buffered.getHeight());
        // Copies at 1:1; the end corners are exclusive, so a 300x200 panel takes source pixels
        // 0-299 by 0-199.
        graphics.drawImage(this.image, 0, 0, buffered.getWidth(),
                buffered.getHeight(), 0, 0, buffered.getWidth(),
                buffered.getHeight(), null);
        return buffered;
    }
}
