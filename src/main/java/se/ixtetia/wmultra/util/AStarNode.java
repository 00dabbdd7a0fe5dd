/*
 * Grid node for the A* path search in AStarSearch, also able to draw itself. Each node holds its
 * coordinates, a parent link that forms the found path, four neighbour links with availability
 * flags, cost fields and wiring data (line counts, occupancy). compareTo orders nodes by their
 * summed costs plus itsNodeCost, so a PriorityQueue polls the cheapest node first. getNeighbors
 * returns only linked and available neighbours. draw renders the segment to the parent, and
 * drawDirection shows the open directions.
 */
package se.ixtetia.wmultra.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * Comparable is raw, so compareTo casts its argument and fails with a ClassCastException on
 * anything that is not an AStarNode.
 */
public class AStarNode implements Comparable {
	public enum NEIGHBOUR_NODE {
		NORTH, SOUTH, WEST, EAST;
	}
	
	public static final int NUM_OF_VERTICAL_LINES = 3;
	public static final int NUM_OF_HORIZONTAL_LINES = 5;
	public static final int DEFAULT_NODE_COST = 0;
	
	public int x = 0;
	public int y = 0;
	public AStarNode itsParent = null;
	public int itsNumOfVerticalLines = NUM_OF_VERTICAL_LINES;
	public int itsNumOfHorizontalLines = NUM_OF_HORIZONTAL_LINES;
	/**
	 * Added into the step cost by AStarSearch, so a larger value makes paths through this node
	 * more expensive.
	 */
	public int isOccupiedByComponent = 0;

	/**
	 * These links are filled by setNeighbor. A link counts in getNeighbors only when the matching
	 * isXAvailiable flag is also true.
	 */
	public AStarNode itsNAStarNode;
	public AStarNode itsSAStarNode;
	public AStarNode itsWAStarNode;
	public AStarNode itsEAStarNode;
	
	public float itsCostFromStart =0.0f;
	public float itsEstimatedCostToGoal = 0.0f;
	/**
	 * Starts at 1.0 and is added into every node's total in getCost. An equal offset on all nodes
	 * does not change their order.
	 */
	public float itsTotalDistanceTraveled = 1.0f;
	
	/**
	 * Only read by draw, where they choose rounded arcs at the parent end, the node end, or both.
	 */
	public boolean intersectsStart = false;
	public boolean intersectsEnd = false;
	/**
	 * Adds to the ordering in compareTo and picks the colour and stroke in drawDirection.
	 */
	public int itsNodeCost = DEFAULT_NODE_COST;
	
	public boolean isNAvailiable = false;
	public boolean isSAvailiable = false;
	public boolean isWAvailiable = false;
	public boolean isEAvailiable = false;
	
	public AStarNode(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public AStarNode clone() {
		// Copies position, occupancy and line counts only. The parent becomes a new node holding
		// the parent's position and line counts, so the copy's parent has no parent of its own.
		// Costs, neighbour links and flags return to their defaults.
		AStarNode aNode = new AStarNode(x, y);
		if (itsParent != null) {
			aNode.itsParent = new AStarNode(itsParent.x, itsParent.y);
			aNode.itsParent.itsNumOfVerticalLines = itsParent.itsNumOfVerticalLines;
			aNode.itsParent.itsNumOfHorizontalLines = itsParent.itsNumOfHorizontalLines;
		}
		aNode.isOccupiedByComponent = this.isOccupiedByComponent;
		aNode.itsNumOfVerticalLines = itsNumOfVerticalLines;
		aNode.itsNumOfHorizontalLines = itsNumOfHorizontalLines;
		return aNode;
	}

	@Override
	public int compareTo(Object theOtherObject) {
		// Example: costs 2 + 3 + 1 = 6 plus itsNodeCost 1 gives 7, against 6.5 + 0 for the other
		// node, so this node sorts after it.
		AStarNode anAN = (AStarNode)theOtherObject;
		// The totals are compared as floats, so totals 3.7 and 3.2 keep their order.
		return Float.compare(this.getCost()+itsNodeCost, anAN.getCost()+anAN.itsNodeCost);
	}

	private float getCost() {
		return itsCostFromStart +itsEstimatedCostToGoal +itsTotalDistanceTraveled;
	}
	/**
	 * Example: sign(-0.3f) is -1, sign(0f) is 0 and sign(2.5f) is 1.
	 */
	public static int sign( float v ) { return (v > 0) ? 1 : ((v < 0) ? -1 : 0); }
	
	public float getCost(AStarNode theNode) {
		return getEstimatedCost(theNode);
	}

	/**
	 * Euclidean distance, with the squares taken in double. Example: (0,0) to (3,4) gives 5.0.
	 */
	public float getEstimatedCost(AStarNode theNode) {
		double dx = x - theNode.x;
		double dy = y - theNode.y;

		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	private double fastSQRT(double n)
	{
	    double a = n;
	    double x = 1;
	    for (int i = 0; i < n; i++)
	    {
	        x = 0.5 * (x + a / x);
	    }
	    return x;
	}
	
	
	/**
	 * Slots 1 to 4 mean north, south, west and east. Any other value is silently ignored.
	 */
	public void setNeighbor(int thePos, AStarNode theStarNode) {
		 switch (thePos) {
		 	case 1: itsNAStarNode = theStarNode; break;
		 	case 2: itsSAStarNode = theStarNode; break;
		 	case 3: itsWAStarNode = theStarNode; break;
		 	case 4: itsEAStarNode = theStarNode; break;
		 }
	}
	
	/**
	 * Returns a new list each call, in the order east, west, south, north. The list is empty when
	 * no neighbour is both linked and available.
	 */
	public List getNeighbors() {
		List<AStarNode> aList = new ArrayList<AStarNode>();
		
		if (isEAvailiable && itsEAStarNode != null) {
			aList.add(itsEAStarNode);
		}
		
		if (isWAvailiable && itsWAStarNode != null) {
			aList.add(itsWAStarNode);
		}

		if (isSAvailiable && itsSAStarNode != null) {
			aList.add(itsSAStarNode);
		}
		
		if (isNAvailiable && itsNAStarNode != null) {
			aList.add(itsNAStarNode);
		}
		
		return aList;
	}
	
	@Override
	public String toString() {
		
		// Example: node (3,4) with parent (2,4) prints "(3,4):(2,4)".
		if (itsParent != null) {
			return "(" + x + "," + y + "):(" + itsParent.x
				+ "," + itsParent.y + ")";
			
		}
		return "(" + x + "," + y + ")";
	}
	
	private Stroke itsStroke = new BasicStroke(1);
	
	public void setStroke(Stroke theStroke) {
		itsStroke = theStroke;
	}
	
	/**
	 * Nothing is drawn without a parent. When either intersect flag is set, only a segment whose y
	 * differs from the parent's is drawn. Its ends are rounded by quarter arcs of radius 4 and
	 * shortened by 4 pixels to meet the arcs.
	 */
	public void draw(Graphics theGraphics) {
		Graphics2D g2 = (Graphics2D)theGraphics;
		
		g2.setStroke(itsStroke);
		if (itsParent != null) {
			if (!intersectsStart && !intersectsEnd)
				g2.drawLine(x, y, itsParent.x, itsParent.y);
			else if (y != itsParent.y) {
				// A larger y means this node lies below its parent on screen. The parent arc
				// sweeps from its left side to its bottom, and the node arc from its top to its
				// left side.
				if (y > itsParent.y) {
					if (intersectsStart && intersectsEnd) {
						g2.drawArc(itsParent.x-4, itsParent.y-4, 8, 8, 180, 90);
						g2.drawLine(itsParent.x, itsParent.y+4, x, y-4);
						g2.drawArc(x-4, y-4, 8, 8, 90, 90);
					} else if (intersectsStart) {
						g2.drawLine(itsParent.x, itsParent.y+4, x, y);
						g2.drawArc(itsParent.x-4, itsParent.y-4, 8, 8, 180, 90);
					} else if (intersectsEnd)  {
						g2.drawLine(itsParent.x, itsParent.y, x, y-4);
						g2.drawArc(x-4, y-4, 8, 8, 90, 90);
					} 
				} else {
					if (intersectsStart && intersectsEnd) {
						g2.drawArc(x-4, y-4, 8, 8, 180, 90);
						g2.drawLine(x, y+4, itsParent.x, itsParent.y-4);
						g2.drawArc(itsParent.x-4, itsParent.y-4, 8, 8, 90, 90);
					} else if (intersectsStart) {
						g2.drawLine(x, y, itsParent.x, itsParent.y-4);
						g2.drawArc(itsParent.x-4, itsParent.y-4, 8, 8, 90, 90);
					} else if (intersectsEnd) {
						g2.drawLine(x, y+4, itsParent.x, itsParent.y);
						g2.drawArc(x-4, y-4, 8, 8, 180, 90);
					}
				}
			}
		}
	}
	/**
	 * Antialiasing is turned off so the 3-pixel ticks stay sharp. Node cost 0 draws gray or black
	 * at width 1, depending on light. Cost 1 draws blue, 2 green, and any other value red, all at
	 * width 2.
	 */
	public void drawDirection(Graphics theGraphics, boolean light, boolean drawNumbers) {
		Graphics2D aGraphics2D = (Graphics2D)theGraphics;
		aGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		if (itsNodeCost == 0) {
			if (light) {
				aGraphics2D.setColor(new Color(175, 175, 175));
			} else {
				aGraphics2D.setColor(new Color(0, 0, 0));
			}
			aGraphics2D.setStroke(new BasicStroke(1));
		} else if (itsNodeCost == 1) {
			aGraphics2D.setColor(new Color(0, 0, 255));
			aGraphics2D.setStroke(new BasicStroke(2));
		} else if (itsNodeCost == 2) {
			aGraphics2D.setColor(new Color(0, 255, 0));
			aGraphics2D.setStroke(new BasicStroke(2));
		} else {
			aGraphics2D.setColor(new Color(255, 0, 0));
			aGraphics2D.setStroke(new BasicStroke(2));
		}

		int xPos = x;
		int yPos = y;
		int aLength = 3;
		// The tick direction comes from the neighbour's actual coordinates, not its slot name, so
		// a north link that lies below this node draws a downward tick.
		if (itsNAStarNode != null && isNAvailiable) {
			if (itsNAStarNode.y > this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
			}
			if (itsNAStarNode.y < this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
			}
			if (itsNAStarNode.x > this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
			}
			if (itsNAStarNode.x < this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
			}
		}
		if (itsSAStarNode != null && isSAvailiable) {
			if (itsSAStarNode.y > this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
			}
			if (itsSAStarNode.y < this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
			}
			if (itsSAStarNode.x > this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
			}
			if (itsSAStarNode.x < this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
			}
		}
		if (itsWAStarNode != null && isWAvailiable) {
			if (itsWAStarNode.y > this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
			}
			if (itsWAStarNode.y < this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
			}
			if (itsWAStarNode.x > this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
			}
			if (itsWAStarNode.x < this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
			}
		}
		if (itsEAStarNode != null && isEAvailiable) {
			if (itsEAStarNode.y > this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
			}
			if (itsEAStarNode.y < this.y) {
				aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
			}
			if (itsEAStarNode.x > this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
			}
			if (itsEAStarNode.x < this.x) {
				aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
			}
		}
		// Prints the vertical and horizontal line counts and the occupancy in a column 15 pixels
		// right of the node, 10 pixels apart.
		if (drawNumbers) {
			aGraphics2D.drawString("v:"+itsNumOfVerticalLines, xPos+15, yPos+25);
			aGraphics2D.drawString("h:"+itsNumOfHorizontalLines, xPos+15, yPos+35);
			aGraphics2D.drawString("o:"+isOccupiedByComponent, xPos+15, yPos+45);
		}
	}
}
