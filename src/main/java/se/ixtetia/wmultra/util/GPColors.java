/*
 * Holds a two-column colour palette and one static switch that chooses which column getColor
 * returns. setType changes a field shared by every Colors constant, so a single call switches the
 * whole palette; colours fetched before that call keep the old values.
 */
package se.ixtetia.wmultra.util;

import java.awt.Color;

public class GPColors {    
    /**
     * Defaults to IXTETIA, so the first column is used until setType is called.
     */
    private static GP_TYPE itsGPType = GP_TYPE.IXTETIA;
    
    public enum GP_TYPE {
        IXTETIA,
        ERAB
    }
    public static void setType(GP_TYPE theType) {
        itsGPType = theType;
    }
    public enum Colors {
        /**
         * Each constant takes the IXTETIA colour first and the ERAB colour second; ALARM,
         * BUTTON_BACKGROUND and SPLIT_DIVIDER are the same in both.
         */
        ACCENT_COLOR(new Color(147, 193, 56), new Color(25, 25, 25)),
        ALARM(new Color(206, 50, 52), new Color(206, 50, 52)),
        BACKGROUND(new Color(45, 47, 56), new Color(25, 25, 25)),
        BUTTON_BACKGROUND(new Color(0, 0, 0), new Color(0, 0, 0)),
        FOREGROUND(new Color(255, 255, 255), new Color(147, 193, 56)),
        SPLIT_DIVIDER(new Color( 0, 0, 0), new Color( 0, 0, 0));
        
        private final Color itsIxtetiaColor;
        private final Color itsErabColor;     
        
        Colors(Color theIxtetiaColor, Color theErabColor) {
            itsIxtetiaColor = theIxtetiaColor;
            itsErabColor = theErabColor;
        }
        /**
         * The default branch is reached only by a GP_TYPE without its own case, and it falls back
         * to the IXTETIA colour.
         */
        public Color getColor() {
            switch (itsGPType) {
                case IXTETIA:
                    return itsIxtetiaColor;
                case ERAB:
                    return itsErabColor;
                default:
                    return itsIxtetiaColor;
            }
        }
    }
}
