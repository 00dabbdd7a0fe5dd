package se.ixtetia.wmultra.ixtetia_views;

/**
 *
 * Public interface for button handlers
 */
public interface ButtonPressedObserver {

    /**
     * Button ids passed to buttonPressed. Each constant has its own value, so a new id needs a
     * value not already used here.
     */
    public static final int INC_WIDTH = 0;
    public static final int DEC_WIDTH = 1;
    public static final int RUN = 2;
    public static final int STOP = 3;
    public static final int SAVE = 4;
    public static final int RUN_ONCE = 5;
    public static final int PAUSE = 6;
    public static final int DEBUG = 7;
    public static final int INFO = 8;

    /**
     * When a button is pressed (or menuitem selected) this method is called.
     * The observer must implement this to handle this button.
     * @param theButtonId Id of the button that is pressed.
     */
    public void buttonPressed(int theButtonId);

}
