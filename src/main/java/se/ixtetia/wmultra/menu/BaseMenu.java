package se.ixtetia.wmultra.menu;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import se.ixtetia.wmultra.util.Constants;

/**
 * Base class for the menus, with fixed size and custom colors.
 */
public abstract class BaseMenu extends JMenu implements INamedMenu {

     /**
     * global/popup menu
     */
    protected JPopupMenu itsPopupMenu = null;
    /**
     * Menu name
     */
    protected String itsMenuName = "";
    /**
     * Background color
     */
    protected Constants.WMultraColor itsBackgroundColor = Constants.WMultraColor.WHITE;
    /**
     * Text color
     */
    protected Constants.WMultraColor itsTextColor = Constants.WMultraColor.BLACK;
    /**
     * Set only by the three-argument constructor. The size getters read it, so a menu built with
     * the no-argument constructor has no size to report.
     */
    private Dimension itsDimension;

    /**
     * Creates a new menu.
     */
    public BaseMenu() {
    }

    /**
     * Creates a new menu.
     *
     * @param theBoxLayout
     * @param label
     * @param theDimension
     */
    public BaseMenu(int theBoxLayout, String label, Dimension theDimension) {
        super(label);
        itsDimension = theDimension;
        JPopupMenu pm = getPopupMenu();
        // The popup's children are stacked along the given BoxLayout axis. BoxLayout must be given
        // the same container it lays out.
        pm.setLayout(new BoxLayout(pm, theBoxLayout));
        // Not opaque, because paintComponent fills the background itself.
        setOpaque(false);
    }

    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     * @param g java.awt.Graphics
     */
    @Override
    public void paintComponent(Graphics g) {
        // The background is filled before the look-and-feel paints the label on top of it.
        g.setColor(this.itsBackgroundColor.getColor());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(this.itsTextColor.getColor());
        super.paintComponent(g);
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     * @return Dimension
     */
    @Override
    public Dimension getPreferredSize() {
        // A new Dimension on each call, so a caller changing the result does not resize the menu.
        // Width and height are truncated to int.
        return new Dimension((int) this.itsDimension.getWidth(), (int) this.itsDimension.getHeight());
    }

    /**
     * @see java.awt.Component#getMinimumSize()
     * @return Dimension
     */
    @Override
    public Dimension getMinimumSize() {
        // Minimum, maximum and preferred sizes are equal, so layouts keep the menu at one fixed
        // size.
        return this.getPreferredSize();
    }

    /**
     * @see java.awt.Component#getMaximumSize()
     * @return Dimension
     */
    @Override
    public Dimension getMaximumSize() {
        return this.getPreferredSize();
    }

    /**
     * The main menu
     * @param thePopupMenu JPopupMenu
     */
    @Override
    public void setPopupMenu(JPopupMenu thePopupMenu) {
        // Only stores the reference. JMenu's own popup, which getPopupMenu returns, is not
        // replaced.
        this.itsPopupMenu = thePopupMenu;
    }

    /**
     * Menu
     * @param theMenuPath
     * @param theMenu INamedMenu
     */
    @Override
    public abstract void addMenu(String[] theMenuPath, INamedMenu theMenu);

    /**
     * The menu name
     * @return name
     */
    @Override
    public String getMenuName() {
        return itsMenuName;
    }
}
