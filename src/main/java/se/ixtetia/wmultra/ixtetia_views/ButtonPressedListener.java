package se.ixtetia.wmultra.ixtetia_views;

/**
 *
 * Public interface for ButtonPressed
 */
public interface ButtonPressedListener {

    /**
     *called when button is pressed
     */
    public void buttonPressed();
}
