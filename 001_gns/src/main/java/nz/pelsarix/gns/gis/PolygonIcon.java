package nz.pelsarix.gns.gis;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * A 500x500 icon that draws a polygon scaled to fit and can briefly flash a marker at one point.
 */
public class PolygonIcon implements Icon, Runnable {

	private PolygonShapeRecord record;
	private volatile Rectangle2D.Double point;
	private double scale;
	private double y0, x0;
	private Component parent;
	private volatile int trans;
	/** The one part shown, or null for the whole record. */
	private Area partArea;

	public PolygonIcon(PolygonShapeRecord record, Component parent) {
		// A read failure reaches the caller as a RuntimeException.
		record.ensureReadRuntime();
		this.record = record;
		Rectangle2D bounds = record.getBounds2D();
		// The smaller of the two ratios is used so the whole shape fits; 1000 wide by 250 high
		// gives min(0.5, 2) = 0.5.
		scale = 500d / bounds.getWidth();
		double s = 500d / bounds.getHeight();
		if (s < scale)
			scale = s;
		this.x0 = bounds.getX();
		this.y0 = bounds.getY();
		this.parent = parent;
	}

	public PolygonIcon(PolygonShapeRecord record, int partNum, Component parent) {
		record.ensureReadRuntime();
		this.record = record;
		setup(partNum);
		this.parent = parent;
	}

	/**
	 * Same fit as the first constructor, but measured from the given part, which is then the only
	 * one drawn.
	 */
	private void setup(int partNum) {
		partArea = record.getParts()[partNum].getArea(null);
		Rectangle2D bounds = partArea.getBounds2D();
		scale = 500d / bounds.getWidth();
		double s = 500d / bounds.getHeight();
		if (s < scale)
			scale = s;
		this.x0 = bounds.getX();
		this.y0 = bounds.getY();

	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The colour and transform are put back afterwards, since the caller may go on drawing.
		Color oldColor = g.getColor();
		AffineTransform oldTransform = ((Graphics2D) g).getTransform();
		g.setColor(Color.white);
		g.fillRect(x, y, 500, 500);
		g.setColor(new Color(0, 128, 0));
		Graphics2D g2 = (Graphics2D) g;
		// Transforms are concatenated, so the shape's corner (x0, y0) maps to the icon origin (x,
		// y) and shape units are multiplied by scale.
		g2.transform(AffineTransform.getTranslateInstance(x, y));
		g2.transform(AffineTransform.getScaleInstance(scale, scale));
		g2.transform(AffineTransform.getTranslateInstance(-x0, -y0));
		g2.fill(partArea != null ? partArea : record.area(null));
		if (point != null) {
			g2.setColor(new Color(255, 0, 0, trans));
			g2.fill(point);
		}
		g2.setTransform(oldTransform);
		g.setColor(oldColor);
	}

	@Override
	public int getIconWidth() {
		return 500;
	}

	@Override
	public int getIconHeight() {
		return 500;
	}

	public void showPoint(Point2D.Double pt) {
		// The half-width is 5 / scale shape units, so the marker is 10 pixels across whatever the
		// scale.
		double width = 5 / scale;
		point = new Rectangle2D.Double(pt.x - width, pt.y - width, width * 2,
				width * 2);
		System.out.println(point);
		// Each call starts a new fade thread.
		new Thread(this).start();
	}

	// fades the highlighted point in and out; one fade at a time, so a second showPoint waits for
	// the first fade to end
	@Override
	public synchronized void run() {
		// Alpha rises 0, 16 … 240, then falls 255 … 15, then ends at 0; 32 steps of 50 ms take
		// about 1.6 s.
		for (int i = 0; i < 256; i += 16) {
			trans = i;
			parent.repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		for (int i = 255; i > -1; i -= 16) {
			trans = i;
			parent.repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		trans = 0;
		parent.repaint();
	}

	
	public void showPart(int index) {
		this.setup(index);
	}
}
