package se.ixtetia.wmultra.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.customcomponents.FadeImageIcon;

/**
 * This class contains various icon loaders for loading images. <br>
 * Since images shall not be loaded twice and as few copies as possible should
 * be used, we keep a reference to the loaded image here.
 * 
 * 
 */
public class IconLoader {

    /**
     * Project logger.
     */
    private static final Logger LOGGER = Logger.getLogger("global");

    /**
     * Loads an image icon associated with a path.
     */
    public static ImageIcon loadImageIcon(final String theImageName) {
        ImageIcon aImageIcon = null;
        try {
            URL aUrl = IconLoader.class.getResource("/images/" + theImageName);
            aImageIcon = new ImageIcon(aUrl);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Couldn''t load image {0}", theImageName);
        }
        return aImageIcon;
    }

    /**
     * This method behaves just as loadImageIcon except it returns a
     * FadeImageIcon.
     * 
     * @param theImageName
     *            this is the path including the image name.
     * @return a new instance of a FadeImageIcon if the path can be loaded.
     */
    public static FadeImageIcon loadFadeImageIcon(final String theImageName) {
        FadeImageIcon aImageIcon = null;
        try {
            URL aUrl = IconLoader.class.getResource("/images/" + theImageName);
            aImageIcon = new FadeImageIcon(aUrl);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Couldn''t load image {0}", theImageName);
        }
        return aImageIcon;
    }

    /**
     * Loads an buffered image associated with a path.
     */
    public static BufferedImage loadBufferedImage(final String theImageName) {
        BufferedImage aBufferedImage = null;
        URL anUrl = IconLoader.class.getResource("/images/" + theImageName);
        try {
            aBufferedImage = loadImage(anUrl);
        } catch (IOException ex) {
            Logger.getLogger(IconLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
        return aBufferedImage;
    }

    /**
     * HashMap containing previously loaded BufferedImages.
     */
    private static final HashMap<String, BufferedImage> BUFFERED_IMAGE_LIST = new HashMap<String, BufferedImage>();

    /**
     * Loads an buffered image associated with a path relative to the code base.
     */
    public static BufferedImage loadBufferedImage(final String theImagePath, final String theImageName) {
        if (BUFFERED_IMAGE_LIST.containsKey(theImagePath + theImageName)) {
            return BUFFERED_IMAGE_LIST.get(theImagePath + theImageName);
        }
        BufferedImage aBufferedImage = null;
        try {
            URL anUrl = new URL(WMultraBase.itsCodeBase, theImagePath + theImageName);
            aBufferedImage = loadImage(anUrl);
            BUFFERED_IMAGE_LIST.put(theImagePath + theImageName, aBufferedImage);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Couldn''t load image {0}", theImageName);
        }
        return aBufferedImage;
    }

    /**
     * Used to prevent same image to be loaded twice. 
     */
    private static final HashMap<URL, BufferedImage> IMAGE_LIST = new HashMap<URL, BufferedImage>();

    /**
     * Reads the image and copies it into an ARGB image, caching the result per URL.
     */
    private static BufferedImage loadImage(URL theUrl) throws IOException {
        if (IMAGE_LIST.containsKey(theUrl)) {
            return IMAGE_LIST.get(theUrl);
        }
        if (theUrl == null) {
            throw new IOException("Image resource not found");
        }
        BufferedImage img = ImageIO.read(theUrl);
        if (img == null) {
            throw new IOException("No image reader for " + theUrl);
        }

        int w = img.getWidth(null);
        int h = img.getHeight(null);
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.getGraphics();
        g.drawImage(img, 0, 0, null);

        IMAGE_LIST.put(theUrl, bi);
        return bi;
    }

    /**
     * Loads an image icon from the Ultra's themes-directory.
     */
    public static ImageIcon loadImageIconFromUltra(final String theImageName) {
        ImageIcon aImageIcon = null;
        try {
            URL anUrl = new URL(WMultraBase.itsDisplayIP + "/themes/default/gfx/" + theImageName);
            aImageIcon = new ImageIcon(anUrl);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Couldn''t load image logo");
        }
        return aImageIcon;
    }
}
