/*
 * Empty interface with no methods, usable only as a type tag.
 */
package app.crypto.core;

public interface Marker {

}
