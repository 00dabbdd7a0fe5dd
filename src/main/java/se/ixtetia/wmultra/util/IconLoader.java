/*
 * Loads images as Swing icons from the classpath folder /images/, or as ARGB BufferedImages read
 * from the classpath or from a path resolved against WMultraBase.itsCodeBase. Both BufferedImage
 * loaders go through loadImage, which turns a missing resource or undecodable data into an
 * IOException. Each public method catches its failure, logs it and returns null.
 */
package se.ixtetia.wmultra.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import se.ixtetia.wmultra.WMultraBase;

public class IconLoader
{
    private static final Logger LOGGER = Logger.getLogger( "global" );

    public static ImageIcon loadImageIcon( String theImageName )
    {
        ImageIcon aImageIcon = null;
        try
        {
            // The leading slash makes the lookup start at the classpath root rather than this
            // class's package.
            final URL aUrl = IconLoader.class.getResource( "/images/" + theImageName );
            aImageIcon = new ImageIcon( aUrl );
        }
        catch ( Exception e )
        {
            // The doubled apostrophe is MessageFormat escaping, so the log shows one apostrophe
            // and {0} becomes the image name.
            LOGGER.log( Level.SEVERE, "Couldn''t load image {0}", theImageName );
        }
        return aImageIcon;
    }

    public static BufferedImage loadBufferedImage( String theImageName )
    {
        BufferedImage aBufferedImage = null;
        final URL anUrl = IconLoader.class.getResource( "/images/" + theImageName );
        try
        {
            aBufferedImage = loadImage( anUrl );
        }
        catch ( IOException ex )
        {
            Logger.getLogger( IconLoader.class.getName() ).log( Level.SEVERE, null, ex );
        }
        return aBufferedImage;
    }

    public static BufferedImage loadBufferedImage( String theImagePath, String theImageName )
    {
        BufferedImage aBufferedImage = null;
        try
        {
            // itsCodeBase must be set before this call. The path is joined to the name without a
            // separator, so "img/" plus "a.png" gives img/a.png; a malformed URL is caught as an
            // IOException.
            final URL anUrl = new URL( WMultraBase.itsCodeBase, theImagePath + theImageName );
            aBufferedImage = loadImage( anUrl );
        }
        catch ( IOException ex )
        {
            LOGGER.log( Level.SEVERE, "Couldn''t load image {0}", theImageName );
        }
        return aBufferedImage;
    }

    private static BufferedImage loadImage( URL theUrl ) throws IOException
    {
        // getResource returns null when nothing is found on the classpath.
        if ( theUrl == null )
        {
            throw new IOException( "Image resource not found" );
        }
        BufferedImage img = ImageIO.read( theUrl );
        if ( img == null )
        {
            throw new IOException( "No reader could decode image " + theUrl );
        }
        final int w = img.getWidth( null );
        final int h = img.getHeight( null );
        // Redrawing into a TYPE_INT_ARGB copy gives callers one pixel layout with alpha, whatever
        // format ImageIO decoded.
        final BufferedImage bi = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
        final Graphics g = bi.getGraphics();
        g.drawImage( img, 0, 0, null );
        return bi;
    }
}
