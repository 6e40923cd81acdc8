package nz.pelsarix.gns.gis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import nz.pelsarix.gns.gis.ext.ShapeBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface for points and polygons and more.
 * 
 * Concrete classes provide various functionality, such as drawing methods.
 * 
 */
public interface ShapeRecord extends Serializable {

  /**
   * @return The type of this shape. Shape type 0 is invalid, but the file can contain index records with that type, for which a 
   * geometry cannot be read.
   */
  public int getShapeType();

  /**
   *
   * @return The index of this record.
   */
  public int getIndex();

  /**
   * Attach a list of attributes to this shape. The ShapeFileSerializer does
   * this automatically when reading a shape file.
   *
   * @param attrs A list of attributes. This should be in the same order as the
   * header of the shape file.
   */
  public void setAttributes(Vector<String> attrs);

  /**
   * You should not need to use this method. You should generally use
   * setAttributes(Vector<String>);
   *
   * @param attrs
   */
  public void setData(Vector<String> attrs);

  /**
   * Get a List of Attributes for this ShapeRecord.
   * @return a List of strings with the value of the Attributes of the Shape.
   */
  public List<String> getAttributes();

  public List<String> getData();

  /**
   * @return A Node containing the envelope of geometry.
   */
  public Element getEnvelope(Document doc);

  /** For use by Serializer classes. You should not need to call this method directly.
   * @return A Node containing the field.
   */
  public Element getFields(Document doc);

  /** For use by Serializer classes. You should not need to call this method directly.
   * @return A Node containing the geometry.
   */
  public Element getGeometry(Document doc);

  /**
   * Get the value of an attribute for this shape.
   * @param name The name of the attribute to search for.
   * @return The value of the attribute, or null if the attribute didn't exist.
   */
  public String getAttributeValue(String name);

  /**
   * Get the value of an attribute for this shape.
   * @param n the index of the attribute field ({@code java.util.Vector} is also indexed from zero).
   * @return The value of the specified attribute.
   */
  public String getAttributeValue(int n);

  /**
   * @return The bounds of this shape in the coordinate system in which they
   * were read.
   */
  public Rectangle2D getBounds();

  /**
   * @return The bounds of this shape in the coordinate system in which they
   * were read.
   */
  public Rectangle2D getBounds2D();

  /**
   * Determine whether this ShapeRecord intersects the proffered rectangle.
   * @param rect The region to use in the calculation.
   * @return true if this shape intersects the rect.
   */
  public boolean intersects(Rectangle2D rect);

  /** Check whether this ShapeRecord contains the supplied point.
   * @param p The point to check.
   * @return true if this shape contains the point.
   */
  public boolean contains(Point2D p);

  /** Fills this shape onto the supplied graphics context.
   * @param g The graphics context to draw onto.
   * @param color The color with which the shape will be filled.
   */
  public void fill(Graphics2D g, Color color);

  /** Draws the outline of this shape onto the supplied graphics context.
   * @param g The graphics context to draw onto.
   * @param color The color with which the outline will be drawn.
   */
  public void draw(Graphics2D g, Color color);

  /** Fills this shape onto the supplied graphics context.
   * @param g The graphics context to draw onto.
   * @param color The color with which the shape will be filled.
   * @param alpha The alpha transparency parameter.
   */
  public void fill(Graphics2D g, Color color, double alpha);

  /** Draws the outline of this shape onto the supplied graphics context.
   * @param g The graphics context to draw onto.
   * @param color The color with which the outline will be drawn.
   * @param linewidth The linewidth of the lines drawn.
   */
  public void draw(Graphics2D g, Color color, double linewidth);

  /**
   * Gets the centroid of this shape.
   *
   * @return The centroid of this Shape
   */
  public Point2D getCentroid();

  /**
   * Tests whether this shape is entirely contained within the nominated
   * rectangle.
   * @param rect
   * @return whether this shape is contained entirely within rect.
   */
  public boolean isContainedIn(Rectangle2D rect);

  /**
   * This populates builders from the supplied factory with the data from this
   * ShapeRecord.
   */
  public void readInto(ShapeBuilderFactory builderFactory) throws IOException;
}
