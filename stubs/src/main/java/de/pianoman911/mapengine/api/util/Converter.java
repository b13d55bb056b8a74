// Stand-in for MapEngine (de.pianoman911.mapengine), which no registry here serves.
package de.pianoman911.mapengine.api.util;

/**
 * How images are reduced to the map colour palette.
 */
public enum Converter {
    FLOYD_STEINBERG
}
