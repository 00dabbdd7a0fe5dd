/*
 * Draws one application node as a rounded box whose colours, border style and status icon follow
 * its type string, run status and script status. The constructor fixes the size, loads the four
 * status icons once, then runs setGUI and setStatusIcon. After that, setRunStatus and
 * setScriptStatus store the new value and rerun both. draw paints from the shared colour fields
 * and the current icon. Main and script types get a shortened header line, a centre image and a
 * corner icon; sub-applications keep one green palette in every status.
 */
package se.ixtetia.wmultra.component.image.application;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * This class draws application objects in class diagrams.
 *
 *
 */
public class ApplicationImage extends AbstractImage
{
    /**
     * Palette shared by the application and grid images. Each ghost constant repeats the RGB of
     * its solid partner with an alpha of 50, or 75 for the sub-application ghosts, out of 255, so
     * it draws translucent.
     */
    public static enum ApplicationColor {
        MAIN_APP(new Color(147,193,56)),
        MAIN_APP_BORDER(new Color(95,132,43)),
        MAIN_APP_GHOST(new Color(147,193,56,50)),
        MAIN_APP_GHOST_BORDER(new Color(95,132,43,50)),
        MAIN_APP_LINE(new Color(95,132,43)),
        MAIN_APP_TEXT(Color.WHITE),
        
        SUB_APP(new Color(228,250,206)),
        SUB_APP_BORDER(new Color(147,193,56)),
        SUB_APP_GHOST(new Color(228,250,206,75)),
        SUB_APP_GHOST_BORDER(new Color(147,193,56,75)),
        SUB_APP_LINE(new Color(147,193,56)),
        SUB_APP_TEXT(Color.BLACK),

        DARK_BLUE (new Color(51,102,153)),
        BLUE(new Color(102,153,204)),
        LIGHT_BLUE(new Color(220,230,242)),

        DARK_PINK(new Color(179,100,141)),
        PINK(new Color(197,121,178)),

        DARK_GREY (new Color(88,89,91)),
        GREY (new Color(109,110,113)),
        LIGHT_GREY (new Color(147,149,152)),

        GRID_LIGHT(new Color(235,235,235)),
        GRID_DARK(new Color(187,187,187)),

        GRID_ROOT_LIGHT(new Color(210, 210, 210)),
        GRID_ROOT_DARK(new Color(190, 190, 190)),
        
        DARK_BLUE_GHOST (new Color(51,102,153,50)),
        BLUE_GHOST(new Color(102,153,204,50)),
        LIGHT_BLUE_GHOST(new Color(220,230,242,50)),

        DARK_PINK_GHOST(new Color(179,100,141,50)),
        PINK_GHOST(new Color(197,121,178,50)),

        DARK_GREY_GHOST (new Color(88,89,91,50)),
        GREY_GHOST (new Color(109,110,113,50)),
        LIGHT_GREY_GHOST (new Color(147,149,152,50)),

        GRID_LIGHT_GHOST(new Color(235,235,235,50)),
        GRID_DARK_GHOST(new Color(187,187,187,50));
        
        /**
         * Fixed per constant at class load; getColor hands back this same Color object every time.
         */
        private Color itsColor;

        private ApplicationColor(Color theColor) {
            this.itsColor = theColor;
        }

        public Color getColor() {
            return this.itsColor;
        }
    }

    /**
     * Width in pixels of the solid border stroke; when the image is modified, the two-pixel dashed
     * stroke replaces it.
     */
    protected int  itsBorderWidth = 2;
    protected Color itsLineColor;
    /**
     * Points at one of the four icons loaded in the constructor, so a status change only swaps a
     * reference and never reloads a file.
     */
    protected BufferedImage itsCurrentStatusImage;
    protected BufferedImage itsRunningStatusImage;
    protected BufferedImage itsPausedStatusImage;
    protected BufferedImage itsStoppedStatusImage;
    protected BufferedImage itsScriptErrorStatusImage;

    protected String  itsType;
    /**
     * These defaults, STOPPED and OK, are what the constructor's setGUI and setStatusIcon act on,
     * so a new image starts with stopped colours and the stop icon.
     */
    protected ApplicationNode.RUN_STATUS itsRunStatus = ApplicationNode.RUN_STATUS.STOPPED;
    protected ApplicationNode.SCRIPT_STATUS itsScriptStatus = ApplicationNode.SCRIPT_STATUS.OK;

    /**
     * Read only in draw, so a change shows at the next repaint without any colour refresh.
     */
    protected boolean isModified = false;
    
    /**
     * Constructor for objects of class Application. This overrides the common min size.
     * It has its own rules.
     * 
     * @param theType MAINAPPLICATION, SCRIPTAPPLICATION, SUBAPPLICATION or SUBSCRIPTAPPLICATION
     */
    public ApplicationImage(String theType) {
        // The type is matched by string switches and equals calls, so a null type makes
        // construction throw NullPointerException. Any other unlisted string matches no case and
        // leaves the colour fields unassigned.
        this.itsType = theType;

        // The box is always 200 wide. Its height may range from 100 to 10000.
        this.itsWidth = 200;
        this.itsMinHeight = 100;
        this.itsHeight = 100;
        this.itsMaxHeight = 10000;
        // The box is drawn 40 pixels right and 20 down from itsXPos and itsYPos. A node at (0,0)
        // fills (40,20) to (240,120) at the default height.
        this.itsDeltaXPos = 40;
        this.itsDeltaYPos = 20;
        
        // Load ALL icons here and then change reference. 
        itsRunningStatusImage      = IconLoader.loadBufferedImage("status/StatusPlay24.png");
        itsPausedStatusImage       = IconLoader.loadBufferedImage("status/StatusPause24.png");
        itsStoppedStatusImage      = IconLoader.loadBufferedImage("status/StatusStop24.png");
        itsScriptErrorStatusImage  = IconLoader.loadBufferedImage("status/StatusFail24.png");
        
        this.setTextAlignment(AbstractImage.TEXT_ALIGN.LEFT);
        // The colours follow the current run and script status from the start, so the default
        // STOPPED status gives the stopped set.
        setGUI();
        // Runs after the icons are loaded; otherwise the initial stop icon would be taken from a
        // null field.
        setStatusIcon();
    }
    
    @Override
    public boolean setHeight(int theHeight) {
        // Both bounds are inclusive. 99 returns false and keeps the old height, 100 and 10000 are
        // accepted, and 10001 is refused.
        if (theHeight >= itsMinHeight && theHeight <= itsMaxHeight) {
            itsHeight = theHeight;
            return true;
        }
        return false;
    }
    
    /**
     * Set the running status of this application
     * 
     * @param theRunStatus The new running status to indicate on the application image
     */
    public final void setRunStatus(ApplicationNode.RUN_STATUS  theRunStatus) {
        // Refreshes the icon and the colours at once so the next draw matches. The two helpers
        // write separate fields, so their order does not matter.
        this.itsRunStatus = theRunStatus;
        setStatusIcon();
        setGUI();
    }
    
    /**
     * Set the script status of this application
     * 
     * @param theScriptStatus The new status of the script to indicate on the application image
     */
    public final void setScriptStatus(ApplicationNode.SCRIPT_STATUS theScriptStatus) {
        // Same refresh as setRunStatus. A script error now overrides whatever run status is
        // already stored.
        this.itsScriptStatus = theScriptStatus;
        setStatusIcon();
        setGUI();
    }
    
    /**
     * Set this application as modified which will result in a dashed line border
     * @param isModified true if the node is modified
     */
    public final void setModified(boolean isModified) {
        this.isModified = isModified;
    }
    
    /**
     * Set the GUI elements based on script and running status. 
     */
    private void setGUI() {
        // Script status is checked first. MISSINGFILE or ERROR forces the stopped colours whatever
        // the run status, so a RUNNING main application with ERROR draws grey. OK and REPARSE
        // defer to the run status. Any unlisted value leaves the previous colours in place.
        switch (itsScriptStatus) {
            case OK:
            case REPARSE:
                switch (itsRunStatus) {
                    case RUNNING: setRunningGUI(); break;
                    case PAUSED:  setPausedGUI(); break;
                    case STOPPED: setStoppedGUI(); break;
                    default: break;
                }
                break;
                
            case MISSINGFILE:
            case ERROR: setStoppedGUI(); 
            break;
            
            default: break;
        }
    }

    /**
     * Select the status icon to be shown in the application.
     */
    private void setStatusIcon() {
        // Only main and script types ever get an icon assigned. For other types the field keeps
        // its earlier value, which starts as null.
        if (itsType.equals("MAINAPPLICATION") || itsType.equals("SCRIPTAPPLICATION")) {
            switch (itsScriptStatus) {
                case OK:
                case REPARSE:
                    switch (itsRunStatus) {
                        case RUNNING: itsCurrentStatusImage = itsRunningStatusImage; break;
                        case PAUSED:  itsCurrentStatusImage = itsPausedStatusImage; break;
                        case STOPPED: itsCurrentStatusImage = itsStoppedStatusImage; break;
                        default: break;
                    }
                    break;
                    
                case MISSINGFILE:
                // The fail icon wins over the run status, matching the grey colours setGUI picks
                // for the same cases.
                case ERROR: itsCurrentStatusImage = itsScriptErrorStatusImage; 
                    break;
                
                default: break;
            }
        }
    }

    /**
     * Set the object GUI colors for the running status
     */
    private void setRunningGUI() {
        // Running main and script applications use the solid green set with white text. The
        // selected colour reuses the ghost fill.
        switch (itsType) {
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
                itsMainColor        = ApplicationColor.MAIN_APP.getColor();
                itsMainGhostColor   = ApplicationColor.MAIN_APP_GHOST.getColor();
                itsSelectedColor    = ApplicationColor.MAIN_APP_GHOST.getColor();
                itsBorderColor      = ApplicationColor.MAIN_APP_BORDER.getColor();
                itsBorderGhostColor = ApplicationColor.MAIN_APP_GHOST_BORDER.getColor();
                itsLineColor        = ApplicationColor.MAIN_APP_LINE.getColor();
                itsTextColor        = ApplicationColor.MAIN_APP_TEXT.getColor();
                break;
            
            // This block is identical in the running, stopped and paused setters, so a
            // sub-application looks the same in every status.
            case "SUBAPPLICATION": 
            case "SUBSCRIPTAPPLICATION": 
                itsMainColor        = ApplicationColor.SUB_APP.getColor();
                itsMainGhostColor   = ApplicationColor.SUB_APP_GHOST.getColor();
                itsSelectedColor    = ApplicationColor.SUB_APP_GHOST.getColor();
                itsBorderColor      = ApplicationColor.SUB_APP_BORDER.getColor();
                itsBorderGhostColor = ApplicationColor.SUB_APP_GHOST_BORDER.getColor();
                itsLineColor        = ApplicationColor.SUB_APP_LINE.getColor();
                itsTextColor        = ApplicationColor.SUB_APP_TEXT.getColor();
                break;
            default:  break;
        }
    }

    /**
     * Set the object GUI colors for the stopped status
     */
    private void setStoppedGUI() {
        // Stopped main and script applications turn grey, with a darker grey border and header
        // line.
        switch (itsType) {
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
                itsMainColor        = ApplicationColor.LIGHT_GREY.getColor();
                itsMainGhostColor   = ApplicationColor.LIGHT_GREY_GHOST.getColor();
                itsSelectedColor    = ApplicationColor.LIGHT_GREY_GHOST.getColor();
                itsBorderColor      = ApplicationColor.GREY.getColor();
                itsBorderGhostColor = ApplicationColor.GREY_GHOST.getColor();
                itsLineColor        = ApplicationColor.GREY.getColor();
                itsTextColor        = Color.WHITE;
                break;
            
            case "SUBAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                itsMainColor        = ApplicationColor.SUB_APP.getColor();
                itsMainGhostColor   = ApplicationColor.SUB_APP_GHOST.getColor();
                itsSelectedColor    = ApplicationColor.SUB_APP_GHOST.getColor();
                itsBorderColor      = ApplicationColor.SUB_APP_BORDER.getColor();
                itsBorderGhostColor = ApplicationColor.SUB_APP_GHOST_BORDER.getColor();
                itsLineColor        = ApplicationColor.SUB_APP_LINE.getColor();
                itsTextColor        = ApplicationColor.SUB_APP_TEXT.getColor();
                break;
            default:  break;
        }
    }

    /**
     * Set the object GUI colors for the paused status
     */
    private void setPausedGUI() {
        // Paused main and script applications turn pink, with dark pink for the border and header
        // line.
        switch (itsType) {
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
                itsMainColor        = ApplicationColor.PINK.getColor();
                itsMainGhostColor   = ApplicationColor.PINK_GHOST.getColor();
                itsSelectedColor    = ApplicationColor.PINK_GHOST.getColor();
                itsBorderColor      = ApplicationColor.DARK_PINK.getColor();
                itsBorderGhostColor = ApplicationColor.DARK_PINK_GHOST.getColor();
                itsLineColor        = ApplicationColor.DARK_PINK.getColor();
                itsTextColor        = Color.WHITE;
                break;
            
            case "SUBAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                itsMainColor        = ApplicationColor.SUB_APP.getColor();
                itsMainGhostColor   = ApplicationColor.SUB_APP_GHOST.getColor();
                itsSelectedColor    = ApplicationColor.SUB_APP_GHOST.getColor();
                itsBorderColor      = ApplicationColor.SUB_APP_BORDER.getColor();
                itsBorderGhostColor = ApplicationColor.SUB_APP_GHOST_BORDER.getColor();
                itsLineColor        = ApplicationColor.SUB_APP_LINE.getColor();
                itsTextColor        = ApplicationColor.SUB_APP_TEXT.getColor();
                break;
            default:  break;
        }
    }
    
    /**
     * A one-element dash array makes the dashes and the gaps both 10 pixels long, starting with a
     * dash at phase 0.
     */
    private final float[] dashwidth = {10f};
    private final BasicStroke itsDashedStroke = new BasicStroke(2, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10f, dashwidth ,0f);
    
    /**
     * Draw this application image
     * 
     * @param g2 Graphics context
     */
    @Override
    public void draw(Graphics2D g2) {
        super.draw(g2);

        g2.setColor(itsMainColor);
        // A stroke does not affect fill. It is set here so the border drawn below uses the solid
        // width when the image is not modified.
        g2.setStroke(new BasicStroke(itsBorderWidth));
        // The fill and the outline below share exactly the same geometry, so the border traces the
        // fill's edge.
        g2.fill(new  RoundRectangle2D.Double(itsXPos+itsDeltaXPos,
                itsYPos+itsDeltaYPos,
                itsWidth, itsHeight,
                CORNER_SIZE, CORNER_SIZE));

        g2.setColor(itsBorderColor);
        // The stroke is not reset afterwards, so when modified the header line drawn below is
        // dashed too.
        if(isModified) { g2.setStroke(itsDashedStroke); }
        g2.draw(new  RoundRectangle2D.Double(itsXPos+itsDeltaXPos,
                itsYPos+itsDeltaYPos,
                itsWidth, itsHeight,
                CORNER_SIZE, CORNER_SIZE));
        
        // The text starts 10 pixels in from the box's top-left corner.
        drawText(g2, itsXPos+itsDeltaXPos+10, itsYPos+itsDeltaYPos+10);
        
        g2.setColor(itsLineColor);
        // SUBSCRIPTAPPLICATION is drawn like the main types here, but setStatusIcon never assigns
        // it an icon.
        if (itsType.equals("MAINAPPLICATION") ||  itsType.equals("SCRIPTAPPLICATION")
            || itsType.equals("SUBSCRIPTAPPLICATION")) {
            // The line stops 28 pixels short of the right edge to leave room for the 24-pixel icon
            // placed at width minus 26. With width 200 and a node at (0,0), the line runs from x
            // 45 to 212 and the icon covers x 214 to 238.
            g2.drawLine(itsXPos+itsDeltaXPos+5, itsYPos+itsDeltaYPos+20, 
                    itsXPos+itsDeltaXPos+itsWidth-28, itsYPos+itsDeltaYPos+20);
            
            float[] scales = { 1f, 1f, 1f, 0.1f };
            float[] offsets = new float[4];
            RescaleOp rop = new RescaleOp(scales, offsets, null);
            
            // Draw center icon
            this.drawImage(g2, null, itsXPos+itsDeltaXPos+itsWidth/2-22, itsYPos+itsDeltaYPos+itsHeight/2-23);
            
            // Draw status icon in the upper right corner
            g2.drawImage(itsCurrentStatusImage,  null, itsXPos+itsDeltaXPos+itsWidth-26, itsYPos+itsDeltaYPos+2);
        }
        else {
            // Without an icon, the header line runs to 5 pixels from each edge; width 200 gives
            // x+45 to x+235 from the node position.
            g2.drawLine(itsXPos+itsDeltaXPos+5, itsYPos+itsDeltaYPos+20, 
                    itsXPos+itsDeltaXPos+itsWidth-5, itsYPos+itsDeltaYPos+20);
        }
    }
}
