/*
 * Marker interface with no methods, extended by ObjectCreatedObserver.
 */
package se.ixtetia.wmultra.ixtetia_views;

public interface IObserver
{
}
