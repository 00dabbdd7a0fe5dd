/*
 * Draws a rounded outline of a given colour, thickness and corner size around a component. It also
 * paints the corners outside the curve with the parent's background, so the component appears
 * rounded. The three-argument constructor precomputes the stroke, antialiasing hints and insets
 * that paintBorder and getBorderInsets reuse on every call.
 */
package se.ixtetia.wmultra.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

public class RegulatorFunctionBorder extends AbstractBorder {

  private Color itsColor;
  private int itsThickness = 4;
  private int itsRadii = 8;
  private Insets insets = null;
  private BasicStroke stroke = null;
  private int strokePad;

  RenderingHints hints;

  public RegulatorFunctionBorder(Color color) {
  }

  public RegulatorFunctionBorder(Color color, int thickness, int radii) {
    itsThickness = thickness;
    itsRadii = radii;
    itsColor = color;

    stroke = new BasicStroke(thickness);
    strokePad = thickness / 2;

    hints = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    // Insets leave room for the corner plus half the stroke: thickness 4 and radii 8 give
    // strokePad 2 and 10 pixels on each side.
    int pad = radii + strokePad;
    insets = new Insets(pad, pad, pad, pad);
  }

  @Override
  public Insets getBorderInsets(Component theComponent) {
    return insets;
  }

  @Override
  public Insets getBorderInsets(Component theComponent, Insets insets) {
    return getBorderInsets(theComponent);
  }

  @Override
  public void paintBorder(Component theComponent, Graphics theGraphics, int theX, int theY, int width, int height) {
    Graphics2D aGraphics2D = (Graphics2D) theGraphics;
    
    // Moved in by half the stroke and shrunk by the full thickness, the shape keeps the centred
    // line inside the bounds; RoundRectangle2D treats radii as the corner arc's width and height.
    RoundRectangle2D.Double bubble = new RoundRectangle2D.Double(theX + strokePad, theY + strokePad,
            width - itsThickness, height - itsThickness, itsRadii, itsRadii);

    Area area = new Area(bubble);

    // This replaces the graphics object's existing hints with antialiasing only.
    aGraphics2D.setRenderingHints(hints);
    
    Component parent = theComponent.getParent();
    
    // Fills the space between the bounding rectangle and the rounded shape with the parent's
    // colour, clipped so the inside is untouched, then restores the previous clip before the
    // outline is drawn.
    if (parent != null) {
      Color aBackgroundColor = parent.getBackground();
      Rectangle rect = new Rectangle(theX, theY, width, height);
      Area borderRegion = new Area(rect);
      borderRegion.subtract(area);
      Shape oldClip = aGraphics2D.getClip();
      aGraphics2D.clip(borderRegion);
      aGraphics2D.setColor(aBackgroundColor);
      aGraphics2D.fillRect(theX, theY, width, height);
      aGraphics2D.setClip(oldClip);
    }

    aGraphics2D.setColor(itsColor);
    aGraphics2D.setStroke(stroke);
    aGraphics2D.draw(area);
  }
}
