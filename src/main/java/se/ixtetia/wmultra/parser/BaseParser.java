package se.ixtetia.wmultra.parser;

/**
 * Marks the parsers of the definition files that the controller serves.
 */
public interface BaseParser {
}
