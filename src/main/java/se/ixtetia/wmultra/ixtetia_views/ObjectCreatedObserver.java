/*
 * Callback receiving an object name and an x, y position.
 */
package se.ixtetia.wmultra.ixtetia_views;

public interface ObjectCreatedObserver extends IObserver
{
   public void update(String theName, int theX, int theY);
}
