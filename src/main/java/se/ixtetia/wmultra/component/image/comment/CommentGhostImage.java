/*
 * Makes a comment image translucent by giving its main, text and connection colours black with
 * alpha 50.
 */
package se.ixtetia.wmultra.component.image.comment;

import java.awt.Color;

public class CommentGhostImage extends CommentImage
{

    public CommentGhostImage()
    {
        itsMainColor = new Color(0,0,0,50);
        itsTextColor = itsMainColor;
        itsConnectionColor = itsMainColor;
    }
}
