/*
 * Holds one shared character constant; the class cannot be instantiated.
 */
package app.crypto.core;

public class CharConstants {
  private CharConstants() {}
  public static final char DEFAULT_CHAR = 'a';
}
