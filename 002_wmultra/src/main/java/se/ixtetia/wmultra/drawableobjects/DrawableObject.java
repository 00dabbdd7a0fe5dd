/*
 * Base for objects drawn in the graph: each object keeps a map from image kind to ObjectImage and
 * passes most position, size, text, font and attachment changes on to every image it has
 * registered, while one current kind decides what is drawn, measured and hit-tested. Position,
 * saved-position and delta getters read the DEFAULT image, so a subclass must register that image
 * before they are used. setCurrentImageType keeps the current kind in step with whether its image
 * is stretched, switching between plain and stretched variants. saveState records the images and
 * the current kind so that restoreState or restoreToPrevPos can roll back to them later.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.component.image.SelectedImage;
import se.ixtetia.wmultra.menu.MainMenu;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Subclasses supply update and setupMenu; the rest works on the shared image map, the current
 * image kind and the connection index list.
 */
public abstract class DrawableObject
{
   // ObjectImages
   public enum Image_Type
   {
      DEFAULT,
      DEFAULT_STRECHED,
      SELECTED,
      SELECTED_STRECHED,
      SELECTED_BACKGROUND,
      OPEN,
      INVALID,
      INVALID_STRECHED,
      GHOST,
      GHOST_STRECHED;

      /**
       * Maps a kind to its stretched variant, e.g. SELECTED gives SELECTED_STRECHED; INVALID and
       * INVALID_STRECHED both give INVALID_STRECHED, and kinds with no variant (OPEN,
       * SELECTED_BACKGROUND and the stretched kinds other than INVALID_STRECHED) return
       * themselves.
       */
      private Image_Type getStreched()
      {
         switch (this)
         {
            case DEFAULT:
               return DEFAULT_STRECHED;
            case SELECTED:
               return SELECTED_STRECHED;
            case INVALID:
            case INVALID_STRECHED:
               return INVALID_STRECHED;
            case GHOST:
               return GHOST_STRECHED;
            default:
               return this;
         }
      }

      /**
       * Inverse of getStreched: a stretched kind gives its plain kind, and OPEN,
       * SELECTED_BACKGROUND and the plain kinds other than INVALID return themselves.
       */
      private Image_Type getUnStreched()
      {
         switch (this)
         {
            case INVALID:
            case INVALID_STRECHED:
               return INVALID;
            case DEFAULT_STRECHED:
               return DEFAULT;
            case SELECTED_STRECHED:
               return SELECTED;
            case GHOST_STRECHED:
               return GHOST;
            default:
               return this;
         }
      }
   }

   /**
    * Starts false, so draw and both click tests ignore the object until setVisibleInGraph(true) is
    * called.
    */
   protected boolean                       isVisibleInGraph  = false;
   protected HashMap<Image_Type, ObjectImage> itsImages         = new HashMap<>();
   /**
    * Must name a kind that has an image in itsImages, because width, height, drawing and hit tests
    * look it up there.
    */
   protected Image_Type                    itsCurrentImageType  = Image_Type.DEFAULT;
   protected TreeObjectNode                itsNode              = null;
   protected MainMenu                      itsMenu              = null;
   /**
    * Shared by all instances so each new object gets the next number, starting at 0; setId can
    * later overwrite an object's own id.
    */
   private static int                      itsGlobalId          = 0;
   private int                             itsId                = 0;
   private boolean                         isAttached           = false;
   private boolean                         hasError             = false;
   /**
    * Indexes of connection lines, kept in the order received from setPBConnectionIndex;
    * getPBConnectionIndexForDO reads them by position.
    */
   private List<Integer>                   itsPBConnectionIndexes = new ArrayList<>();
   private int                             itsMoveDeltaXPos;
   private int                             itsMoveDeltaYPos;
   /**
    * Set by saveState and copied back into itsCurrentImageType by restoreState and
    * restoreToPrevPos, so saveState must run before either of those.
    */
   private Image_Type                      itsOldImageType;

   public DrawableObject()
   {
      itsId = itsGlobalId++;
      // Only IOObject instances get a SELECTED_BACKGROUND image; other objects have an empty map
      // until a subclass calls setImage.
      if(this instanceof IOObject)
      {
         itsImages.put(Image_Type.SELECTED_BACKGROUND, new SelectedImage());
      }
   }
   /**
    * Asks each registered image to rescale itself; HashMap order is unspecified, so no image may
    * rely on another having been scaled first.
    */
   public void scale()
   {
      Iterator<Map.Entry<Image_Type, ObjectImage>> it = itsImages.entrySet().iterator();
      while (it.hasNext())
      {
         Map.Entry<Image_Type, ObjectImage> pair = it.next();
         pair.getValue().scaleImage();
      }
   }

   public abstract void update();

   public void isToBeRemoved()
   {
      // Nothing to do by default
   }

   public int getId()
   {
      return itsId;
   }

   public void setId(int theId)
   {
      itsId = theId;
   }

   public ConnectionPoint getConnectedConnectionPoint()
   {
      return null; // Default
   }

   /**
    * Only the default and selected kinds, plain and stretched, get the new symbol; INVALID, GHOST
    * and OPEN images keep theirs.
    */
   public void setSymbolImage(BufferedImage theImage)
   {
      setImage(Image_Type.DEFAULT, theImage);
      setImage(Image_Type.DEFAULT_STRECHED, theImage);
      setImage(Image_Type.SELECTED, theImage);
      setImage(Image_Type.SELECTED_STRECHED, theImage);
   }

   /**
    * Kinds without a registered image are skipped, so calling this before the images exist does
    * nothing.
    */
   private void setImage(Image_Type theImageType, BufferedImage theImage)
   {
      ObjectImage anImage = getImage(theImageType);
      if(anImage != null)
      {
         anImage.setSymbolImage(theImage);
      }
   }

   public void setYIconOffset(int theSymbolYOffset)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setIconYOffset(theSymbolYOffset);
         }
      }
   }

   /**
    * The flag is stored here and also passed to every registered image so each one can draw itself
    * accordingly.
    */
   public void setAttached(boolean isAttached)
   {
      this.isAttached = isAttached;
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setAttached(isAttached);
         }
      }
   }

   public void detach()
   {
      // Nothing to do by default
   }

   public void setFontSize(int theFontSize)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setFontSize(theFontSize);
         }
      }
   }

   public void setTextXOffset(int theTextXOffset)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if(anImage != null)
         {
            anImage.setTextXOffset(theTextXOffset);
         }
      }
   }

   public void setTextYOffset(int theTextYOffset)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setTextYOffset(theTextYOffset);
         }
      }
   }

   public void setTextAlignment(AbstractImage.TEXT_ALIGN theTextAlignment)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setTextAlignment(theTextAlignment);
         }
      }
   }

   /**
    * Any exception, including the one raised when no image exists for theImage, is swallowed, so a
    * missing kind is silently ignored.
    */
   public void setTextToImage(Image_Type theImage, String theText)
   {
      try
      {
         itsImages.get(theImage).setImageText(theText);
      }
      catch (Exception e)
      {
         // ignore
      }
   }

   /**
    * Only the DEFAULT image receives debug text; the other kinds are left unchanged.
    */
   public void setDebugInfoTextToImage(String theText)
   {
      try
      {
         itsImages.get(Image_Type.DEFAULT).setDebugInfoImageText(theText);
      }
      catch (Exception e)
      {
         // ignore
      }
   }

   public void setTextToImages(String theText)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setImageText(theText);
         }
      }
   }

   public void setValueToImages(double theValue)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setImageValue(theValue);
         }
      }
   }

   public void setHeight(int theNewHeight)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if(anImage != null)
         {
            anImage.setHeight(theNewHeight);
         }
      }
   }

   public void setMinHeight(int theNewMinHeight)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.setMinHeight(theNewMinHeight);
         }
      }
   }

   public void setHeight(Image_Type theImageType, int theNewHeight)
   {
      ObjectImage anImage = getImage(theImageType);
      if (anImage != null)
      {
         anImage.setHeight(theNewHeight);
      }
   }

   /**
    * Relative change of a single kind, e.g. height 60 and delta 20 gives 80; a missing kind is
    * ignored.
    */
   public void changeHeight(Image_Type theImageType, int theHeightDelta)
   {
      ObjectImage anImage = getImage(theImageType);
      if (anImage != null)
      {
         anImage.setHeight(anImage.getHeight() + theHeightDelta);
      }
   }

   /**
    * Applies the delta kind by kind in enum order and returns false at the first image that
    * rejects its new height; images handled before that keep the new height and those after are
    * not changed.
    */
   public boolean changeAllHeights(int theHeightDelta)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if(anImage != null)
         {
            if(!anImage.setHeight(anImage.getHeight() + theHeightDelta))
            {
               return false;
            }
         }
      }
      // Applies the current kind again so the plain or stretched variant is picked anew from the
      // images' updated state.
      setCurrentImageType(getCurrentImageType());
      return true;
   }

   /**
    * Shifts relative to each image's present position; OPEN and both GHOST images stay where they
    * are, so the ghost marks the old spot until resetGhostImagePos brings it back.
    */
   public void move(int x, int y)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         // Dont move some hidden images
         ObjectImage anImage = getImage(anImageType);
         if(anImage != null)
         {
            if (anImageType != Image_Type.OPEN && anImageType != Image_Type.GHOST && anImageType != Image_Type.GHOST_STRECHED)
            {
               anImage.setXPos(anImage.getXPos() + x);
               anImage.setYPos(anImage.getYPos() + y);
            }
         }
      }
   }

   /**
    * Snaps the requested point down to the grid before placing every image except OPEN, e.g. (170,
    * 130) becomes (160, 120); a negative input has a negative remainder, so -10 snaps to 0.
    * Returns true if any image actually changed its position.
    */
   public boolean setPos(int theXPos, int theYPos)
   {
      // Move to even positions (multiples of 80 and 60)
      int xDelta = theXPos % 80;
      int yDelta = theYPos % 60;
      if(xDelta == 80)
      {
         xDelta = 0;
      }
      if(yDelta == 60)
      {
         yDelta = 0;
      }

      boolean isImageMoved = false;
      for (Image_Type anImageType : Image_Type.values())
      {
         if(anImageType != Image_Type.OPEN)
         {
            isImageMoved |= setImagePos(anImageType, theXPos - xDelta, theYPos - yDelta);
         }
      }
      return isImageMoved;
   }

   /**
    * Appends to the existing list and does not clear it; each element must be a JSON number, or
    * the cast throws ClassCastException.
    */
   public void setPBConnectionIndex(JSONArray thePBConnections)
   {
      for (Object thePBConnection : thePBConnections)
      {
         Number aNumber = (Number) thePBConnection;
         int anIndex = aNumber.intValue();
         // An index is kept only if the model has a CONNECTION_LINE node at it in the root; any
         // missing one marks this object and all its images as detached.
         if (ObjectModel.INSTANCE.getNodeInRoot(anIndex, "CONNECTION_LINE") != null)
         {
            itsPBConnectionIndexes.add(anIndex);
         }
         else
         {
            // Connection PB does not exist
            setAttached(false);
         }
      }
   }

   public boolean isConnectedToPBConnection(int theIndex)
   {
      if (itsPBConnectionIndexes == null)
      {
         return false;
      }
      for (int itsPBConnectionIndex : itsPBConnectionIndexes)
      {
         if (itsPBConnectionIndex == theIndex)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Reads by position in the list, not by index value; a position outside the list gives -1.
    */
   public int getPBConnectionIndexForDO(int theIndex)
   {
      if (theIndex >= 0 && theIndex < itsPBConnectionIndexes.size())
      {
         return (itsPBConnectionIndexes.get(theIndex));
      }
      else
      {
         return -1;
      }
   }

   /**
    * Sets an absolute delta on every image except OPEN, whose delta is left as it is.
    */
   public void setDeltaPos(int theDeltaXPos, int theDeltaYPos)
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         // Don't create a new delta for the open image
         if (anImageType != Image_Type.OPEN)
         {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null)
            {
               anImage.setDeltaXPos(theDeltaXPos);
               anImage.setDeltaYPos(theDeltaYPos);
            }
         }
      }
   }

   /**
    * The new delta is worked out from the DEFAULT image's delta, e.g. a delta of (10, 5) moved by
    * (3, -2) gives (13, 3), and that value is written to all images except OPEN.
    */
   public void moveDeltaPos(int theDeltaX, int theDeltaY)
   {
      int aNewDeltaX = getDeltaXPos() + theDeltaX;
      int aNewDeltaY = getDeltaYPos() + theDeltaY;
      for (Image_Type anImageType : Image_Type.values())
      {
         // Don't create a new delta for the open image
         if (anImageType != Image_Type.OPEN)
         {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null)
            {
               anImage.setDeltaXPos(aNewDeltaX);
               anImage.setDeltaYPos(aNewDeltaY);
            }
         }
      }
   }

   /**
    * Only stored here; the getters below return it to callers and nothing else in this class reads
    * it.
    */
   public void setstartMoveDelta(int theMoveDeltaXPos, int theMoveDeltaYPos)
   {
      itsMoveDeltaXPos = theMoveDeltaXPos;
      itsMoveDeltaYPos = theMoveDeltaYPos;
   }

   public int getMoveDeltaXPos()
   {
      return itsMoveDeltaXPos;
   }

   public int getMoveDeltaYPos()
   {
      return itsMoveDeltaYPos;
   }

   public void setNode(TreeObjectNode theNode)
   {
      itsNode = theNode;
   }

   public TreeObjectNode getParentNode()
   {
      return itsNode;
   }

   public boolean isAttached()
   {
      return isAttached;
   }
   
   public boolean isVisibleInGraph()
   {
      return isVisibleInGraph;
   }

   public void setVisibleInGraph(boolean theIsVisibleInGraph)
   {
      isVisibleInGraph = theIsVisibleInGraph;
   }

   public int getXPos()
   {
      return itsImages.get(Image_Type.DEFAULT).getXPos();
   }

   public int getSavedXPos()
   {
      return itsImages.get(Image_Type.DEFAULT).getSavedXPos();
   }

   public int getYPos()
   {
      return itsImages.get(Image_Type.DEFAULT).getYPos();
   }

   public int getSavedYPos()
   {
      return itsImages.get(Image_Type.DEFAULT).getSavedYPos();
   }

   public int getDeltaXPos()
   {
      return itsImages.get(Image_Type.DEFAULT).getDeltaXPos();
   }

   public int getDeltaYPos()
   {
      return itsImages.get(Image_Type.DEFAULT).getDeltaYPos();
   }

   /**
    * Measured on the current kind, unlike the position getters, which always read DEFAULT.
    */
   public int getWidth()
   {
      return itsImages.get(itsCurrentImageType).getWidth();
   }

   public int getWidth(Image_Type theImageType)
   {
      return itsImages.get(theImageType).getWidth();
   }

   public int getHeight()
   {
      ObjectImage anImage = itsImages.get(itsCurrentImageType);
      if (anImage == null)
      {
         itsImages.get(itsCurrentImageType).getHeight();
      }
      return itsImages.get(itsCurrentImageType).getHeight();
   }
   
   public int getSavedHeight()
   {
      return itsImages.get(Image_Type.DEFAULT).getSavedHeight();
   }

   /**
    * Gives -1 when no image exists for the kind instead of throwing.
    */
   public int getMinHeight(Image_Type theImageType)
   {
      if(itsImages.get(theImageType) != null)
      {
         return itsImages.get(theImageType).getMinHeight();
      }
      else
      {
         return -1;
      }
   }

   public int getHeight(Image_Type theImageType)
   {
      if(itsImages.get(theImageType) != null)
      {
         return itsImages.get(theImageType).getHeight();
      }
      else
      {
         return -1;
      }
   }

   /**
    * Replaces any image already registered for the kind; registering the current kind changes what
    * is drawn right away.
    */
   public void setImage(Image_Type theImageType, ObjectImage theImage)
   {
      itsImages.put(theImageType, theImage);
   }

   public void setImageColor(Image_Type theImage, Color theColor)
   {
      try
      {
         itsImages.get(theImage).setMainColor(theColor);
      }
      catch (Exception e)
      {
         // ignore
      }
   }

   /**
    * Returns this object when it is visible and the current image reports a hit, otherwise null,
    * so a caller scanning many objects can keep the first non-null result.
    */
   public DrawableObject getClickedObject(int x, int y)
   {
      if(isVisibleInGraph && itsImages.get(itsCurrentImageType).isClicked(x, y))
      {
         return this;
      }
      return null;
   }
   
   public DrawableObject getBigSquareClickedObject(int x, int y)
   {
      if(isVisibleInGraph && itsImages.get(itsCurrentImageType).isBigSquareClicked(x, y))
      {
         return this;
      }
      return null;
   }
   
   /**
    * Unlike getClickedObject and getBigSquareClickedObject, this test does not check
    * isVisibleInGraph.
    */
   public boolean isHandleClicked(int x, int y)
   {
      return itsImages.get(itsCurrentImageType).isHandleClicked(x, y);
   }

   /**
    * Uses strict comparisons, so the object must lie wholly inside the box without touching its
    * edges, e.g. a box starting at x=0 does not contain an object that also starts at x=0.
    */
   public boolean isObjectInsideSelectionBox(Rectangle theSelectionBoxRectangle)
   {
      int anObjectX = getXPos() + getDeltaXPos();
      int anObjectWidth = getWidth();
      int anObjectY = getYPos() + getDeltaYPos();
      int anObjectHeight = getHeight();
      if(theSelectionBoxRectangle.x < anObjectX &&
         theSelectionBoxRectangle.x + theSelectionBoxRectangle.width > anObjectX + anObjectWidth &&
         theSelectionBoxRectangle.y < anObjectY &&
         theSelectionBoxRectangle.y + theSelectionBoxRectangle.height > anObjectY + anObjectHeight)
      {
         // Movable Object fits inside selection box
         return true;
      }
      return false;
   }

   /**
    * Rectangle overlap test on position plus delta with inclusive bounds, so touching edges count,
    * e.g. this spanning x 0–80 and the other x 80–160 overlap.
    */
   public boolean isOntop(DrawableObject anObject)
   {
      int aMovingX1Pos = this.getXPos() + this.getDeltaXPos();
      int aMovingX2Pos = aMovingX1Pos + this.getWidth();
      int aMovingY1Pos = this.getYPos() + this.getDeltaYPos();
      int aMovingY2Pos = aMovingY1Pos + this.getHeight();

      int aX1Pos = anObject.getXPos() + anObject.getDeltaXPos();
      int aX2Pos = aX1Pos + anObject.getWidth();
      int aY1Pos = anObject.getYPos() + anObject.getDeltaYPos();
      int aY2Pos = aY1Pos + anObject.getHeight();
      if ((aMovingX1Pos <= aX2Pos &&
           aMovingX2Pos >= aX1Pos &&
           aMovingY2Pos >= aY1Pos &&
           aMovingY1Pos <= aY2Pos))
      {
         return true;
      }
      return false;
   }

   /**
    * Puts both ghost images back at the DEFAULT image's position, the counterpart of move, which
    * leaves them behind.
    */
   public void resetGhostImagePos()
   {
      setImagePos(Image_Type.GHOST, getImage(Image_Type.DEFAULT).getXPos(), getImage(Image_Type.DEFAULT).getYPos());
      setImagePos(Image_Type.GHOST_STRECHED, getImage(Image_Type.DEFAULT).getXPos(), getImage(Image_Type.DEFAULT).getYPos());
   }

   public void setErrorState(boolean theErrorState)
   {
      hasError = theErrorState;
   }

   public boolean isOpen()
   {
      return getCurrentImageType().equals(Image_Type.OPEN);
   }

   public void setOpen()
   {
      setCurrentImageType(Image_Type.OPEN);
   }

   public void setSelected()
   {
      setCurrentImageType(Image_Type.SELECTED);
   }

   /**
    * Ignored while the error flag is set, so an object in error keeps its current look until
    * setErrorState(false) is called.
    */
   public void setDefault()
   {
      if (!hasError)
      {
         setCurrentImageType(Image_Type.DEFAULT);
      }
   }

   public void setInvalid()
   {
      setCurrentImageType(Image_Type.INVALID);
   }

   /**
    * A requested kind that has no image is ignored and the previous kind stays. The image of the
    * kind that results must exist, because its stretched flag chooses the variant: e.g. SELECTED
    * with a stretched image becomes SELECTED_STRECHED if that image is registered, and a plain
    * image always falls back to the unstretched kind.
    */
   public void setCurrentImageType(Image_Type theImageType)
   {
      if (itsImages.containsKey(theImageType))
      {
         itsCurrentImageType = theImageType;
      }
      if(getImage(itsCurrentImageType).isStreched())
      {
         if (itsImages.containsKey(itsCurrentImageType.getStreched()))
         {
            itsCurrentImageType = itsCurrentImageType.getStreched();
         }
      }
      else
      {
         itsCurrentImageType = itsCurrentImageType.getUnStreched();
      }
   }

   public ObjectImage getImage(Image_Type theImageType)
   {
      return itsImages.get(theImageType);
   }

   public Image_Type getCurrentImageType()
   {
      return itsCurrentImageType;
   }

   /**
    * Only the current kind is drawn; visibility and a missing image are checked in drawImage.
    */
   public void draw(Graphics g)
   {
      Graphics2D g2 = (Graphics2D) g;
      if (!itsCurrentImageType.equals(Image_Type.SELECTED))
      {
         // Not selected
         if (itsCurrentImageType.equals(Image_Type.INVALID))
         {
         }
      }
      if (!itsCurrentImageType.equals(Image_Type.SELECTED_STRECHED))
      {
         if (itsCurrentImageType.equals(Image_Type.INVALID_STRECHED))
         {
         }
      }
      drawImage(g2, itsCurrentImageType);
   }

   private void drawImage(Graphics2D g2, Image_Type theImageType)
   {
      ObjectImage anImage = getImage(theImageType);
      if (isVisibleInGraph && anImage != null)
      {
         anImage.draw(g2);
      }
   }

   /**
    * Sets each axis only when it differs and reports whether either one changed, which lets setPos
    * report whether anything moved.
    */
   private boolean setImagePos(Image_Type theImageType, int theXPos, int theYPos)
   {
      boolean hasMoved = false;
      ObjectImage anImage = getImage(theImageType);
      if (anImage != null)
      {
         if (anImage.getXPos() != theXPos)
         {
            anImage.setXPos(theXPos);
            hasMoved = true;
         }
         if (anImage.getYPos() != theYPos)
         {
            anImage.setYPos(theYPos);
            hasMoved = true;
         }
      }
      return hasMoved;
   }

   /**
    * Each image saves its own state, and the current kind is recorded so that both restore methods
    * can return to it.
    */
   public void saveState()
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.saveState();
         }
      }
      itsOldImageType = getCurrentImageType();
   }

   public void restoreState()
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.restoreState();
         }
      }
      itsCurrentImageType = itsOldImageType;
   }

   /**
    * Like restoreState, but each image only returns to its previous position before the kind is
    * reset to the saved one.
    */
   public void restoreToPrevPos()
   {
      for (Image_Type anImageType : Image_Type.values())
      {
         ObjectImage anImage = getImage(anImageType);
         if (anImage != null)
         {
            anImage.restoreToPrevPos();
         }
      }
      itsCurrentImageType = itsOldImageType;
   }

   public abstract void setupMenu(MouseEvent theEvent);

   /**
    * Does nothing while itsMenu is null.
    */
   public void showMenu(MouseEvent e)
   {
      if(itsMenu != null)
      {
         itsMenu.showMenu(e);
      }
   }

   /**
    * Needs setNode to have been called first, since every part of the text is read from itsNode.
    */
   @Override
   public String toString()
   {
      return "Node identifier:" + itsNode.getIdentifier() + " (name:" + itsNode.getName() 
         + ", index:" + itsNode.getIndex() + ")";
   }
}
